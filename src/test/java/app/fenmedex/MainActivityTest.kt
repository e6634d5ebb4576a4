/*
 * Launches the app as the launcher does and checks the main activity's wiring: the application
 * class, the splash screen, the JS component it shows, the registered modules and the current
 * activity, plus what back does on the running API level and on Android 11.
 */
package app.fenmedex

import android.os.Build
import android.view.ViewGroup
import com.facebook.react.ReactRootView
import expo.modules.splashscreen.SplashScreenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Test
  fun launcherStartsTheAppWithItsModules() {
    val activity = launchApp().get()
    assertTrue(activity.application is MainApplication)
    assertSame(activity, SplashScreenManager.activity)
    val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
    assertEquals("main", (root as ReactRootView).jsModuleName)
    assertTrue(reactContext.getNativeModule("ChainwayRfid") is ChainwayRfidModule)
    assertTrue(reactContext.getNativeModule("MSiTefTap") is MSiTefTapModule)
    assertSame(activity, reactContext.currentActivity)
  }

  @Test
  fun backFinishesTheActivity() {
    val activity = launchApp().get()
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
  }

  @Test
  fun backOnAndroid11MovesTheTaskBack() {
    val sdk = Build.VERSION.SDK_INT
    // SDK_INT is a static field, so it is restored in finally to keep other tests on their own
    // level.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    try {
      val activity = launchApp().get()
      activity.onBackPressed()
      // On API level R the back press is expected to leave the activity running.
      assertFalse(activity.isFinishing)
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    }
  }
}
