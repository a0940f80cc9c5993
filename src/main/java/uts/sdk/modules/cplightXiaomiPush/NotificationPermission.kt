/*
 * Describes the notification permission state; both flags default to false when not given.
 */
package uts.sdk.modules.cplightXiaomiPush

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class NotificationPermission(
  @JsonNotNull
  open var enabled: Boolean = false,

  @JsonNotNull
  open var canRequest: Boolean = false,
) : UTSObject()
