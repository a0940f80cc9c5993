/*
 * Bridges the Xiaomi push SDK to JavaScript. The exported lambdas register the app, report and
 * request notification permission, hand back the last tapped notification once, and cancel the
 * chat notifications this module has recorded. Helpers keep state in one SharedPreferences file:
 * the cached regId, the pending click record, the permission-requested flag, a map from
 * conversation key to notification id, and a capped set of handled business message ids.
 * parseChatNotificationPayload validates a chat push, and buildChatNotification turns it into a
 * notification whose tap opens the module's click activity. getRegId reads what the SDK or the
 * cache holds, so it depends on initialize having called registerPush.
 */
package uts.sdk.modules.cplightXiaomiPush

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.xiaomi.mipush.sdk.MiPushClient

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSPromise
import io.dcloud.uts._uA
import io.dcloud.uts.toDeferred
import io.dcloud.uts.toLowerCase

import kotlinx.coroutines.Deferred

import org.json.JSONObject

/**
 * 判断当前设备是否为小米系设备（Xiaomi、Redmi、POCO）。
 */
val isSupported: () -> Boolean = fun(): Boolean {
	// Both values are lowercased, so a BRAND of "Redmi" matches "redmi". A device passes if the
	// manufacturer is xiaomi or the brand is any of the three listed names.
	val manufacturer = Build.MANUFACTURER.toLowerCase()
	val brand = Build.BRAND.toLowerCase()
	return manufacturer == "xiaomi" || brand == "xiaomi" || brand == "redmi" || brand == "poco"
}

/**
 * 初始化 UTS 原生插件。
 * 调用方需传入用户已同意隐私协议的事实。
 *
 * @param options 小米推送初始化参数，包含隐私协议状态、AppId 和 AppKey。
 * @returns 初始化完成后 resolve；未同意隐私协议、上下文不可用或密钥缺失时 reject。
 */
val initialize: (options : XiaomiPushInitOptions) -> UTSPromise<Unit> = fun(options : XiaomiPushInitOptions) : UTSPromise<Unit> {
	// Checks run in order: privacy consent, then a non-empty appId and appKey, then an application
	// context. The first failure rejects, and nothing is registered with the SDK.
	return UTSPromise<Unit> { resolve, reject ->
		if (!options.privacyAgreed) {
			reject(UTSError("Privacy consent is required before Xiaomi Push initialization"))
			return@UTSPromise
		}
		if (options.appId.isEmpty() || options.appKey.isEmpty()) {
			reject(UTSError("Xiaomi Push appId/appKey is required"))
			return@UTSPromise
		}
		val context = UTSAndroid.getAppContext()
		if (context == null) {
			reject(UTSError("Android application context is unavailable"))
			return@UTSPromise
		}
		MiPushClient.registerPush(context, options.appId, options.appKey)
		// The regId is read right after registering. If the SDK has none yet, nothing is cached
		// and the promise still resolves, leaving getRegId to pick the value up later.
		val regId = MiPushClient.getRegId(context)
		if (regId != null && regId.length > 0) {
			saveRegId(context, regId)
		}
		resolve(Unit)
	}
}

/**
 * 读取 Android 小米 SDK 返回的 regId。
 * 小米 SDK 可能异步注册，调用方如果初始返回空字符串，应该稍后再次调用。
 *
 * @returns 小米 regId；尚未获得时返回空字符串，不作为错误处理。
 */
val getRegId: () -> UTSPromise<String> = fun() : UTSPromise<String> {
	// Never rejects. A missing context resolves "". A non-empty SDK value is cached and returned.
	// Otherwise the last cached regId is returned, or "" if none was ever saved.
	return UTSPromise<String> { resolve, _ ->
		val context = UTSAndroid.getAppContext()
		if (context == null) {
			resolve("")
			return@UTSPromise
		}
		val regId = MiPushClient.getRegId(context)
		if (regId != null && regId.length > 0) {
			saveRegId(context, regId)
			resolve(regId)
			return@UTSPromise
		}
		resolve(readRegId(context))
	}
}

