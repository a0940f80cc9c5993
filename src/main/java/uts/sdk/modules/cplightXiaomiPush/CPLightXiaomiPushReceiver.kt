/*
 * Handles Xiaomi push callbacks. After a successful register command it saves the registration id.
 * When a notification is tapped it records it as pending and brings the app to the front. When a
 * chat message arrives it replaces the SDK notification with one built by the app. Both the click
 * path and the arrival path record the conversation key against the notification id through the
 * shared helper functions.
 */
package uts.sdk.modules.cplightXiaomiPush

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

open class CPLightXiaomiPushReceiver : PushMessageReceiver() {
  private fun saveRegistrationResult(context: Context, message: MiPushCommandMessage) {
    // Only a register command with result code 0 is handled; other commands and failures return
    // here.
    if (message.command != "register" || message.resultCode != 0L) {
      return
    }
    // The id is the first command argument. A null or empty argument list gives null, and then
    // nothing is saved.
    val regId = message.commandArguments?.getOrNull(0)
    if (!regId.isNullOrEmpty()) {
      saveRegId(context, regId)
    }
  }

  override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {
    saveRegistrationResult(context, message)
  }

  /**
   * Both callbacks run the same check, so the id is saved whichever one delivers the register
   * result.
   */
  override fun onCommandResult(context: Context, message: MiPushCommandMessage) {
    saveRegistrationResult(context, message)
  }

  override fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {
    var content: String? = message.content
    val extra = message.extra
    // When the body is null or empty, the payload extra is used instead. If neither exists,
    // nothing is stored, but the app is still launched.
    if (content.isNullOrEmpty() && extra != null) {
      content = extra["payload"]
    }
    if (content != null) {
      // A missing message id is stored as an empty string.
      savePendingNotification(context, message.messageId ?: "", content)
      val payload = parseChatNotificationPayload(content)
      if (payload != null) {
        rememberChatNotification(context, payload.conversationKey, payload.notificationId)
      }
    }

    // If the package has no launch activity, the method stops without opening anything.
    val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
    // NEW_TASK is required when starting an activity from a non-activity context. SINGLE_TOP and
    // CLEAR_TOP bring an existing instance forward instead of stacking a new one.
    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    context.startActivity(launchIntent)
  }

  override fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {
    val content = message.content
    if (content.isNullOrEmpty()) {
      return
    }

    val payload = parseChatNotificationPayload(content) ?: return
    val notification = buildChatNotification(context, payload, message.messageId ?: "", content) ?: return
    // The handled flag is read before any marking. A repeated delivery is still shown, but it is
    // not marked a second time.
    val alreadyHandled = wasChatBusinessMessageHandled(context, payload.businessMessageId)
    try {
      // The SDK's notification with this id is cleared first, then replaced by the app-built one
      // under the same id.
      MiPushClient.clearNotification(context, payload.notificationId)
      NotificationManagerCompat.from(context).notify(payload.notificationId, notification)
      rememberChatNotification(context, payload.conversationKey, payload.notificationId)
      if (!alreadyHandled) {
        markChatBusinessMessageHandled(context, payload.businessMessageId)
      }
    } catch (_: Throwable) {
      // Failures while posting the notification are ignored so the receiver does not crash.
    }
  }
}
