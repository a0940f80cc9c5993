/*
 * Stand-in for the Xiaomi push SDK's client (the SDK is not served by any registry). registerPush
 * records a registration id derived from the package, appId and appKey; getRegId answers it, or
 * null before any registration; clearNotification cancels the posted notification with that id.
 */
package com.xiaomi.mipush.sdk

import android.app.NotificationManager
import android.content.Context
import java.util.UUID

object MiPushClient {
  private const val PREFERENCES_NAME = "mipush_client_stand_in"
  private const val REG_ID_KEY = "reg_id"

  @JvmStatic
  fun registerPush(context: Context, appId: String, appKey: String) {
    val regId = UUID.nameUUIDFromBytes("${context.packageName}/$appId/$appKey".toByteArray()).toString()
    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(REG_ID_KEY, regId).apply()
  }

  @JvmStatic
  fun getRegId(context: Context): String? {
    return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(REG_ID_KEY, null)
  }

  @JvmStatic
  fun clearNotification(context: Context, notifyId: Int) {
    (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(notifyId)
  }
}