/**
 * 读取当前通知权限状态，不触发系统弹窗。
 *
 * @returns 权限快照。
 */
val getNotificationPermission: () -> UTSPromise<NotificationPermission> = fun() : UTSPromise<NotificationPermission> {
	// Resolves at once with a snapshot taken synchronously; nothing is stored or requested.
	return UTSPromise.resolve(getPermissionSnapshot())
}

/**
 * 请求通知权限。Android 13 以下无需运行时授权，直接返回当前权限快照。
 *
 * @returns 请求结束后的最新权限快照，不因用户拒绝而 reject。
 */
val requestNotificationPermission: () -> UTSPromise<NotificationPermission> = fun() : UTSPromise<NotificationPermission> {
	return UTSPromise<NotificationPermission> { resolve, _ ->
		val context = UTSAndroid.getAppContext()
		val activity = UTSAndroid.getUniActivity()
		// Below API 33, POST_NOTIFICATIONS is not a runtime permission, so the current snapshot is
		// returned without a dialog. A missing context or activity takes the same path.
		if (context == null || activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			resolve(getPermissionSnapshot())
			return@UTSPromise
		}
		// The flag is set before the dialog appears. Every later snapshot that is still disabled
		// therefore reports canRequest false, whatever the user answered.
		markNotificationPermissionRequested(context)
		// Both the grant and the deny callbacks ignore their arguments and resolve with a fresh
		// snapshot, so a refusal never becomes a rejection.
		UTSAndroid.requestSystemPermission(activity, _uA(POST_NOTIFICATIONS), { _allGranted : Boolean, _grantedList : UTSArray<String> ->
			resolve(getPermissionSnapshot())
		}, { _doNotAskAgain : Boolean, _grantedList : UTSArray<String> ->
			resolve(getPermissionSnapshot())
		})
	}
}

/**
 * 消费一次性小米通知点击事实。读取后立即删除，下次读取同一条通知不会重复返回。
 *
 * @returns 待处理通知快照；没有待处理通知或记录无法解析时返回 null。
 */
val consumePendingNotification: () -> UTSPromise<PendingNotification?> = fun() : UTSPromise<PendingNotification?> {
	val context = UTSAndroid.getAppContext()
	if (context == null) {
		return UTSPromise.resolve(null)
	}
	// The stored record is removed inside this call before parsing, so a record that fails to
	// parse is lost rather than retried.
	val rawValue = consumePendingNotificationJson(context)
	if (rawValue.isEmpty()) {
		return UTSPromise.resolve(null)
	}

	try {
		val parsed = JSONObject(rawValue)
		// Missing fields fall back to an empty string or 0 instead of failing.
		val notification = PendingNotification(
			parsed.optString("messageId", ""),
			parsed.optString("payload", ""),
			parsed.optLong("clickedAt", 0L)
		)
		return UTSPromise.resolve(notification)
	} catch (error : Throwable) {
		return UTSPromise.resolve(null)
	}
}

/**
 * 清理本地记录的单个会话通知，并清除对应的小米通知。
 * 该方法只处理插件仍掌握的通知 ID，不扫描或删除其他业务的通知。
 *
 * @param conversationKey 会话键，如 chat.private.<id> 或 chat.group.<id>。
 * @returns 清除成功时为 true；空键、无记录或清除失败时为 false，不 reject。
 */
val clearConversationNotification: (conversationKey : String) -> UTSPromise<Boolean> = fun(conversationKey : String) : UTSPromise<Boolean> {
	val context = UTSAndroid.getAppContext()
	if (context == null) {
		return UTSPromise.resolve(false)
	}
	// The key is trimmed first, so " chat.group.7 " finds the entry stored under "chat.group.7".
	// An all-blank key becomes empty and yields false.
	return UTSPromise.resolve(clearStoredConversationNotification(context, conversationKey.trim()))
}

