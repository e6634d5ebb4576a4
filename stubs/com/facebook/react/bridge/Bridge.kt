// Stand-in for React Native's bridge (com.facebook.react.bridge): only what this app's modules
// call. React Native itself can't be had here; these plain classes do its work for the modules.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter

annotation class ReactMethod

interface NativeModule {
  fun getName(): String
}

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) :
  NativeModule

interface Promise {
  fun resolve(value: Any?)
  fun reject(code: String, message: String?)
  fun reject(code: String, message: String?, throwable: Throwable?)
}

interface ActivityEventListener {
  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
  fun onNewIntent(intent: Intent)
}

/** The app's one React context over the application: its modules, current activity and JS side. */
class ReactApplicationContext(base: Context) : ContextWrapper(base) {
  var currentActivity: Activity? = null
  internal val nativeModules = LinkedHashMap<String, NativeModule>()
  private val activityEventListeners = mutableListOf<ActivityEventListener>()

  /** The events that reached JS through RCTDeviceEventEmitter, in order: name and payload. */
  val jsEvents = mutableListOf<Pair<String, Any?>>()
  private val eventEmitter = object : RCTDeviceEventEmitter {
    override fun emit(eventName: String, data: Any?) {
      jsEvents += eventName to data
    }
  }

  fun <T> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(eventEmitter)

  fun getNativeModule(moduleName: String): NativeModule? = nativeModules[moduleName]

  fun addActivityEventListener(listener: ActivityEventListener) {
    // A listener added twice is called twice here; React Native keeps these listeners in a set, so
    // a repeat add is ignored.
    activityEventListeners += listener
  }

  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    activityEventListeners.forEach { it.onActivityResult(activity, requestCode, resultCode, data) }
  }
}

enum class ReadableType { Null, Boolean, Number, String, Map, Array }

interface ReadableMapKeySetIterator {
  fun hasNextKey(): Boolean
  fun nextKey(): String
}

interface ReadableMap {
  fun keySetIterator(): ReadableMapKeySetIterator
  fun getType(name: String): ReadableType
  fun getString(name: String): String?
  fun hasKey(name: String): Boolean
}

interface WritableMap : ReadableMap {
  fun putString(key: String, value: String?)
  fun putInt(key: String, value: Int)
  fun putBoolean(key: String, value: Boolean)
}

interface WritableArray {
  fun pushMap(map: ReadableMap?)
}

/** A map held in Java, as React Native's JavaOnlyMap. */
class JavaOnlyMap : LinkedHashMap<String, Any?>(), WritableMap {
  override fun keySetIterator() = object : ReadableMapKeySetIterator {
    private val keys = this@JavaOnlyMap.keys.iterator()
    override fun hasNextKey() = keys.hasNext()
    override fun nextKey() = keys.next()
  }

  /**
   * Any value not matched above counts as Array here, where React Native's JavaOnlyMap throws for
   * an unknown type.
   */
  override fun getType(name: String) = when (get(name)) {
    null -> ReadableType.Null
    is Boolean -> ReadableType.Boolean
    is Number -> ReadableType.Number
    is String -> ReadableType.String
    is Map<*, *> -> ReadableType.Map
    else -> ReadableType.Array
  }

  override fun getString(name: String) = get(name) as String?
  override fun hasKey(name: String) = containsKey(name)
  override fun putString(key: String, value: String?) { put(key, value) }
  override fun putInt(key: String, value: Int) { put(key, value) }
  override fun putBoolean(key: String, value: Boolean) { put(key, value) }
}

/** An array held in Java, as React Native's JavaOnlyArray. */
class JavaOnlyArray : ArrayList<Any?>(), WritableArray {
  override fun pushMap(map: ReadableMap?) { add(map) }
}

object Arguments {
  @JvmStatic fun createMap(): WritableMap = JavaOnlyMap()
  @JvmStatic fun createArray(): WritableArray = JavaOnlyArray()
}
