/*
 * Checks that the payment module starts the m-SiTef activity for a result, answers its promise
 * from the returned extras and keeps one payment pending at a time. Results are fed back through
 * Robolectric's shadow of the launched activity, which passes them on to the module.
 */
package app.fenmedex

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.Arguments
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MSiTefTapModuleTest {
  private val sitef get() = reactContext.getNativeModule("MSiTefTap") as MSiTefTapModule

  private fun payment(amount: String) = call {
    sitef.startPayment(Arguments.createMap().apply { putString("valor", amount); putInt("parcelas", 3) }, it)
  }

  @Test
  fun paymentResolvesWithTheFieldsThatMSiTefReturns() {
    val activity = launchApp().get()
    val paid = payment("1500")
    val started = shadowOf(activity).nextStartedActivityForResult
    assertEquals("br.com.softwareexpress.sitef.msitef.ACTIVITY_CLISITEF", started.intent.action)
    // parcelas is set on the request, but only valor is expected in the intent's extras.
    assertEquals(setOf("valor"), started.intent.extras!!.keySet())
    assertEquals("1500", started.intent.getStringExtra("valor"))
    val result = Intent().putExtra("CODRESP", "0").putExtra("NSU_SITEF", "000123").putExtra("TIPO_PARC", 2)
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
    // Every extra comes back as a string (TIPO_PARC 2 as "2"), next to the activity's result code.
    val fields = mapOf("resultCode" to Activity.RESULT_OK, "CODRESP" to "0", "NSU_SITEF" to "000123", "TIPO_PARC" to "2")
    assertEquals(fields, paid.value)
  }

  @Test
  fun aPendingPaymentWaitsForItsOwnResultAndTurnsOthersAway() {
    val activity = launchApp().get()
    val paid = payment("1000")
    assertEquals("BUSY", payment("2000").rejectCode)
    // A result under request code 1 is not the pending payment's, so it leaves the promise
    // unresolved.
    activity.onActivityResult(1, Activity.RESULT_OK, Intent().putExtra("CODRESP", "0"))
    assertNull(paid.value)
    val started = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
    // A cancel with no data still resolves, with CODRESP as an empty string.
    assertEquals(mapOf("resultCode" to Activity.RESULT_CANCELED, "CODRESP" to ""), paid.value)
  }

  @Test
  fun paymentRejectsWhenMSiTefIsMissingOrNoActivityRuns() {
    assertEquals("NO_ACTIVITY", payment("1000").rejectCode)
    launchApp()
    val app = shadowOf(RuntimeEnvironment.getApplication())
    // With activity checks on, starting an intent no activity resolves throws, which the module
    // turns into LAUNCH_ERROR.
    app.checkActivities(true)
    assertEquals("LAUNCH_ERROR", payment("1000").rejectCode)
    app.checkActivities(false)
    assertNull(payment("1000").rejectCode)
  }
}
