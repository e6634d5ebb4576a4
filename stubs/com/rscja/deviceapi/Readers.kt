// Stand-in for the Chainway UHF SDK's readers. The reader is a device that can't be had here:
// each one simulates it over the radio world that a run sets (devices in BLE range, tags in the
// field, battery, versions, temperature, RF link, the trigger) and answers from that state.
// A call the reader can't serve, as it isn't ready, answers null or false.
package com.rscja.deviceapi

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.rscja.deviceapi.entity.UHFTAGInfo
import com.rscja.deviceapi.interfaces.ConnectionStatus
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback
import com.rscja.deviceapi.interfaces.KeyEventCallback
import com.rscja.deviceapi.interfaces.ScanBTCallback

abstract class UHFReader {
  var tagsInField: List<UHFTAGInfo> = emptyList()
  var firmware = ""
  var temperatureCelsius = 0
  var rfLinkMode = 0
  private var power = 30
  private var inventoryCallback: IUHFInventoryCallback? = null
  protected var inited = false

  /** Whether the reader can serve a call now. */
  protected abstract val ready: Boolean

  open fun init(context: Context): Boolean {
    inited = true
    return true
  }

  fun setInventoryCallback(callback: IUHFInventoryCallback?) {
    inventoryCallback = callback
  }

  fun startInventoryTag(): Boolean {
    if (!ready) return false
    tagsInField.forEach { inventoryCallback?.callback(it) }
    return true
  }

  fun stopInventory(): Boolean = ready

  fun setPower(power: Int): Boolean {
    if (!ready || power !in POWER_RANGE) return false
    this.power = power
    return true
  }

  fun getPower(): Int? = power.takeIf { ready }
  fun getVersion(): String? = firmware.takeIf { ready }
  fun getTemperature(): Int? = temperatureCelsius.takeIf { ready }
  fun getRFLink(): Int? = rfLinkMode.takeIf { ready }

  companion object {
    /** The output power, in dBm, that the reader accepts. */
    val POWER_RANGE = 1..30
  }
}

class RFIDWithUHFUART private constructor() : UHFReader() {
  var hardware = ""
  override val ready get() = inited

  fun getHardwareVersion(): String? = hardware.takeIf { ready }

  /** Releases the reader: it serves no call until the next init. */
  fun free(): Boolean {
    inited = false
    return true
  }

  companion object {
    private val reader = RFIDWithUHFUART()
    @JvmStatic fun getInstance() = reader
  }
}

class RFIDWithUHFBLE private constructor() : UHFReader() {
  /** The devices in BLE range, with the RSSI each is heard at. */
  var devicesInRange: Map<BluetoothDevice, Int> = emptyMap()
  var batteryPercent = 0
  private var connected = false
  private var statusCallback: ConnectionStatusCallback<Any>? = null
  private var keyEventCallback: KeyEventCallback? = null
  override val ready get() = connected

  /** Starts the BLE service afresh, with no link. */
  override fun init(context: Context): Boolean {
    connected = false
    return super.init(context)
  }

  fun setConnectionStatusCallback(callback: ConnectionStatusCallback<Any>?) {
    statusCallback = callback
  }

  fun setKeyEventCallback(callback: KeyEventCallback?) {
    keyEventCallback = callback
  }

  /** Reports each device in range at once. */
  fun startScanBTDevices(callback: ScanBTCallback) {
    devicesInRange.forEach { (device, rssi) -> callback.getDevices(device, rssi, null) }
  }

  /** The scan has already reported everything in range, so there is nothing left to stop. */
  fun stopScanBTDevices() {}

  fun connect(mac: String) {
    connected = devicesInRange.keys.any { it.address == mac }
    reportStatus(mac)
  }

  fun disconnect() {
    connected = false
    reportStatus(null)
  }

  private fun reportStatus(mac: String?) {
    val status = if (connected) ConnectionStatus.CONNECTED else ConnectionStatus.DISCONNECTED
    statusCallback?.getStatus(status, mac)
  }

  fun setSupportRssi(support: Boolean) {}

  fun getBattery(): Int? = batteryPercent.takeIf { ready }

  /** The reader's trigger is pressed (down) or released. */
  fun pressTrigger(keyCode: Int, down: Boolean) {
    if (down) keyEventCallback?.onKeyDown(keyCode) else keyEventCallback?.onKeyUp(keyCode)
  }

  companion object {
    private val reader = RFIDWithUHFBLE()
    @JvmStatic fun getInstance() = reader
  }
}
