/*
 * Receives push SDK callbacks and turns push payloads into screens. Custom messages are passed to
 * MNotificationManager.showNotification, and tapping a notification sends its extras through
 * handldeNotification, which maps a numeric pushType to an activity and an int "type" extra.
 * Notification payloads carry a JSON object whose "extra" field is itself a JSON string, so each
 * handler decodes twice before reading pushType and data. While the shared curStatus is 1, ride
 * entry and exit notifications open the ride screen as soon as they arrive and are removed from
 * the tray. Failed results reported to onAliasOperatorResult are retried once per sequence,
 * tracked in retriedSequences.
 */
package org.velsatia.eticket.receiver

import org.velsatia.eticket.R
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.mvvm.view.activity.MainActivity
import org.velsatia.eticket.mvvm.view.activity.MyJourneyDetailActivity
import org.velsatia.eticket.mvvm.view.activity.RideSuccessPushActivity
import org.velsatia.eticket.mvvm.view.activity.ScanFaceRideActivity
import org.velsatia.eticket.mvvm.view.activity.TravelActivity
import org.velsatia.eticket.mvvm.view.activity.WebActivity
import org.velsatia.eticket.utilities.JsonUtil

class PushMessageReceiver : JPushMessageReceiver() {


    companion object {
        /**
         * Types 1 to 3 are private; the rest are public so other code can compare against them.
         * Value 6 is not defined, and any unmatched type falls through to MainActivity with its
         * type unchanged.
         */
        private const val PUSH_TYPE_ENTRY_STATION = 1 //进站
        private const val PUSH_TYPE_OUT_STATION = 2 //出站
        private const val PUSH_TYPE_OUT_JOURNEY = 3 //出行记录详情
        const val PUSH_TYPE_CLOSE_FACE = 4
        const val PUSH_TYPE_Open_FACE = 5
        const val PUSH_TYPE_OPEN_HOME = 7
        const val PUSH_TYPE_OPEN_TRAVEL = 8
        const val PUSH_TYPE_OPEN_QR_CODE = 9
        const val PUSH_TYPE_OPEN_MEMBER = 10
        const val PUSH_TYPE_OPEN_ME= 11
        const val PUSH_TYPE_OPEN_URL= 12
        const val PUSH_TYPE_OPEN_MALL= 13
        /**
         * Sequence numbers passed to setAlias and setTags; onAliasOperatorResult uses them to
         * decide what to resend.
         */
        const val PUSH_SEQUENCE_SET_ALIAS = 0
        const val PUSH_SEQUENCE_SET_TAGS = 1
        /**
         * Shared mutable flag read by onNotifyMessageArrived; only the value 1 enables opening the
         * ride screen on arrival.
         */
        var curStatus: Int = 0

        /**
         * Sequences that have already been retried once. An entry is removed on success or after
         * its retry fails, so a later failure of the same sequence gets one fresh retry.
         */
        private val retriedSequences = HashSet<Int>()

        /**
         * Builds and starts an activity from a notification's extra map. Without a pushType it
         * just opens MainActivity. Otherwise the optional "data" JSON string is decoded into a map
         * and attached, and pushType picks the target class and the "type" extra. A non-numeric
         * pushType makes toInt throw, and that is not caught here.
         */
        fun handldeNotification(
            context: Context,
            extra: Map<String, String>?
        ) {
            logI("extra = $extra", "PushMessageReceiver")
            val pushType: Int
            var data: Map<String, String>? = null
            if (extra?.get("pushType").isNullOrEmpty()) {
                //没有推送类型时打开首页
                val intent = Intent(context, MainActivity::class.java)
                // Starting an activity from a non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                return
            }
            // pushType is known to be non-empty here, so only toInt can fail.
            pushType = extra!!["pushType"]!!.toInt()
            if (!extra["data"].isNullOrEmpty()) {
                try {
                    // A malformed data string is logged and ignored; data stays null and the
                    // intent is sent without it.
                    data = JsonUtil.instance.gson()
                        .fromJson(extra["data"], object : TypeToken<Map<String, String>>() {}.type)
                } catch (e: Exception) {
                    logI("解析错误", "PushMessageReceiver")
                }
            }

            // Default target for types not handled below, including PUSH_TYPE_Open_FACE (5).
            var c: Class<*> = MainActivity::class.java
            var type = pushType
            when (pushType) {
                PUSH_TYPE_ENTRY_STATION, PUSH_TYPE_OUT_STATION -> {
                    c = RideSuccessPushActivity::class.java
                }
                PUSH_TYPE_OUT_JOURNEY -> {
                    c = MyJourneyDetailActivity::class.java
                }
                PUSH_TYPE_CLOSE_FACE -> {

                    c = ScanFaceRideActivity::class.java
                }
                //type 为推送类型减去 PUSH_TYPE_OPEN_HOME
                PUSH_TYPE_OPEN_HOME, PUSH_TYPE_OPEN_QR_CODE, PUSH_TYPE_OPEN_MEMBER, PUSH_TYPE_OPEN_ME -> {
                    c = MainActivity::class.java
                    // For example, home 7 gives type 0, QR code 9 gives 2, member 10 gives 3, and
                    // me 11 gives 4.
                    type = pushType - PUSH_TYPE_OPEN_HOME
                }
                PUSH_TYPE_OPEN_URL -> {
                    c = WebActivity::class.java
                }
                PUSH_TYPE_OPEN_MALL -> {
                    c = MainActivity::class.java
                    // Mall reuses MainActivity with type 1, which cannot collide with the 0, 2, 3
                    // or 4 produced by the branch above.
                    type = 1
                }
                PUSH_TYPE_OPEN_TRAVEL -> {
                    c = TravelActivity::class.java
                }
            }
            logI("data = $data", "PushMessageReceiver")
            val intent = Intent(context, c)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            data?.let {
                // The target activity reads the map back from the "data" extra; the extra is
                // omitted when data is absent or unparseable.
                intent.putExtra("data", it as Serializable)
            }
            // For most branches this is the raw pushType; only home, QR code, member, me and mall
            // rewrite it.
            intent.putExtra("type", type)
            context.startActivity(intent)
        }

    }