/**
 * 清理所有由当前插件记录的聊天通知。
 * 逐条记录清除结果，单条发生原生异常不影响其他会话通知尝试清除。
 *
 * @returns 成功清除的通知数量；上下文不可用或没有托管通知时返回 0。
 */
val clearAllChatNotifications: () -> UTSPromise<Number> = fun() : UTSPromise<Number> {
	val context = UTSAndroid.getAppContext()
	if (context == null) {
		return UTSPromise.resolve(0)
	}
	return UTSPromise.resolve(clearAllStoredChatNotifications(context))
}

/**
 * 读取小米 Push SDK 版本号。
 *
 * @returns 版本号字符串。
 */
val getSdkVersion: () -> String = fun() : String {
	// Returns the constant declared below; the SDK itself is not queried.
	return SDK_VERSION
}

/**
 * Caches the regId so getRegId can still return it when the SDK reports none. Empty values never
 * overwrite a cached one.
 */
fun saveRegId(context : Context, regId : String) {
	if (regId.isEmpty()) {
		return
	}
	context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(REG_ID_KEY, regId).apply()
}

/**
 * Returns the cached regId, or "" when none was saved.
 */
fun readRegId(context : Context) : String {
	return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(REG_ID_KEY, "") ?: ""
}

/**
 * Stores the tapped notification as the single pending record and replaces any earlier one, so
 * only the latest click survives until consumePendingNotification reads it.
 */
fun savePendingNotification(context : Context, messageId : String, payload : String) {
	if (payload.isEmpty()) {
		return
	}
	// 只缓存可解析为 JSON 的载荷。
	try {
		// The parse result is discarded. This line only serves to throw on non-JSON payloads,
		// which sends them to the catch block before anything is written.
		JSONObject(payload)
		val value = JSONObject()
		value.put("messageId", messageId)
		value.put("payload", payload)
		// clickedAt is the wall-clock time of saving, in milliseconds since the epoch.
		value.put("clickedAt", System.currentTimeMillis())
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(PENDING_NOTIFICATION_KEY, value.toString()).apply()
	} catch (error : Throwable) {
		// 格式非法的通知直接丢弃，保留已有待处理快照。
	}
}

fun consumePendingNotificationJson(context : Context) : String {
	val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
	val value = preferences.getString(PENDING_NOTIFICATION_KEY, "") ?: ""
	if (value.isEmpty()) {
		return ""
	}
	// 读取即消费，先移除再返回，避免重复读取同一条通知。
	preferences.edit().remove(PENDING_NOTIFICATION_KEY).apply()
	return value
}

/**
 * Records whether requestNotificationPermission has ever shown the system prompt;
 * getPermissionSnapshot uses it to compute canRequest.
 */
fun wasNotificationPermissionRequested(context : Context) : Boolean {
	return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(PERMISSION_REQUESTED_KEY, false)
}

fun markNotificationPermissionRequested(context : Context) {
	context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean(PERMISSION_REQUESTED_KEY, true).apply()
}

/**
 * Returns a value only when org.json parsed it as an Int. A string "5", a decimal 5.0, a number
 * beyond Int range (parsed as Long) and an absent key all give null.
 */
fun readStrictInt(data : JSONObject, key : String) : Int? {
	val value = data.opt(key)
	return if (value is Int) data.optInt(key) else null
}

/**
 * Accepts only string values and trims them, so "  hi " becomes "hi", while a number or null
 * becomes "".
 */
fun readRequiredString(data : JSONObject, key : String) : String {
	val value = data.opt(key)
	return if (UTSAndroid.`typeof`(value) == "string") (value as String).trim() else ""
}

/**
 * Works like readRequiredString but does not trim, so " chat" does not equal "chat" in the exact
 * comparisons that use it.
 */
fun readExactRequiredString(data : JSONObject, key : String) : String {
	val value = data.opt(key)
	return if (UTSAndroid.`typeof`(value) == "string") (value as String) else ""
}

