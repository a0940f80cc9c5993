/*
 * The tap target of the app-built chat notification. Like the receiver's click path, it records the
 * tapped notification as pending and the conversation against its notification id, then brings the
 * app to the front and finishes without showing anything.
 */
package uts.sdk.modules.cplightXiaomiPush

import android.app.Activity
import android.content.Intent
import android.os.Bundle

open class CPLightChatNotificationActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val content = intent.getStringExtra(EXTRA_CHAT_NOTIFICATION_PAYLOAD)
    if (content != null) {
      savePendingNotification(this, intent.getStringExtra(EXTRA_CHAT_NOTIFICATION_MESSAGE_ID) ?: "", content)
      val payload = parseChatNotificationPayload(content)
      if (payload != null) {
        rememberChatNotification(this, payload.conversationKey, payload.notificationId)
      }
    }
    val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
    if (launchIntent != null) {
      launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
      startActivity(launchIntent)
    }
    finish()
  }
}
