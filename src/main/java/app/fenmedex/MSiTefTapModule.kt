package app.fenmedex

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap

/**
 * Bridge para o m-SiTef.
 *
 * O m-SiTef é disparado via **Intent Android** com a action
 * `br.com.softwareexpress.sitef.msitef.ACTIVITY_CLISITEF`, e o resultado volta
 * no `onActivityResult` com um Bundle de campos, repassados ao JS como strings.
 */
class MSiTefTapModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext), ActivityEventListener {

  /**
   * Holds the single in-flight payment. While it is non-null, another startPayment is rejected
   * with BUSY.
   */
  private var pendingPromise: Promise? = null

  init {
    // Registered once for the module's lifetime so m-SiTef results reach onActivityResult.
    reactContext.addActivityEventListener(this)
  }

  override fun getName(): String = "MSiTefTap"

  /**
   * Dispara o app m-SiTef com o payload recebido do JS.
   * Resolve no `onActivityResult` com o Bundle completo em `{ resultCode, ...campos }`.
   */
  @ReactMethod
  fun startPayment(params: ReadableMap, promise: Promise) {
    val activity = reactApplicationContext.currentActivity
    if (activity == null) {
      promise.reject("NO_ACTIVITY", "Activity indisponível para iniciar o pagamento.")
      return
    }
    if (pendingPromise != null) {
      promise.reject("BUSY", "Já existe um pagamento m-SiTef em andamento.")
      return
    }

    try {
      val intent = Intent(ACTION_MSITEF)
      val it = params.keySetIterator()
      while (it.hasNextKey()) {
        val key = it.nextKey()
        // Só parâmetros string viram extras.
        if (params.getType(key) == ReadableType.String) {
          // Numbers, booleans, maps and arrays are silently dropped, so JS must send every field
          // as a string.
          params.getString(key)?.let { value -> intent.putExtra(key, value) }
        }
      }
      // Set before launching so the result always finds its promise. It is cleared again if the
      // launch throws.
      pendingPromise = promise
      activity.startActivityForResult(intent, REQUEST_CODE)
    } catch (e: Exception) {
      pendingPromise = null
      promise.reject(
        "LAUNCH_ERROR",
        "Não foi possível abrir o m-SiTef. Verifique se o app m-SiTef está instalado no aparelho. (${e.message})"
      )
    }
  }

  override fun onActivityResult(
    activity: Activity,
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    // Results with another request code, or with no pending call, are ignored.
    if (requestCode != REQUEST_CODE) return
    val promise = pendingPromise ?: return
    pendingPromise = null

    val resp = Arguments.createMap()
    resp.putInt("resultCode", resultCode)

    // Copia todos os extras do Bundle de volta para o JS, como strings.
    val extras: Bundle? = data?.extras
    if (extras != null) {
      for (key in extras.keySet()) {
        val v = extras.get(key)
        // Null extras become empty strings; other values use toString.
        resp.putString(key, v?.toString() ?: "")
      }
    }
    // Garante que CODRESP sempre exista:
    if (!resp.hasKey("CODRESP")) {
      // Any CODRESP extra was already copied by the loop, so this branch stores an empty string
      // when the result carried none.
      resp.putString("CODRESP", extras?.getString("CODRESP") ?: "")
    }

    promise.resolve(resp)
  }

  override fun onNewIntent(intent: Intent) {
    // Não usado.
  }

  companion object {
    /**
     * Matches results to this module. It must differ from other startActivityForResult codes used
     * by the activity.
     */
    private const val REQUEST_CODE = 20759
    private const val ACTION_MSITEF =
      "br.com.softwareexpress.sitef.msitef.ACTIVITY_CLISITEF"
  }
}
