/*
 * Exposes the receiver's four callbacks under ByJs names so JS-side code can call them. Each
 * method only forwards its arguments to the inherited handler and adds no behaviour.
 */
package uts.sdk.modules.cplightXiaomiPush

import android.content.Context
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage

open class CPLightXiaomiPushReceiverByJs : CPLightXiaomiPushReceiver() {
  fun onReceiveRegisterResultByJs(context: Context, message: MiPushCommandMessage) {
    onReceiveRegisterResult(context, message)
  }

  fun onCommandResultByJs(context: Context, message: MiPushCommandMessage) {
    onCommandResult(context, message)
  }

  fun onNotificationMessageClickedByJs(context: Context, message: MiPushMessage) {
    onNotificationMessageClicked(context, message)
  }

  fun onNotificationMessageArrivedByJs(context: Context, message: MiPushMessage) {
    onNotificationMessageArrived(context, message)
  }

}