/**
 * Builds the conversation key. For example, chatType 2 with targetId 42 gives "chat.private.42",
 * and chatType 3 with 7 gives "chat.group.7". Any other type, or a non-positive id, gives "".
 */
fun getChatConversationKey(chatType : Int, targetId : Int) : String {
	if (targetId <= 0) {
		return ""
	}
	if (chatType == 2) {
		return "chat.private." + targetId
	}
	if (chatType == 3) {
		return "chat.group." + targetId
	}
	return ""
}

/**
 * Returns a payload only if every check passes. Any failed check or JSON error yields null rather
 * than a partial result.
 */
fun parseChatNotificationPayload(rawPayload : String) : ChatNotificationPayload? {
	if (rawPayload.trim().isEmpty()) {
		return null
	}
	try {
		val root = JSONObject(rawPayload)
		if (readExactRequiredString(root, "destination") != "messages") {
			return null
		}
		val data = root.optJSONObject("data")
		if (data == null) {
			return null
		}
		val payloadVersion = readStrictInt(data, "notification_payload_version")
		val chatType = readStrictInt(data, "chat_type")
		val notificationId = readStrictInt(data, "notification_id")
		val unreadCount = readStrictInt(data, "unread_count")
		val senderUid = readStrictInt(data, "sender_uid")
		val groupId = readStrictInt(data, "group_id")
		// The version must be exactly 1 and the chat type 2 or 3. The notification id, unread
		// count and sender must be positive, and the group id non-negative.
		if (payloadVersion == null || payloadVersion != 1 || chatType == null || (chatType != 2 && chatType != 3) || notificationId == null || notificationId <= 0 || unreadCount == null || unreadCount <= 0 || senderUid == null || senderUid <= 0 || groupId == null || groupId < 0) {
			return null
		}
		// Private chats must carry group_id 0 and group chats a positive one, so the two kinds
		// cannot be mixed.
		if (chatType == 2 && groupId != 0) {
			return null
		}
		if (chatType == 3 && groupId <= 0) {
			return null
		}
		if (readExactRequiredString(data, "type") != "chat") {
			return null
		}
		val conversationKey = readRequiredString(data, "conversation_key")
		val title = readRequiredString(data, "notification_title")
		val body = readRequiredString(data, "notification_body")
		val businessMessageId = readRequiredString(data, "business_message_id")
		if (conversationKey.isEmpty() || title.isEmpty() || body.isEmpty() || businessMessageId.isEmpty()) {
			return null
		}
		// 会话键必须与聊天类型和目标 ID 一致：群聊取 group_id，私聊取 sender_uid。
		val expectedConversationKey = getChatConversationKey(chatType, if (chatType == 3) groupId else senderUid)
		// For a group payload with group_id 7, conversation_key must be exactly "chat.group.7"
		// after trimming; "chat.group.8" or "chat.private.7" is rejected.
		if (conversationKey != expectedConversationKey) {
			return null
		}
		return ChatNotificationPayload(
			payloadVersion,
			chatType,
			conversationKey,
			notificationId,
			title,
			body,
			unreadCount,
			senderUid,
			groupId,
			businessMessageId
		)
	} catch (error : Throwable) {
		// 解析失败视为非法载荷。
		return null
	}
}

/**
 * Reads a JSON object stored as a string. A missing or empty entry gives a new empty object, so
 * callers can always add to the result and write it back.
 */
fun readStoredObject(context : Context, key : String) : JSONObject {
	val value = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "") ?: ""
	if (value.isEmpty()) {
		return JSONObject()
	}
	try {
		return JSONObject(value)
	} catch (error : Throwable) {
		// 存储损坏时丢弃旧状态。
		return JSONObject()
	}
}

/**
 * Overwrites the whole entry with the serialized object; apply() persists asynchronously.
 */
fun writeStoredObject(context : Context, key : String, value : JSONObject) {
	context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value.toString()).apply()
}

