/*
 * Hosts the React Native root component in an Android activity through the default delegate.
 */
package xyz.sytevia.shell

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate

class MainActivity : ReactActivity() {
  /**
   * Must match the name that the JavaScript bundle registers with AppRegistry.
   */
  override fun getMainComponentName(): String = "SyteviaShell"

  override fun createReactActivityDelegate(): ReactActivityDelegate =
    DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)
}
