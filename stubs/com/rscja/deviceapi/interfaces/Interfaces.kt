// Stand-in for the Chainway UHF SDK's callback interfaces and connection status.
package com.rscja.deviceapi.interfaces

import android.bluetooth.BluetoothDevice
import com.rscja.deviceapi.entity.UHFTAGInfo

enum class ConnectionStatus { CONNECTED, DISCONNECTED }

interface ConnectionStatusCallback<T> {
  fun getStatus(status: ConnectionStatus?, params: T?)
}

fun interface IUHFInventoryCallback {
  fun callback(tag: UHFTAGInfo?)
}

interface KeyEventCallback {
  fun onKeyDown(keyCode: Int)
  fun onKeyUp(keyCode: Int)
}

interface ScanBTCallback {
  fun getDevices(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?)
}