/**
 * Keeps one id per conversation. A later notification for the same key replaces the earlier id, so
 * clearing cancels only the most recent one.
 */
fun rememberChatNotification(context : Context, conversationKey : String, notificationId : Int) {
	if (conversationKey.isEmpty() || notificationId <= 0) {
		return
	}
	// 按会话键记录通知 ID，清理时只处理这些记录。
	val storedIds = readStoredObject(context, NOTIFICATION_IDS_KEY)
	storedIds.put(conversationKey, notificationId)
	writeStoredObject(context, NOTIFICATION_IDS_KEY, storedIds)
}

/**
 * Membership is checked by key only; the stored timestamps are never read.
 */
fun wasChatBusinessMessageHandled(context : Context, businessMessageId : String) : Boolean {
	if (businessMessageId.isEmpty()) {
		return false
	}
	return readStoredObject(context, HANDLED_BUSINESS_IDS_KEY).has(businessMessageId)
}

fun markChatBusinessMessageHandled(context : Context, businessMessageId : String) {
	if (businessMessageId.isEmpty()) {
		return
	}
	var handledIds = readStoredObject(context, HANDLED_BUSINESS_IDS_KEY)
	// 记录达到上限时整体清空后重新记录。
	if (handledIds.length() >= MAX_HANDLED_BUSINESS_IDS) {
		// Example: with 100 ids stored, the next call discards all of them and the set holds just
		// the new id. Ids handled before the reset then count as unhandled again.
		handledIds = JSONObject()
	}
	handledIds.put(businessMessageId, System.currentTimeMillis())
	writeStoredObject(context, HANDLED_BUSINESS_IDS_KEY, handledIds)
}

/**
 * Before API 26 channels do not exist, so true is returned without doing anything. On newer
 * systems both channels are created on every call, and creating a channel whose id already exists
 * does not duplicate it.
 */
fun ensureChatChannels(context : Context) : Boolean {
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
		return true
	}
	try {
		val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		// 私聊和群聊使用独立的通知渠道。
		val privateChannel = NotificationChannel(PRIVATE_CHAT_CHANNEL, "私聊消息", NotificationManager.IMPORTANCE_HIGH)
		privateChannel.setShowBadge(true)
		manager.createNotificationChannel(privateChannel)
		val groupChannel = NotificationChannel(GROUP_CHAT_CHANNEL, "群聊消息", NotificationManager.IMPORTANCE_HIGH)
		groupChannel.setShowBadge(true)
		manager.createNotificationChannel(groupChannel)
		return true
	} catch (error : Throwable) {
		// Any failure here makes buildChatNotification skip the notification.
		return false
	}
}

fun createChatNotificationPendingIntent(context : Context, payload : ChatNotificationPayload, providerMessageId : String, rawPayload : String) : PendingIntent {
	val intent = Intent(CHAT_NOTIFICATION_CLICK_ACTION)
	// An explicit component sends the tap to the click activity in this app's package, not to any
	// app that handles the action.
	intent.setComponent(ComponentName(context.getPackageName(), CLICK_ACTIVITY_CLASS))
	intent.putExtra(EXTRA_CHAT_NOTIFICATION_MESSAGE_ID, providerMessageId)
	intent.putExtra(EXTRA_CHAT_NOTIFICATION_PAYLOAD, rawPayload)
	// FLAG_IMMUTABLE exists from API 23, so older systems get only FLAG_UPDATE_CURRENT.
	val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
	// The request code is the notification id, so notifications with different ids keep separate
	// PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras when the same id is reused.
	return PendingIntent.getActivity(context, payload.notificationId, intent, flags)
}

/**
 * Returns null instead of a notification when notifications are disabled, the channels cannot be
 * created, the icon resource is absent, or building throws.
 */
