/*
 * Gives React Native the app's two native modules, the RFID reader bridge and the payment bridge,
 * both built over the given context.
 */
package app.fenmedex

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Registra os módulos nativos do app no React Native.
 */
class AppModulesPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(ChainwayRfidModule(reactContext), MSiTefTapModule(reactContext))
}
