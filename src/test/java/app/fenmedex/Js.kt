/*
 * Helpers that let tests reach the app as JS would: launch it, find the React context of its host,
 * and call module methods with a promise that records the outcome.
 */
package app.fenmedex

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** Starts the app as Android's launcher does: the manifest's launcher activity, created to resumed. */
fun launchApp(): ActivityController<MainActivity> {
  val app = RuntimeEnvironment.getApplication()
  // The !! fails the test at once when the manifest names no launcher activity.
  val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
  @Suppress("UNCHECKED_CAST")
  val activity = Class.forName(intent.component!!.className) as Class<MainActivity>
  // setup takes the activity through create, start, resume and visible, as a real launch does.
  return Robolectric.buildActivity(activity, intent).setup()
}

/** The React context of the app's host, which holds the modules as JS reaches them. */
val reactContext
  get() = (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost.reactContext

/** The JS side of a call: the value it resolved or the code it rejected with. */
class JsPromise : Promise {
  var value: Any? = null
  var rejectCode: String? = null

  override fun resolve(value: Any?) {
    this.value = value
  }

  /**
   * Only the last code is kept; the message and any throwable are dropped.
   */
  override fun reject(code: String, message: String?) {
    rejectCode = code
  }

  override fun reject(code: String, message: String?, throwable: Throwable?) {
    rejectCode = code
  }
}

/** Calls a module's method as JS does, with a fresh promise. */
fun call(method: (Promise) -> Unit) = JsPromise().also(method)