fun buildChatNotification(context : Context, payload : ChatNotificationPayload, providerMessageId : String, rawPayload : String) : Notification? {
	if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
		return null
	}
	if (!ensureChatChannels(context)) {
		return null
	}
	// 使用应用内的 mipush_small_notification 作为小图标，缺失时不构建通知。
	val smallIcon = context.getResources().getIdentifier("mipush_small_notification", "drawable", context.getPackageName())
	// getIdentifier returns 0 when no drawable of that name exists.
	if (smallIcon <= 0) {
		return null
	}
	try {
		// Group chats (type 3) use the group channel; type 2 uses the private one.
		val channelId = if (payload.chatType == 3) GROUP_CHAT_CHANNEL else PRIVATE_CHAT_CHANNEL
		// setGroup uses the conversation key so a conversation's notifications form one group.
		// setNumber passes the unread count, and the tap intent carries the raw payload and the
		// provider message id.
		return NotificationCompat.Builder(context, channelId)
			.setSmallIcon(smallIcon)
			.setContentTitle(payload.notificationTitle)
			.setContentText(payload.notificationBody)
			.setStyle(
				NotificationCompat.BigTextStyle().bigText(payload.notificationBody)
			)
			.setContentIntent(createChatNotificationPendingIntent(context, payload, providerMessageId, rawPayload))
			.setAutoCancel(true)
			.setNumber(payload.unreadCount)
			.setGroup(payload.conversationKey)
			.setCategory(NotificationCompat.CATEGORY_MESSAGE)
			.setPriority(NotificationCompat.PRIORITY_HIGH)
			.build()
	} catch (error : Throwable) {
		// 构建失败时不显示通知。
		return null
	}
}

/**
 * Returns true only when both the system cancel and the SDK clear finish without throwing, after
 * which the entry is removed. If either throws, the stored id remains for a later attempt.
 */
fun clearStoredConversationNotification(context : Context, conversationKey : String) : Boolean {
	if (conversationKey.isEmpty()) {
		return false
	}
	val storedIds = readStoredObject(context, NOTIFICATION_IDS_KEY)
	val rawNotificationId = readStrictInt(storedIds, conversationKey)
	// A missing or non-Int stored id becomes 0, which returns false.
	val notificationId = if (rawNotificationId == null) 0 else rawNotificationId
	if (notificationId <= 0) {
		return false
	}
	try {
		// 同步消费和记录删除，防止同一会话重复清理。
		NotificationManagerCompat.from(context).cancel(notificationId)
		MiPushClient.clearNotification(context, notificationId)
		storedIds.remove(conversationKey)
		writeStoredObject(context, NOTIFICATION_IDS_KEY, storedIds)
		return true
	} catch (error : Throwable) {
		// 清除失败时保留记录。
		return false
	}
}

/**
 * Rebuilds the id map from scratch. Entries that clear successfully are dropped, entries whose
 * value is not a positive Int are neither cleared nor kept, and only entries whose clear threw are
 * written back. Example: with three valid entries and one throwing, the result is a count of 2 and
 * one remaining entry.
 */
fun clearAllStoredChatNotifications(context : Context) : Int {
	val storedIds = readStoredObject(context, NOTIFICATION_IDS_KEY)
	val identifiers = storedIds.names()
	if (identifiers == null) {
		return 0
	}
	var clearedCount = 0
	val remainingValues = JSONObject()
	for (index in 0 until identifiers.length()) {
		val identifier = identifiers.optString(index, "")
		val rawNotificationId = readStrictInt(storedIds, identifier)
		val notificationId = if (rawNotificationId == null) 0 else rawNotificationId
		if (notificationId <= 0) {
			continue
		}
		try {
			NotificationManagerCompat.from(context).cancel(notificationId)
			MiPushClient.clearNotification(context, notificationId)
			clearedCount++
		} catch (error : Throwable) {
			// 保留单条失败记录，下次仍可补偿处理；成功条目立刻移除。
			remainingValues.put(identifier, notificationId)
		}
	}
	// Written once after the loop, replacing the whole old map.
	writeStoredObject(context, NOTIFICATION_IDS_KEY, remainingValues)
	return clearedCount
}

