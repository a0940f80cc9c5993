/*
 * The host's part for the tests and the example: hands the application context and an activity to
 * the runtime stand-in, gives the app a launch activity, and delivers push broadcasts to the
 * receiver declared in the manifest.
 */
package uts.sdk.modules.cplightXiaomiPush

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.xiaomi.mipush.sdk.PushMessageReceiver
import io.dcloud.uts.UTSAndroid
import java.io.File
import java.io.Serializable
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

object Host {
  val launcher = ComponentName("uts.sdk.modules.cplightXiaomiPush", "host.MainActivity")

  fun start(): Application {
    val application = RuntimeEnvironment.getApplication()
    val packageManager = shadowOf(application.packageManager)
    packageManager.addActivityIfNotPresent(launcher)
    packageManager.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    UTSAndroid.hostContext = application
    UTSAndroid.hostActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
    return application
  }

  fun deliver(action: String, message: Serializable) {
    RuntimeEnvironment.getApplication().sendBroadcast(Intent(action).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message))
    shadowOf(Looper.getMainLooper()).idle()
  }

  fun chatMessage(): String = File("src/test/resources/chat-message.json").readText()
}
