package com.facebook.react

import android.app.Application
import com.facebook.react.shell.MainReactPackage

/** React Native's Gradle plugin generates this from the autolinked libraries; here there are none. */
class PackageList(application: Application) {
  val packages: ArrayList<ReactPackage>
    get() = arrayListOf(MainReactPackage())
}
