/*
 * Bridges Chainway UHF RFID readers to React Native over either BLE or UART. init stores the
 * chosen transport and creates or reuses one SDK reader for it; later inventory, power, telemetry
 * and free calls pick the BLE or UART reader by that stored transport. Tag reads, BLE connection
 * status, trigger keys and scan results reach JS only as emitted events, while promises report
 * just whether each call was accepted. The reader instances, the connected flag and the transport
 * string are shared by all methods, and init must run before scanDevices or connect.
 */
package app.fenmedex

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.rscja.deviceapi.RFIDWithUHFBLE
import com.rscja.deviceapi.RFIDWithUHFUART
import com.rscja.deviceapi.interfaces.ConnectionStatus
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback
import com.rscja.deviceapi.interfaces.KeyEventCallback
import com.rscja.deviceapi.interfaces.ScanBTCallback

/**
 * Native bridge para leitores RFID UHF Chainway, via BLE ou UART.
 */
class ChainwayRfidModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * Both readers are created in init and then kept, so a second init with the same transport
   * reuses the instance and registers its callbacks again.
   */
  private var ble: RFIDWithUHFBLE? = null
  private var uart: RFIDWithUHFUART? = null
  /**
   * Written from SDK callbacks and read by isConnected and getTelemetry, hence volatile.
   */
  @Volatile
  private var connected = false
  /**
   * Only "uart" is checked, so any other value, including the default, routes calls to the BLE
   * reader, which stays null until init runs.
   */
  private var transport: String = "ble"

  override fun getName(): String = "ChainwayRfid"

  /**
   * Emits whether or not JS has subscribed; events sent with no listener are dropped by React
   * Native.
   */
  private fun emit(event: String, params: WritableMap) {
    reactApplicationContext.getJSModule(
      DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
    ).emit(event, params)
  }

  @ReactMethod
  fun init(transport: String, promise: Promise) {
    try {
      // Stored before the SDK call, so if init throws, later calls still route to the new
      // transport.
      this.transport = transport
      if (transport == "uart") {
        val u = uart ?: RFIDWithUHFUART.getInstance().also { uart = it }
        val ok = u.init(reactApplicationContext)
        // For UART, connected mirrors the init result. BLE clears it at init, then sets it only from
        // the status callback.
        connected = ok
        u.setInventoryCallback(inventoryCallback)
        promise.resolve(ok)
      } else {
        val b = ble ?: RFIDWithUHFBLE.getInstance().also { ble = it }
        // Cleared so that a UART init result is not taken for a BLE link.
        connected = false
        val ok = b.init(reactApplicationContext)
        // Callbacks are attached even when init returned false.
        attachBleCallbacks(b)
        promise.resolve(ok)
      }
    } catch (e: Exception) {
      promise.reject("INIT_ERROR", e.message, e)
    }
  }

  private fun attachBleCallbacks(b: RFIDWithUHFBLE) {
    b.setConnectionStatusCallback(object : ConnectionStatusCallback<Any> {
      override fun getStatus(status: ConnectionStatus?, params: Any?) {
        // Any status other than CONNECTED, including null, clears the flag.
        connected = status == ConnectionStatus.CONNECTED
        val map = Arguments.createMap().apply {
          putString("status", status?.name ?: "UNKNOWN")
        }
        emit("onConnectionStatus", map)
      }
    })
    // Press and release share one event name and differ only in the down field.
    b.setKeyEventCallback(object : KeyEventCallback {
      override fun onKeyDown(keyCode: Int) {
        val map = Arguments.createMap().apply {
          putBoolean("down", true)
          putInt("keyCode", keyCode)
        }
        emit("onTriggerKey", map)
      }
      override fun onKeyUp(keyCode: Int) {
        val map = Arguments.createMap().apply {
          putBoolean("down", false)
          putInt("keyCode", keyCode)
        }
        emit("onTriggerKey", map)
      }
    })
    b.setInventoryCallback(inventoryCallback)
  }

  /**
   * Shared by both readers. Null tags are dropped, and a missing EPC or RSSI becomes an empty
   * string, so RSSI always reaches JS as a string.
   */
  private val inventoryCallback = IUHFInventoryCallback { tag ->
    if (tag == null) return@IUHFInventoryCallback
    val map = Arguments.createMap().apply {
      putString("epc", tag.epc ?: "")
      putString("rssi", tag.rssi ?: "")
    }
    emit("onTagRead", map)
  }

  // ── Discovery BLE ──────────────────────────────────────────────────────
  @ReactMethod
  fun scanDevices(promise: Promise) {
    // Only init with a non-"uart" transport creates the BLE reader, so this also rejects after a
    // UART-only init.
    val b = ble ?: run {
      promise.reject("NOT_INITED", "Chame init('ble') antes.")
      return
    }
    try {
      // Resolves once the scan starts. Devices arrive later as onBtDeviceFound events until
      // stopScan or connect stops the scan.
      b.startScanBTDevices(object : ScanBTCallback {
        override fun getDevices(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
          if (device == null) return
          // Reading the name can throw without Bluetooth permission; the device is still reported,
          // with an empty name.
          val name = try { device.name } catch (_: SecurityException) { null }
          val map = Arguments.createMap().apply {
            putString("name", name ?: "")
            putString("address", device.address ?: "")
            putInt("rssi", rssi)
          }
          emit("onBtDeviceFound", map)
        }
      })
      promise.resolve(true)
    } catch (e: Exception) {
      promise.reject("SCAN_ERROR", e.message, e)
    }
  }

  /**
   * Lista os devices Bluetooth **já pareados no SO**.
   *
   * Sem permissão Bluetooth, o catch de SecurityException retorna lista
   * vazia em vez de rejeitar.
   */
  @ReactMethod
  fun listBondedDevices(promise: Promise) {
    try {
      val arr = Arguments.createArray()
      val btManager = reactApplicationContext.getSystemService(Context.BLUETOOTH_SERVICE)
        as? BluetoothManager
      // A null manager, adapter or bonded set, or a SecurityException, all lead to an empty array.
      val bonded = try {
        btManager?.adapter?.bondedDevices
      } catch (_: SecurityException) {
        null
      }
      bonded?.forEach { device ->
        val name = try { device.name } catch (_: SecurityException) { null }
        val map = Arguments.createMap().apply {
          putString("name", name ?: "")
          putString("address", device.address ?: "")
          // RSSI 0: device pareado, sem leitura de sinal.
          putInt("rssi", 0)
        }
        arr.pushMap(map)
      }
      promise.resolve(arr)
    } catch (e: Exception) {
      promise.reject("BONDED_ERROR", e.message, e)
    }
  }

  @ReactMethod
  fun stopScan(promise: Promise) {
    try {
      // Resolves true even when the BLE reader was never created.
      ble?.stopScanBTDevices()
      promise.resolve(true)
    } catch (e: Exception) {
      promise.reject("STOPSCAN_ERROR", e.message, e)
    }
  }

  // ── Conexão GATT ───────────────────────────────────────────────────────
  @ReactMethod
  fun connect(mac: String, promise: Promise) {
    val b = ble ?: run {
      promise.reject("NOT_INITED", "Chame init('ble') antes.")
      return
    }
    // Interrompe o scan antes de conectar; falhas são ignoradas.
    try { b.stopScanBTDevices() } catch (_: Exception) {}
    try {
      // Resolving true only means the call returned. The link state comes later through
      // onConnectionStatus, which is what sets connected.
      b.connect(mac)
      // Habilita RSSI se suportado; falhas são ignoradas.
      try { b.setSupportRssi(true) } catch (_: Exception) {}
      promise.resolve(true)
    } catch (e: Exception) {
      promise.reject("CONNECT_ERROR", e.message, e)
    }
  }

  @ReactMethod
  fun disconnect(promise: Promise) {
    try {
      ble?.disconnect()
      // Cleared at once rather than waiting for the status callback.
      connected = false
      promise.resolve(true)
    } catch (e: Exception) {
      promise.reject("DISCONNECT_ERROR", e.message, e)
    }
  }

  @ReactMethod
  fun isConnected(promise: Promise) {
    // For UART connected holds the init result until free; for BLE it follows the status callback.
    promise.resolve(connected)
  }

  // ── Inventário ──────────────────────────────────────────────────────────
  @ReactMethod
  fun startInventory(promise: Promise) {
    try {
      // Comparing with true turns a missing reader (null) into false, so this resolves false
      // instead of rejecting when init has not run for this transport.
      val ok = if (transport == "uart") (uart?.startInventoryTag() == true)
        else (ble?.startInventoryTag() == true)
      promise.resolve(ok)
    } catch (e: Exception) {
      promise.reject("INV_START_ERROR", e.message, e)
    }
  }

  @ReactMethod
  fun stopInventory(promise: Promise) {
    try {
      val ok = if (transport == "uart") (uart?.stopInventory() == true)
        else (ble?.stopInventory() == true)
      promise.resolve(ok)
    } catch (e: Exception) {
      promise.reject("INV_STOP_ERROR", e.message, e)
    }
  }

  @ReactMethod
  fun setPower(power: Int, promise: Promise) {
    try {
      // The power value is passed to the SDK unchecked; the same null-to-false rule applies.
      val ok = if (transport == "uart") (uart?.setPower(power) == true)
        else (ble?.setPower(power) == true)
      promise.resolve(ok)
    } catch (e: Exception) {
      promise.reject("SETPOWER_ERROR", e.message, e)
    }
  }

  // ── Telemetria ──────────────────────────────────────────────────────────
  @ReactMethod
  fun getTelemetry(promise: Promise) {
    // Each reading goes through safeInt or safeStr, so a single failing SDK call gives -1 or ""
    // for that field instead of rejecting the whole map.
    try {
      val map = Arguments.createMap()
      if (transport == "uart") {
        val u = uart
        // Sem leitura de bateria no UART; marcamos -1.
        map.putInt("battery", -1)
        map.putString("firmware", safeStr { u?.getVersion() })
        map.putString("hardware", safeStr { u?.getHardwareVersion() })
        map.putInt("temperature", safeInt { u?.getTemperature() })
        map.putInt("power", safeInt { u?.getPower() })
        map.putInt("rfLink", safeInt { u?.getRFLink() })
      } else {
        val b = ble
        // Battery is only queried while the BLE link is up; otherwise it is -1, the same marker as
        // UART.
        map.putInt("battery", if (connected) safeInt { b?.getBattery() } else -1)
        map.putString("firmware", safeStr { b?.getVersion() })
        // No hardware version is read over BLE.
        map.putString("hardware", "")
        map.putInt("temperature", safeInt { b?.getTemperature() })
        map.putInt("power", safeInt { b?.getPower() })
        map.putInt("rfLink", safeInt { b?.getRFLink() })
      }
      promise.resolve(map)
    } catch (e: Exception) {
      promise.reject("TELEMETRY_ERROR", e.message, e)
    }
  }

  /**
   * Null or any exception gives -1; for example, a getTemperature that throws puts temperature: -1
   * in the map.
   */
  private inline fun safeInt(f: () -> Int?): Int {
    return try { f() ?: -1 } catch (_: Exception) { -1 }
  }
  /**
   * Same rule for strings, with "" as the fallback.
   */
  private inline fun safeStr(f: () -> String?): String {
    return try { f() ?: "" } catch (_: Exception) { "" }
  }

  // ── Free ────────────────────────────────────────────────────────────────
  @ReactMethod
  fun free(promise: Promise) {
    try {
      // For BLE this only disconnects and keeps the reader instance; only UART calls free on the
      // SDK.
      if (transport == "uart") uart?.free() else ble?.disconnect()
      connected = false
      promise.resolve(true)
    } catch (_: Exception) {
      // Failures resolve false instead of rejecting, so callers never get a FREE error.
      promise.resolve(false)
    }
  }

  @ReactMethod
  fun addListener(@Suppress("UNUSED_PARAMETER") eventName: String) {
    // noop — NativeEventEmitter exige o setup.
  }

  @ReactMethod
  fun removeListeners(@Suppress("UNUSED_PARAMETER") count: Int) {
    // noop.
  }
}
