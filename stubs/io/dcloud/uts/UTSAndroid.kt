/*
 * Stand-in for the JS app runtime's Android bridge. The host's part, handing in the application
 * context and the current activity, is the two settings hostContext and hostActivity. No dialog can
 * be shown here, so requestSystemPermission reports the activity's real permission state.
 */
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

object UTSAndroid {
  var hostContext: Context? = null
  var hostActivity: Activity? = null

  fun getAppContext(): Context? = hostContext

  fun getUniActivity(): Activity? = hostActivity

  fun requestSystemPermission(activity: Activity, permissions: UTSArray<String>, success: (Boolean, UTSArray<String>) -> Unit, fail: (Boolean, UTSArray<String>) -> Unit) {
    val granted = UTSArray<String>()
    permissions.filterTo(granted) { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
    if (granted.size == permissions.size) success(true, granted) else fail(false, granted)
  }

  fun `typeof`(value: Any?): String = when (value) {
    is String -> "string"
    is Number -> "number"
    is Boolean -> "boolean"
    else -> "object"
  }
}
