// Stand-in for React Native's DeviceEventManagerModule: the emitter interface that modules use to
// send events to JS. ReactApplicationContext.getJSModule hands them to the JS side.
package com.facebook.react.modules.core

class DeviceEventManagerModule {
  interface RCTDeviceEventEmitter {
    fun emit(eventName: String, data: Any?)
  }
}
