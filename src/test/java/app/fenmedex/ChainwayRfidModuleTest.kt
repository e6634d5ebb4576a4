/*
 * Drives the RFID module through its JS-facing methods and checks what it resolves, rejects and
 * emits. Each test launches the app first, so the module comes from the React context JS would
 * use, and its events are read back from that context's jsEvents log. The test sets the radio
 * world on the reader instances (devices in range, tags, battery, versions) before calling the
 * module, which then sees that state. A BLE reader call only succeeds after BLE is inited and
 * connected, which connectedBle does in that order.
 */
package app.fenmedex

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.rscja.deviceapi.RFIDWithUHFBLE
import com.rscja.deviceapi.RFIDWithUHFUART
import com.rscja.deviceapi.entity.UHFTAGInfo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChainwayRfidModuleTest {
  private lateinit var rfid: ChainwayRfidModule
  /**
   * The readers' constructors are private and getInstance gives one object each, so these are the
   * very readers the module drives.
   */
  private val ble = RFIDWithUHFBLE.getInstance()
  private val uart = RFIDWithUHFUART.getInstance()

  @Before
  fun startApp() {
    launchApp()
    rfid = reactContext.getNativeModule("ChainwayRfid") as ChainwayRfidModule
  }

  /**
   * Payloads of one event name, in the order they were emitted.
   */
  private fun events(name: String) = reactContext.jsEvents.filter { it.first == name }.map { it.second }

  private fun device(address: String, name: String): BluetoothDevice =
    BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).also { shadowOf(it).setName(name) }

  private fun connectedBle(): BluetoothDevice {
    // The reader has to be in devicesInRange before connect, as the reader links only to an
    // address it can hear.
    val reader = device("00:11:22:33:44:55", "R6")
    ble.devicesInRange = mapOf(reader to -45)
    call { rfid.init("ble", it) }
    call { rfid.connect(reader.address, it) }
    return reader
  }

  private fun isConnected() = call { rfid.isConnected(it) }.value

  @Suppress("UNCHECKED_CAST")
  private fun telemetry() = call { rfid.getTelemetry(it) }.value as Map<String, Any?>

  @Test
  fun initResolvesTheReaderResultAndSwitchesTransport() {
    assertEquals(true, call { rfid.init("uart", it) }.value)
    assertEquals(true, isConnected())
    assertEquals(true, call { rfid.init("ble", it) }.value)
    // Re-init on BLE drops any link, so the module is expected to report not connected until a
    // connect.
    assertEquals(false, isConnected())
  }

  @Test
  fun scanReportsEachDeviceInRange() {
    ble.devicesInRange = mapOf(device("00:11:22:33:44:55", "R6") to -48)
    call { rfid.init("ble", it) }
    assertEquals(true, call { rfid.scanDevices(it) }.value)
    val found = mapOf("name" to "R6", "address" to "00:11:22:33:44:55", "rssi" to -48)
    assertEquals(listOf(found), events("onBtDeviceFound"))
    assertEquals(true, call { rfid.stopScan(it) }.value)
  }

  @Test
  fun scanAndConnectRejectBeforeBleInit() {
    call { rfid.init("uart", it) }
    // Scan and connect need BLE to be the inited transport; on UART they reject with NOT_INITED
    // rather than resolve false.
    assertEquals("NOT_INITED", call { rfid.scanDevices(it) }.rejectCode)
    assertEquals("NOT_INITED", call { rfid.connect("00:11:22:33:44:55", it) }.rejectCode)
  }

  @Test
  fun bondedDevicesAreListedWithoutSignal() {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(device("00:11:22:33:44:66", "R5")))
    // Bonded devices are listed with no scan behind them, so their rssi is 0.
    val bonded = mapOf("name" to "R5", "address" to "00:11:22:33:44:66", "rssi" to 0)
    assertEquals(listOf(bonded), call { rfid.listBondedDevices(it) }.value)
  }

  @Test
  fun devicesWithoutBluetoothPermissionComeWithEmptyNames() {
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
    val reader = device("00:11:22:33:44:66", "R5").also { shadowOf(it).setShouldThrowSecurityExceptions(true) }
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(reader))
    ble.devicesInRange = mapOf(reader to -60)
    call { rfid.init("ble", it) }
    call { rfid.scanDevices(it) }
    // With BLUETOOTH_CONNECT denied, reading the name throws SecurityException; the device is
    // still listed by address, with an empty name.
    val nameless = mapOf("name" to "", "address" to "00:11:22:33:44:66", "rssi" to 0)
    assertEquals(listOf(nameless), call { rfid.listBondedDevices(it) }.value)
    assertEquals(listOf(nameless + ("rssi" to -60)), events("onBtDeviceFound"))
  }

  @Test
  fun connectFollowsTheReadersLinkStatus() {
    connectedBle()
    assertEquals(mapOf("status" to "CONNECTED"), events("onConnectionStatus").last())
    assertEquals(true, isConnected())
    assertEquals(true, call { rfid.disconnect(it) }.value)
    assertEquals(false, isConnected())
    // 66:77:88:99:AA:BB is not in range, so the connect fails and reports DISCONNECTED.
    call { rfid.connect("66:77:88:99:AA:BB", it) }
    assertEquals(mapOf("status" to "DISCONNECTED"), events("onConnectionStatus").last())
    assertEquals(false, isConnected())
  }

  @Test
  fun inventoryReportsTagsInTheFieldAndTriggerKeys() {
    connectedBle()
    // A tag read with a null RSSI is expected to reach JS with an empty rssi string.
    ble.tagsInField = listOf(UHFTAGInfo("E2000017221101441890", "-52.3"), UHFTAGInfo("E2000017221101441891", null))
    assertEquals(true, call { rfid.startInventory(it) }.value)
    val tags = listOf(
      mapOf("epc" to "E2000017221101441890", "rssi" to "-52.3"),
      mapOf("epc" to "E2000017221101441891", "rssi" to "")
    )
    assertEquals(tags, events("onTagRead"))
    assertEquals(true, call { rfid.stopInventory(it) }.value)
    // Trigger keys reach JS after inventory stops too, one event for down and one for up.
    ble.pressTrigger(293, down = true)
    ble.pressTrigger(293, down = false)
    val keys = listOf(mapOf("down" to true, "keyCode" to 293), mapOf("down" to false, "keyCode" to 293))
    assertEquals(keys, events("onTriggerKey"))
  }

  @Test
  fun inventoryOnANeverInitedReaderResolvesFalse() {
    assertEquals(false, call { rfid.startInventory(it) }.value)
  }

  @Test
  fun setPowerKeepsOnlyPowerInTheReadersRange() {
    call { rfid.init("uart", it) }
    assertEquals(true, call { rfid.setPower(25, it) }.value)
    // 31 is outside the reader's 1..30 range: it resolves false and leaves the power at 25.
    assertEquals(false, call { rfid.setPower(31, it) }.value)
    assertEquals(25, telemetry()["power"])
  }

  @Test
  fun telemetryReportsBatteryOnlyOnAConnectedBleReader() {
    ble.apply { firmware = "BLE-2.1"; batteryPercent = 80; temperatureCelsius = 41; rfLinkMode = 2 }
    uart.apply { firmware = "UART-1.4"; hardware = "C72-HW3"; temperatureCelsius = 38; rfLinkMode = 1 }
    connectedBle()
    call { rfid.setPower(20, it) }
    // The BLE reader has no hardware version, so hardware comes as empty; battery is read only
    // while the link is up.
    val bleTelemetry = mapOf(
      "battery" to 80, "firmware" to "BLE-2.1", "hardware" to "", "temperature" to 41, "power" to 20, "rfLink" to 2
    )
    assertEquals(bleTelemetry, telemetry())
    call { rfid.disconnect(it) }
    // Once disconnected the battery can't be read and is reported as -1.
    assertEquals(-1, telemetry()["battery"])
    call { rfid.init("uart", it) }
    call { rfid.setPower(30, it) }
    val uartTelemetry = mapOf(
      "battery" to -1, "firmware" to "UART-1.4", "hardware" to "C72-HW3", "temperature" to 38, "power" to 30, "rfLink" to 1
    )
    assertEquals(uartTelemetry, telemetry())
  }

  @Test
  fun freeReleasesTheUartReaderAndDisconnectsBle() {
    call { rfid.init("uart", it) }
    assertEquals(true, call { rfid.free(it) }.value)
    assertEquals(false, isConnected())
    // After free the UART reader serves nothing until the next init, so inventory resolves false.
    assertEquals(false, call { rfid.startInventory(it) }.value)
    connectedBle()
    assertEquals(true, call { rfid.free(it) }.value)
    assertEquals(false, isConnected())
    assertEquals(mapOf("status" to "DISCONNECTED"), events("onConnectionStatus").last())
  }
}