/**
 * Builds the snapshot from live system state. API 24+ asks NotificationManager, API 33+ also
 * requires POST_NOTIFICATIONS to be granted, and older systems count as enabled. canRequest can
 * only be true on API 33+.
 */
fun getPermissionSnapshot() : NotificationPermission {
	val context = UTSAndroid.getAppContext()
	if (context == null) {
		return NotificationPermission(false, false)
	}
	var enabled = true
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		enabled = manager.areNotificationsEnabled()
	}
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
		enabled = enabled && context.checkSelfPermission(POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
	}
	var canRequest = false
	if (!enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
		// Android 13+ 未开启且尚未请求过权限时为 true。
		canRequest = !wasNotificationPermissionRequested(context)
	}
	return NotificationPermission(enabled, canRequest)
}

/**
 * Registration, permission, pending-click and chat-notification state all share one preferences
 * file.
 */
val PREFERENCES_NAME : String = "cplight_xiaomi_push"
val REG_ID_KEY : String = "xiaomi_reg_id"
val PENDING_NOTIFICATION_KEY : String = "pending_notification"
val PERMISSION_REQUESTED_KEY : String = "notification_permission_requested"
val PRIVATE_CHAT_CHANNEL : String = "cplight_chat_private"
val GROUP_CHAT_CHANNEL : String = "cplight_chat_group"
val CHAT_NOTIFICATION_CLICK_ACTION : String = "cplight.intent.action.CHAT_NOTIFICATION_CLICK"
val EXTRA_CHAT_NOTIFICATION_MESSAGE_ID : String = "cplight_chat_notification_message_id"
val EXTRA_CHAT_NOTIFICATION_PAYLOAD : String = "cplight_chat_notification_payload"
val NOTIFICATION_IDS_KEY : String = "chat_notification_ids"
val HANDLED_BUSINESS_IDS_KEY : String = "handled_chat_business_ids"
/**
 * The cap on handled business ids; reaching it resets the whole set in
 * markChatBusinessMessageHandled.
 */
val MAX_HANDLED_BUSINESS_IDS : Int = 100
val CLICK_ACTIVITY_CLASS : String = "uts.sdk.modules.cplightXiaomiPush.CPLightChatNotificationActivity"
val SDK_VERSION : String = "7.12.4-C"
val POST_NOTIFICATIONS : String = "android.permission.POST_NOTIFICATIONS"

// 供 JS 调用的导出方法。
fun isSupportedByJs() : Boolean {
	return isSupported()
}

suspend fun initializeByJs(options : XiaomiPushInitOptionsJSONObject) : Deferred<Unit> {
	// Copies the JSON options into XiaomiPushInitOptions in the order appId, appKey, privacyAgreed
	// before running initialize.
	val initOptions = XiaomiPushInitOptions(
		options.appId,
		options.appKey,
		options.privacyAgreed
	)
	return initialize(initOptions).toDeferred()
}

suspend fun getRegIdByJs() : Deferred<String> {
	return getRegId().toDeferred()
}

suspend fun getNotificationPermissionByJs() : Deferred<NotificationPermission> {
	return getNotificationPermission().toDeferred()
}

suspend fun requestNotificationPermissionByJs() : Deferred<NotificationPermission> {
	return requestNotificationPermission().toDeferred()
}

suspend fun consumePendingNotificationByJs() : Deferred<PendingNotification?> {
	return consumePendingNotification().toDeferred()
}

suspend fun clearConversationNotificationByJs(conversationKey : String) : Deferred<Boolean> {
	return clearConversationNotification(conversationKey).toDeferred()
}

suspend fun clearAllChatNotificationsByJs() : Deferred<Number> {
	return clearAllChatNotifications().toDeferred()
}

fun getSdkVersionByJs() : String {
	return getSdkVersion()
}
