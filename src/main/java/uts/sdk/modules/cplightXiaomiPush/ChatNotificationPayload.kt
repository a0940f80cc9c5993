/*
 * Holds the fields of a parsed chat notification. The receiver uses conversationKey and
 * notificationId to post and record the notification, and businessMessageId to detect repeats.
 * Numeric fields default to 0, while the strings must be supplied.
 */
package uts.sdk.modules.cplightXiaomiPush

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ChatNotificationPayload(
  @JsonNotNull
  open var notificationPayloadVersion: Int = 0,

  @JsonNotNull
  open var chatType: Int = 0,

  @JsonNotNull
  open var conversationKey: String,

  @JsonNotNull
  open var notificationId: Int = 0,

  @JsonNotNull
  open var notificationTitle: String,

  @JsonNotNull
  open var notificationBody: String,

  @JsonNotNull
  open var unreadCount: Int = 0,

  @JsonNotNull
  open var senderUid: Int = 0,

  @JsonNotNull
  open var groupId: Int = 0,

  @JsonNotNull
  open var businessMessageId: String
) : UTSObject()