    /**
     * 接收到推送下来的自定义消息
     */
    override fun onMessage(context: Context, customMessage: CustomMessage) {
        logI("[onMessage] 收到自定义消息 $customMessage", "jpush")
        // A null extra string yields a null map, which is forwarded as it is.
        val extra = customMessage.extra?.let {
            Gson().fromJson<MutableMap<String, String>>(it, object : TypeToken<MutableMap<String, String>>() {}.type)
        }
        // A null title or message becomes an empty string; the channel id comes from resources.
        MNotificationManager.showNotification(context, context.getString(R.string.notification_channel_push_id),
            customMessage.title ?: "", customMessage.message ?: "", extra)
    }

    override fun onMultiActionClicked(context: Context, intent: Intent) {
        logI("[onMultiActionClicked] 用户点击了通知栏按钮", "jpush")
        val nActionExtra = intent.extras!!.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA")
        if (nActionExtra == null) {
            logI("ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null", "jpush")
            return
        }
        // Only logs which action button was pressed; no navigation happens here.
        when (nActionExtra) {
            "my_extra1" -> logI("[onMultiActionClicked] 用户点击通知栏按钮一", "jpush")
            "my_extra2" -> logI("[onMultiActionClicked] 用户点击通知栏按钮二", "jpush")
            "my_extra3" -> logI("[onMultiActionClicked] 用户点击通知栏按钮三", "jpush")
            else -> logI("[onMultiActionClicked] 用户点击通知栏按钮未定义", "jpush")
        }
    }

