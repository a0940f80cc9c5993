/*
 * JSON-object form of the init options. appId and appKey are lateinit, so reading them before
 * assignment throws.
 */
package uts.sdk.modules.cplightXiaomiPush

import io.dcloud.uts.UTSJSONObject

open class XiaomiPushInitOptionsJSONObject : UTSJSONObject() {
  open lateinit var appId: String
  open lateinit var appKey: String
  open var privacyAgreed: Boolean = false
}
