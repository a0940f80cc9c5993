/*
 * The example: does the JS host's part under Robolectric and calls both modules' exported ByJs
 * functions as the JS side would, printing each result. Run it with the README's example command;
 * the options come from -Dexample.appId, -Dexample.appKey and -Dexample.payload (a JSON file).
 */
package uts.sdk.modules.cplightXiaomiPush

import android.app.NotificationManager
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.cplightApnsPush.getNotificationPermissionByJs as apnsPermission
import uts.sdk.modules.cplightApnsPush.isSupportedByJs as apnsSupported

@RunWith(RobolectricTestRunner::class)
class ExampleHost {
  @Test
  fun run() = runBlocking {
    // Host.start must run first: it hands the runtime its context and activity and gives the app a
    // launch activity for the click step.
    val app = Host.start()
    val options = XiaomiPushInitOptionsJSONObject()
    // Missing properties fall back to empty strings, which initialize is expected to reject, and
    // the payload defaults to the bundled chat fixture.
    options.appId = System.getProperty("example.appId", "")
    options.appKey = System.getProperty("example.appKey", "")
    options.privacyAgreed = true
    val payload = File(System.getProperty("example.payload", "src/test/resources/chat-message.json")).readText()

    println("isSupported: " + isSupportedByJs())
    // runCatching turns a rejected initialize into a printed line, so the run continues through
    // the steps that don't need a registration.
    println("initialize: " + runCatching { initializeByJs(options).await() }.fold({ "resolved" }, { "rejected: " + it.message }))
    println("getRegId: " + getRegIdByJs().await())
    val permission = getNotificationPermissionByJs().await()
    println("getNotificationPermission: enabled=" + permission.enabled + " canRequest=" + permission.canRequest)
    val requested = requestNotificationPermissionByJs().await()
    println("requestNotificationPermission: enabled=" + requested.enabled + " canRequest=" + requested.canRequest)
    // An arrival broadcast goes through the manifest's receiver; the loop then prints every
    // notification the shadow NotificationManager now holds.
    Host.deliver(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, MiPushMessage("example-1", payload))
    shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.forEach {
      // "android.title" is the Notification.EXTRA_TITLE key under which the notification's title
      // is stored.
      println("posted: channel=" + it.channelId + " group=" + it.group + " title=" + it.extras.getCharSequence("android.title"))
    }
    Host.deliver(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, MiPushMessage("example-1", payload))
    // The safe call prints null instead of failing when the click did not start any activity.
    println("launched after click: " + shadowOf(app).nextStartedActivity?.component)
    val pending = consumePendingNotificationByJs().await()
    println("consumePendingNotification: " + pending?.messageId + " " + pending?.payload?.length + " chars")
    // A second consume is expected to print null, because the first one took the pending entry.
    println("consumePendingNotification again: " + consumePendingNotificationByJs().await())
    // The key is empty when the payload fails the chat rules, so the clear call then has no
    // conversation to match.
    val key = parseChatNotificationPayload(payload)?.conversationKey ?: ""
    println("clearConversationNotification(" + key + "): " + clearConversationNotificationByJs(key).await())
    println("clearAllChatNotifications: " + clearAllChatNotificationsByJs().await())
    println("getSdkVersion: " + getSdkVersionByJs())
    // The APNs functions are imported under aliases because they share their names with the Xiaomi
    // functions of this package.
    println("APNs isSupported: " + apnsSupported() + ", permission: " + apnsPermission().await())
  }
}