    /**
     * 接收到推送下来的通知
     */
    override fun onNotifyMessageArrived(context: Context, message: NotificationMessage) {

        logI("[onNotifyMessageArrived] $message", "jpush")
        try {
            // In any other status, arriving notifications are left for the user to tap.
            if (curStatus == 1) {
                // notificationExtras is a JSON object whose "extra" value is another JSON string,
                // hence two decodes.
                val map = Gson().fromJson<Map<String, String>>(
                    message.notificationExtras,
                    object : TypeToken<Map<String, String>>() {}.type
                )
                val extra = Gson().fromJson<Map<String, String>>(
                    map["extra"],
                    object : TypeToken<Map<String, String>>() {}.type
                )
                // A missing key or a bad number throws and is caught below, which leaves the
                // notification in place.
                val pushType = extra!!["pushType"]!!.toInt()
                if (pushType == PUSH_TYPE_ENTRY_STATION || pushType == PUSH_TYPE_OUT_STATION) {
                    //curStatus 为 1 时，出入站推送直接打开 RideSuccessPushActivity
                    var data: Map<String, String>? = null
                    if (!extra["data"].isNullOrEmpty()) {
                        try {
                            data = JsonUtil.instance.gson()
                                .fromJson(extra["data"], object : TypeToken<Map<String, String>>() {}.type)
                        } catch (e: Exception) {
                            logI("解析错误", "PushMessageReceiver")
                        }
                    }
                    // Mirrors the ride branch of handldeNotification, with the raw pushType as the
                    // type extra.
                    val intent = Intent(context, RideSuccessPushActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    data?.let {
                        intent.putExtra("data", it as Serializable)
                    }
                    intent.putExtra("type", pushType)
                    context.startActivity(intent)
                    //取消通知栏中的这条通知
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                    if (notificationManager is NotificationManager) {
                        val notifyManager = notificationManager as NotificationManager
                        // The screen is already open, so the matching tray entry is removed by its
                        // notificationId.
                        notifyManager.cancel(message.notificationId)
                    }
                }
            }
        } catch (e: Exception) {
            logI("[onNotifyMessageArrived] error $e", "jpush")
        }
    }

    /**
     * 用户点击了推送到通知栏上的消息
     */
    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {
        logI("[onNotifyMessageOpened] 通知被点击 $message", "jpush")
        // Same two-step decode as onNotifyMessageArrived, with no surrounding try; routing is left
        // to handldeNotification.
        val map = Gson().fromJson<Map<String, String>>(
            message.notificationExtras,
            object : TypeToken<Map<String, String>>() {}.type
        )
        val extra = Gson().fromJson<Map<String, String>>(
            map["extra"],
            object : TypeToken<Map<String, String>>() {}.type
        )
        handldeNotification(context, extra)

    }

    override fun onNotifyMessageDismiss(context: Context?, notificationMessage: NotificationMessage?) {
        logI("[onNotifyMessageDismiss] ${notificationMessage!!}", "jpush")
    }

    override fun onRegister(context: Context?, s: String?) {
        logI("[onRegister] ${s!!}", "jpush")
    }

    override fun onConnected(context: Context?, connected: Boolean) {
        logI("[onConnected] $connected", "jpush")
        if (connected) {
            val tagSet = HashSet<String>()
            tagSet.add("zz_metro_production")
            // The literal 1 equals PUSH_SEQUENCE_SET_TAGS. The tag is reapplied on every
            // successful connect.
            JPushInterface.setTags(context, 1, tagSet)
        }
    }

    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage?) {
        logI("[onCommandResult] ${cmdMessage!!}", "jpush")
    }

    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        logI("[onTagOperatorResult] + $jPushMessage", "jpush")
    }

    override fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        logI("[onCheckTagOperatorResult] + $jPushMessage", "jpush")
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        logI("[onAliasOperatorResult] + $jPushMessage", "jpush")
        jPushMessage?.let {
            // An errorCode of 0 means the operation succeeded. Any other code retries it once with
            // the same sequence; a failed retry is not attempted again.
            if (it.errorCode == 0) {
                retriedSequences.remove(it.sequence)
                return
            }
            // add returns false when the sequence was already retried. Example: alias sequence 0
            // fails, is added and resent; if the resend also fails, add returns false, the entry
            // is removed and nothing more is sent.
            if (!retriedSequences.add(it.sequence)) {
                retriedSequences.remove(it.sequence)
                return
            }
            when (it.sequence) {
                PUSH_SEQUENCE_SET_ALIAS -> {
                    // With no logged-in user nothing is resent, yet the sequence stays marked as
                    // retried.
                    UserManager.instance.user?.let { user ->
                        JPushInterface.setAlias(context, it.sequence, user.userId)
                    }
                }
                PUSH_SEQUENCE_SET_TAGS -> {
                    // Tags for the retry come from the failed result itself; an empty or null set
                    // is not resent.
                    if (it.tags.isNullOrEmpty()) return
                    JPushInterface.setTags(context, it.sequence, it.tags)
                }
                else -> {}
            }
        }
    }

    override fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        logI("[onMobileNumberOperatorResult] + $jPushMessage", "jpush")
    }
}
