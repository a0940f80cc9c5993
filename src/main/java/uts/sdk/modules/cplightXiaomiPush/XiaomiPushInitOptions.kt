/*
 * Carries the Xiaomi app id and key needed at start-up, plus the privacy flag, which is false
 * unless set.
 */
package uts.sdk.modules.cplightXiaomiPush

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class XiaomiPushInitOptions(
  @JsonNotNull
  open var appId: String,

  @JsonNotNull
  open var appKey: String,

  @JsonNotNull
  open var privacyAgreed: Boolean = false,
) : UTSObject()
