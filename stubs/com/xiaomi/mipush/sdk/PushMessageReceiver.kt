/*
 * Stand-in for the Xiaomi push SDK's receiver base. A broadcast carries one message in EXTRA_MESSAGE,
 * and its action picks the callback that gets it.
 */
package com.xiaomi.mipush.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class PushMessageReceiver : BroadcastReceiver() {
  open fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {}

  open fun onCommandResult(context: Context, message: MiPushCommandMessage) {}

  open fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {}

  open fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {}

  override fun onReceive(context: Context, intent: Intent) {
    val message = intent.getSerializableExtra(EXTRA_MESSAGE)
    when (intent.action) {
      ACTION_REGISTER_RESULT -> onReceiveRegisterResult(context, message as MiPushCommandMessage)
      ACTION_COMMAND_RESULT -> onCommandResult(context, message as MiPushCommandMessage)
      ACTION_NOTIFICATION_CLICKED -> onNotificationMessageClicked(context, message as MiPushMessage)
      ACTION_NOTIFICATION_ARRIVED -> onNotificationMessageArrived(context, message as MiPushMessage)
    }
  }

  companion object {
    const val EXTRA_MESSAGE = "com.xiaomi.mipush.sdk.MESSAGE"
    const val ACTION_REGISTER_RESULT = "com.xiaomi.mipush.sdk.REGISTER_RESULT"
    const val ACTION_COMMAND_RESULT = "com.xiaomi.mipush.sdk.COMMAND_RESULT"
    const val ACTION_NOTIFICATION_CLICKED = "com.xiaomi.mipush.sdk.NOTIFICATION_CLICKED"
    const val ACTION_NOTIFICATION_ARRIVED = "com.xiaomi.mipush.sdk.NOTIFICATION_ARRIVED"
  }
}
