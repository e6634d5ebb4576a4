// Stand-in for React Native's defaults package: the default activity delegate and the
// new-architecture flag, which stays off as nothing here loads the new architecture.
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

object DefaultNewArchitectureEntryPoint {
  val fabricEnabled: Boolean = false
}

/**
 * fabricEnabled is ignored here; React Native's delegate applies it.
 */
open class DefaultReactActivityDelegate(
  activity: ReactActivity,
  mainComponentName: String?,
  @Suppress("UNUSED_PARAMETER") fabricEnabled: Boolean
) : ReactActivityDelegate(activity, mainComponentName)
