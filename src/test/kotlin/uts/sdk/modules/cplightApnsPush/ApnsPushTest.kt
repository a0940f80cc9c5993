/*
 * Checks that the APNs module's exported ByJs functions run on Android without failing and answer
 * as a platform with no support. Every answer is empty or negative: not supported, an empty token,
 * an empty registration object, no pending notification, permission neither enabled nor
 * requestable, and nothing to clear. The second test checks three calls on an imported helper
 * against plain JDK results.
 */
package uts.sdk.modules.cplightApnsPush

import io.dcloud.uts.UTSCallback
import kotlin.streams.jdk8.`StreamsKt$$ExternalSyntheticApiModelOutline0` as Outline
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ApnsPushTest {
  @Test
  fun androidCallsAnswerNoSupport() = runBlocking {
    // The initialize, consent and badge calls return nothing to check, so running them only shows
    // that they don't throw here.
    initializeByJs(true)
    setPrivacyConsentByJs(true)
    setBadgeCountByJs(3)
    assertFalse(isSupportedByJs())
    assertEquals("", getDeviceTokenByJs())
    assertEquals("{}", getRegistrationInfoByJs())
    assertEquals("", consumePendingNotificationByJs())
    assertEquals("{\"enabled\":false,\"canRequest\":false}", requestNotificationPermissionByJs().await())
    // A permission request must answer exactly the same snapshot as a plain read.
    assertEquals(getNotificationPermissionByJs().await(), requestNotificationPermissionByJs().await())
    assertFalse(clearConversationNotificationByJs("chat.group.7").await())
    assertEquals(0, clearAllChatNotificationsByJs().await())
    val listener = object : UTSCallback() {
      override fun invoke(vararg args: Any?): Any? = null
    }
    // The same callback is registered twice, and listener.fnJS must still hold the first wrapper
    // object afterwards, so re-registering reuses the wrapper instead of building a new one.
    setNotificationListenerByJs(listener)
    val wrapper = listener.fnJS
    setNotificationListenerByJs(listener)
    assertTrue(wrapper === listener.fnJS)
  }

  @Test
  fun jdkWrappersMakeWhatTheyName() {
    assertFalse(Outline.m().isDone)
    val lengths = object : ClassValue<Int>() {
      override fun computeValue(type: Class<*>): Int = type.simpleName.length
    }
    // The simple name of String has six letters, so computeValue yields 6 for String::class.java.
    assertEquals(6, Outline.m(lengths, String::class.java))
    assertEquals("/a -> /b: busy", Outline.m("/a", "/b", "busy").message)
    assertEquals("/a -> /b: gone", Outline.m_2("/a", "/b", "gone").message)
  }
}
