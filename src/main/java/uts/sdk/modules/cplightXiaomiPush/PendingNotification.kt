/*
 * Records one tapped notification: its push message id, the raw payload string, and the click time
 * as a Number.
 */
package uts.sdk.modules.cplightXiaomiPush

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class PendingNotification(
  @JsonNotNull
  open var messageId: String,

  @JsonNotNull
  open var payload: String,

  @JsonNotNull
  open var clickedAt: Number,
) : UTSObject()
