/*
 * Stand-in for the Xiaomi push SDK's messages: a delivered push message, and the result of a
 * command such as register. Both travel in an intent to PushMessageReceiver.
 */
package com.xiaomi.mipush.sdk

import java.io.Serializable

open class MiPushMessage(
  var messageId: String? = null,
  var content: String? = null,
  var extra: Map<String, String>? = null,
) : Serializable

open class MiPushCommandMessage(
  var command: String? = null,
  var resultCode: Long = 0L,
  var commandArguments: List<String>? = null,
) : Serializable
