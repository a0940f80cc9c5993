/*
 * Unit tests for the Xiaomi module's exported functions and helpers under Robolectric, each
 * starting from Host.start. They cover device detection by manufacturer or brand, and
 * initialization together with the cached registration id. Further tests cover the permission
 * snapshot, the single-use pending notification and clearing notifications per conversation or all
 * at once. The chat payload rules are tested by breaking one field of the fixture at a time, and
 * the handled business id set by filling it to its cap.
 */
package uts.sdk.modules.cplightXiaomiPush

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSError
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class XiaomiPushTest {
  private lateinit var app: Application

  @Before
  fun setUp() {
    app = Host.start()
  }

  /**
   * The appId stays fixed, and only the key and the consent flag vary between tests.
   */
  private fun options(appKey: String, privacyAgreed: Boolean) = XiaomiPushInitOptionsJSONObject().apply {
    this.appId = "2882303761517"
    this.appKey = appKey
    this.privacyAgreed = privacyAgreed
  }

  /**
   * Returns the fixture with one field of its data object replaced, so each broken variant differs
   * from a valid payload in one place.
   */
  private fun chatMessage(field: String, value: Any?): String {
    val root = JSONObject(Host.chatMessage())
    root.getJSONObject("data").put(field, value)
    return root.toString()
  }

  @Test
  fun isSupportedMatchesXiaomiFamilyByManufacturerOrBrand() {
    // A match on the brand alone or on the manufacturer alone is enough, while a device with
    // neither is not supported.
    ShadowBuild.setManufacturer("Google")
    ShadowBuild.setBrand("Redmi")
    assertTrue(isSupportedByJs())
    ShadowBuild.setManufacturer("Xiaomi")
    ShadowBuild.setBrand("other")
    assertTrue(isSupportedByJs())
    ShadowBuild.setManufacturer("samsung")
    ShadowBuild.setBrand("samsung")
    assertFalse(isSupportedByJs())
  }

  @Test
  fun initializeRegistersAndCachesTheRegId() = runBlocking {
    initializeByJs(options("5401751727517", true)).await()
    // The stub client derives the id from the package, appId and appKey, and the cached copy and
    // getRegIdByJs must both equal it.
    val regId = MiPushClient.getRegId(app)!!
    assertEquals(regId, readRegId(app))
    assertEquals(regId, getRegIdByJs().await())
  }

  @Test
  fun initializeRejectsWithoutConsentKeyOrContext() {
    // Missing consent, a blank appKey and a missing host context each reject with UTSError, and
    // none of them registers, so getRegId stays null.
    assertThrows(UTSError::class.java) { runBlocking { initializeByJs(options("key", false)).await() } }
    assertThrows(UTSError::class.java) { runBlocking { initializeByJs(options("", true)).await() } }
    UTSAndroid.hostContext = null
    assertThrows(UTSError::class.java) { runBlocking { initializeByJs(options("key", true)).await() } }
    assertNull(MiPushClient.getRegId(app))
  }

  @Test
  fun getRegIdFallsBackToTheCacheThenEmpty() = runBlocking {
    // With no client id and no cached id the answer is an empty string, and a saved cache id is
    // returned as it is.
    assertEquals("", getRegIdByJs().await())
    saveRegId(app, "cached-id")
    assertEquals("cached-id", getRegIdByJs().await())
  }

  @Test
  fun permissionSnapshotFollowsGrantAndRequest() = runBlocking {
    var snapshot = getNotificationPermissionByJs().await()
    assertFalse(snapshot.enabled)
    assertTrue(snapshot.canRequest)
    snapshot = requestNotificationPermissionByJs().await()
    assertFalse(snapshot.enabled)
    assertFalse(snapshot.canRequest)
    shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
    assertTrue(requestNotificationPermissionByJs().await().enabled)
  }

  @Test
  fun pendingNotificationIsConsumedOnceAndOnlyJsonIsKept() = runBlocking {
    savePendingNotification(app, "mi-1", "{\"a\":1}")
    // The second save is not JSON, and the consume that follows still returns the first entry, so
    // a non-JSON payload never replaces a stored one.
    savePendingNotification(app, "mi-2", "not json")
    val pending = consumePendingNotificationByJs().await()!!
    assertEquals("mi-1", pending.messageId)
    assertEquals("{\"a\":1}", pending.payload)
    assertNull(consumePendingNotificationByJs().await())
  }

  @Test
  fun clearConversationCancelsTheRecordedNotificationOnce() = runBlocking {
    Host.deliver(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, MiPushMessage("mi-1", Host.chatMessage()))
    val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
    assertEquals(1, manager.size())
    // Surrounding spaces in the key are trimmed before the lookup. The entry is removed when its
    // notification is cancelled, so a second clear answers false.
    assertTrue(clearConversationNotificationByJs(" chat.group.7 ").await())
    assertEquals(0, manager.size())
    assertFalse(clearConversationNotificationByJs("chat.group.7").await())
  }

  @Test
  fun clearAllCountsClearedAndKeepsOnlyFailedEntries() = runBlocking {
    rememberChatNotification(app, "chat.private.1", 11)
    rememberChatNotification(app, "chat.private.2", 12)
    rememberChatNotification(app, "chat.private.3", 13)
    var lookups = 0
    // The wrapper throws on the third notification-service lookup, and the test expects that to
    // fail the entry with id 12. Two entries are then counted as cleared, and only chat.private.2
    // stays stored. A later clear through the real context removes it (1), and after that nothing
    // is left (0).
    val failingOnSecond = object : ContextWrapper(app) {
      override fun getSystemService(name: String): Any? {
        if (name == Context.NOTIFICATION_SERVICE && ++lookups == 3) throw IllegalStateException("no service")
        return super.getSystemService(name)
      }
    }
    assertEquals(2, clearAllStoredChatNotifications(failingOnSecond))
    assertEquals("{\"chat.private.2\":12}", readStoredObject(app, NOTIFICATION_IDS_KEY).toString())
    assertEquals(1, clearAllChatNotificationsByJs().await())
    assertEquals(0, clearAllChatNotificationsByJs().await())
  }

  @Test
  fun sdkVersionIsTheBundledOne() {
    assertEquals("7.12.4-C", getSdkVersionByJs())
  }

  @Test
  fun chatPayloadRulesRejectEachBrokenField() {
    // The unmodified fixture is the valid baseline: group conversation chat.group.7 with
    // notification id 7001.
    val payload = parseChatNotificationPayload(Host.chatMessage())!!
    assertEquals("chat.group.7", payload.conversationKey)
    assertEquals(7001, payload.notificationId)
    // Each variant breaks one rule. The payload version is 2, and chat_type is given both as the
    // string "3" and as the number 4. Other variants have zero unread or a zero group_id, a type
    // with a leading space (so it is not trimmed) or a blank body. A private key on a group
    // message fails too, and so does a sender_uid of 3000000000, which is above Int.MAX_VALUE. The
    // last variants are a different destination, a message without data and a JSON array.
    val broken = listOf(
      chatMessage("notification_payload_version", 2),
      chatMessage("chat_type", "3"),
      chatMessage("chat_type", 4),
      chatMessage("unread_count", 0),
      chatMessage("group_id", 0),
      chatMessage("type", " chat"),
      chatMessage("notification_body", "  "),
      chatMessage("conversation_key", "chat.private.42"),
      chatMessage("sender_uid", 3000000000L),
      JSONObject(Host.chatMessage()).put("destination", "settings").toString(),
      "{\"destination\":\"messages\"}",
      "[]",
    )
    // The broken input is passed as the assertion message, so a failure names the variant that
    // slipped through.
    broken.forEach { assertNull(it, parseChatNotificationPayload(it)) }
    val privateChat = JSONObject(chatMessage("chat_type", 2))
    privateChat.getJSONObject("data").put("conversation_key", "chat.private.42")
    // A private chat with a private key still fails while group_id is non-zero, and it passes once
    // group_id is set to 0.
    assertNull(parseChatNotificationPayload(privateChat.toString()))
    privateChat.getJSONObject("data").put("group_id", 0)
    assertEquals("chat.private.42", parseChatNotificationPayload(privateChat.toString())!!.conversationKey)
  }

  @Test
  fun handledBusinessIdsResetAtTheCap() {
    // Filling the set to exactly the cap keeps every id. One more id clears the set before it is
    // added, so id-1 is forgotten and only id-next remains.
    for (index in 1..MAX_HANDLED_BUSINESS_IDS) markChatBusinessMessageHandled(app, "id-$index")
    assertTrue(wasChatBusinessMessageHandled(app, "id-1"))
    markChatBusinessMessageHandled(app, "id-next")
    assertFalse(wasChatBusinessMessageHandled(app, "id-1"))
    assertTrue(wasChatBusinessMessageHandled(app, "id-next"))
  }
}
