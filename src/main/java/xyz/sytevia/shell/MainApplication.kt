/*
 * Configures the app-wide React host and loads React Native when the process starts.
 */
package xyz.sytevia.shell

import android.app.Application
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.defaults.DefaultReactHost

class MainApplication : Application(), ReactApplication {
  /**
   * Built once, on first access. The secure storage package is appended by hand to the autolinked
   * package list.
   */
  override val reactHost: ReactHost by lazy {
    val packages = PackageList(this).packages.apply {
      add(SecureLocalStoragePackage())
    }

    DefaultReactHost.getDefaultReactHost(
      applicationContext,
      packages,
    )
  }

  override fun onCreate() {
    super.onCreate()
    loadReactNative(this)
  }
}
