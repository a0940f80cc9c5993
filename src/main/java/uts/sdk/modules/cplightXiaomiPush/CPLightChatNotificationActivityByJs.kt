/*
 * Exposes the inherited onCreate under a public ByJs name for JS callers.
 */
package uts.sdk.modules.cplightXiaomiPush

import android.os.Bundle

open class CPLightChatNotificationActivityByJs : CPLightChatNotificationActivity() {
  fun onCreateByJs(savedInstanceState: Bundle?) {
    onCreate(savedInstanceState)
  }
}
