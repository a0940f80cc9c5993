/*
 * Drives the push receiver and the chat click activity through real broadcasts and intents under
 * Robolectric. Host.start runs before each test, and each test then checks the stored state the
 * module leaves behind: the cached registration id, the pending notification and the map from
 * conversation key to notification id. Arrival tests also inspect the posted notification and the
 * intent its tap would fire. Both click paths, the broadcast and the activity, are held to the
 * same outcome: a pending entry, a recorded conversation and a launch of the app.
 */
package uts.sdk.modules.cplightXiaomiPush

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReceiverTest {
  private lateinit var app: Application

  @Before
  fun setUp() {
    app = Host.start()
  }

  /**
   * The stored map is compared as JSON text, for example {"chat.group.7":7001} after one message
   * from the fixture.
   */
  private fun conversationIds() = readStoredObject(app, NOTIFICATION_IDS_KEY).toString()

  @Test
  fun registerResultSavesOnlyASuccessfulRegistration() {
    // Neither a register command with a non-zero result code nor a successful command other than
    // register may save a registration id.
    Host.deliver(PushMessageReceiver.ACTION_COMMAND_RESULT, MiPushCommandMessage("register", 70000001L, listOf("failed-id")))
    Host.deliver(PushMessageReceiver.ACTION_COMMAND_RESULT, MiPushCommandMessage("set-alias", 0L, listOf("alias")))
    assertEquals("", readRegId(app))
    // Only a register result with code 0 saves an id, which is its first argument, "reg-1".
    Host.deliver(PushMessageReceiver.ACTION_REGISTER_RESULT, MiPushCommandMessage("register", 0L, listOf("reg-1")))
    assertEquals("reg-1", readRegId(app))
  }

  @Test
  fun clickRecordsThePendingNotificationAndLaunchesTheApp() {
    // Here the chat payload arrives in the extra map under "payload", not in content, and the
    // click still records it.
    Host.deliver(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, MiPushMessage("mi-9", null, hashMapOf("payload" to Host.chatMessage())))
    assertEquals("mi-9", JSONObject(consumePendingNotificationJson(app)).getString("messageId"))
    assertEquals("{\"chat.group.7\":7001}", conversationIds())
    assertEquals(Host.launcher, shadowOf(app).nextStartedActivity.component)
  }

  @Test
  fun arrivedChatMessageIsPostedRecordedAndMarkedHandled() {
    Host.deliver(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, MiPushMessage("mi-1", Host.chatMessage()))
    // The notification is posted under the id given in the payload, 7001, so it can later be
    // cancelled by that id.
    val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(7001)
    assertEquals(GROUP_CHAT_CHANNEL, posted.channelId)
    assertEquals("chat.group.7", posted.group)
    // The small icon is expected to be the drawable named mipush_small_notification, looked up by
    // name in the app's resources.
    assertEquals(app.resources.getIdentifier("mipush_small_notification", "drawable", app.packageName), posted.smallIcon.resId)
    assertEquals("{\"chat.group.7\":7001}", conversationIds())
    // The fixture's business message id is recorded as handled once the message is posted.
    assertTrue(wasChatBusinessMessageHandled(app, "msg-1"))
    // The shadow exposes the intent saved in the notification's PendingIntent, which must target
    // the click activity with the chat click action.
    val tap = shadowOf(posted.contentIntent).savedIntent
    assertEquals(CLICK_ACTIVITY_CLASS, tap.component!!.className)
    assertEquals(CHAT_NOTIFICATION_CLICK_ACTION, tap.action)
  }

  @Test
  fun invalidChatMessageIsNotPosted() {
    // A payload with only a destination and no data object fails the chat rules, so nothing is
    // posted.
    Host.deliver(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, MiPushMessage("mi-2", "{\"destination\":\"messages\"}"))
    assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).size())
  }

  @Test
  fun clickActivityRecordsTheTapOpensTheAppAndFinishes() {
    val tap = Intent(CHAT_NOTIFICATION_CLICK_ACTION)
      .putExtra(EXTRA_CHAT_NOTIFICATION_MESSAGE_ID, "mi-3")
      .putExtra(EXTRA_CHAT_NOTIFICATION_PAYLOAD, Host.chatMessage())
    // create() runs only onCreate, and that alone must record the tap, start the launcher and call
    // finish.
    val activity = Robolectric.buildActivity(CPLightChatNotificationActivityByJs::class.java, tap).create().get()
    assertTrue(activity.isFinishing)
    assertEquals("mi-3", JSONObject(consumePendingNotificationJson(app)).getString("messageId"))
    assertEquals("{\"chat.group.7\":7001}", conversationIds())
    assertEquals(Host.launcher, shadowOf(app).nextStartedActivity.component)
  }
}
