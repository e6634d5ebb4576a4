// Stand-in for React Native's host classes (com.facebook.react): the application's host that
// builds the React context and its modules, the packages that list them, and the activity
// delegate that loads the JS component. No JS runs: the root view only keeps the component name.
package com.facebook.react

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}

interface ReactApplication {
  val reactNativeHost: ReactNativeHost
}

abstract class ReactNativeHost(private val application: Application) {
  protected abstract fun getPackages(): List<ReactPackage>

  /** The app's one React context, holding the modules of every package by their names. */
  val reactContext: ReactApplicationContext by lazy {
    ReactApplicationContext(application).also { context ->
      getPackages().flatMap { it.createNativeModules(context) }
        .forEach { context.nativeModules[it.getName()] = it }
    }
  }
}

class ReactRootView(context: Context, val jsModuleName: String?) : FrameLayout(context)

open class ReactActivityDelegate(
  private val activity: ReactActivity,
  private val mainComponentName: String?
) {
  private val reactContext
    get() = (activity.application as ReactApplication).reactNativeHost.reactContext

  open fun onCreate(savedInstanceState: Bundle?) {
    // Sets the current activity at create time; in React Native the context gets it when the host
    // resumes.
    reactContext.currentActivity = activity
    activity.setContentView(ReactRootView(activity, mainComponentName))
  }

  open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    reactContext.onActivityResult(activity, requestCode, resultCode, data)
  }

  /** JS handles no back press here, so it always goes on to the activity's default. */
  open fun onBackPressed() {
    activity.invokeDefaultOnBackPressed()
  }
}
