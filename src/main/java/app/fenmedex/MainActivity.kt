package app.fenmedex

import android.os.Build
import android.os.Bundle

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

class MainActivity : ReactActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // Set up the splash screen before super.onCreate
    SplashScreenManager.registerOnActivity(this)
    // Passes null so no saved instance state is restored.
    super.onCreate(null)
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate {
    // Expo wraps the default delegate. The wrapper and Fabric both follow the new-architecture
    // flag.
    return ReactActivityDelegateWrapper(
          this,
          DefaultNewArchitectureEntryPoint.fabricEnabled,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled
          ){})
  }

  /**
   * On Android 11 and below, moves the task to the background instead of
   * finishing the root activity.
   */
  override fun invokeDefaultOnBackPressed() {
    // VERSION_CODES.R is API 30 (Android 11). moveTaskToBack(false) only acts when this activity
    // is the task root. Otherwise it returns false and the default back handling runs.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed()
      }
      return
    }

    // On API 31 and above the default back behaviour runs unchanged.
    super.invokeDefaultOnBackPressed()
  }
}
