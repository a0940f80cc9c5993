/*
 * Supplies push-notification functions that do nothing and report no support. Every query returns
 * a fixed empty or negative value, and every setter ignores its input. The plain functions hold
 * the behaviour. The ByJs functions below forward to them and turn each UTSPromise into a Deferred
 * for suspending callers. No state is kept, so the calls may come in any order.
 */
package uts.sdk.modules.cplightApnsPush

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.toDeferred
import kotlinx.coroutines.Deferred

fun initialize(privacyAgreed: Boolean) {}

fun isSupported(): Boolean {
  return false
}

fun setPrivacyConsent(agreed: Boolean) {}

fun getDeviceToken(): String {
  return ""
}

fun getRegistrationInfo(): String {
  return "{}"
}

/**
 * The fixed JSON reports both enabled and canRequest as false, so a caller that parses it sees no
 * permission and no way to ask for one.
 */
fun getNotificationPermission(): UTSPromise<String> {
  return UTSPromise.resolve("{\"enabled\":false,\"canRequest\":false}")
}

/**
 * No prompt is shown; the result is the same already-resolved state as the query.
 */
fun requestNotificationPermission(): UTSPromise<String> {
  return getNotificationPermission()
}

fun consumePendingNotification(): String {
  return ""
}

fun setNotificationListener(listener: () -> Unit) {}

fun setBadgeCount(count: Number) {}

fun clearConversationNotification(conversationKey: String): UTSPromise<Boolean> {
  return UTSPromise.resolve(false)
}


/**
 * Resolves with 0, meaning no notifications were cleared.
 */
fun clearAllChatNotifications(): UTSPromise<Number> {
  return UTSPromise.resolve(0)
}


// 供 JS 调用的包装方法，转发到去掉 ByJs 后缀的同名方法。
fun setPrivacyConsentByJs(agreed: Boolean) {
  setPrivacyConsent(agreed)
}

fun isSupportedByJs(): Boolean {
  return isSupported()
}

fun initializeByJs(privacyAgreed: Boolean) {
  initialize(privacyAgreed)
}

fun getDeviceTokenByJs(): String {
  return getDeviceToken()
}

fun getRegistrationInfoByJs(): String {
  return getRegistrationInfo()
}

/**
 * toDeferred hands the already-resolved promise to the coroutine-based caller as a Deferred.
 */
suspend fun getNotificationPermissionByJs(): Deferred<String> {
  return getNotificationPermission().toDeferred()
}

suspend fun requestNotificationPermissionByJs(): Deferred<String> {
  return requestNotificationPermission().toDeferred()
}

fun setNotificationListenerByJs(listener: UTSCallback) {
  // Reuse the JS function wrapper if one exists, otherwise create and store it.
  setNotificationListener((if (listener.fnJS != null) {
    listener.fnJS
  } else {
    // The stored lambda takes no arguments and calls invoke with none, so the listener passes
    // nothing through to JS.
    listener.fnJS = fun() {
      listener.invoke()
    }
    listener.fnJS
  }) as () -> Unit)
}

fun consumePendingNotificationByJs(): String {
  return consumePendingNotification()
}

fun setBadgeCountByJs(count: Number) {
  setBadgeCount(count)
}


suspend fun clearConversationNotificationByJs(conversationKey: String): Deferred<Boolean> {
  return clearConversationNotification(conversationKey).toDeferred();
}

suspend fun clearAllChatNotificationsByJs(): Deferred<Number> {
  return clearAllChatNotifications().toDeferred();
}
