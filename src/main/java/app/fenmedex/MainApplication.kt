/*
 * Makes the application a React Native application whose host, made once with the application,
 * registers only the modules of AppModulesPackage.
 */
package app.fenmedex

import android.app.Application

import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

class MainApplication : Application(), ReactApplication {
  override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
    override fun getPackages(): List<ReactPackage> = listOf(AppModulesPackage())
  }
}
