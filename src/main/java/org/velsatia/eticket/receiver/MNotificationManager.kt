/*
 * Turns push messages into system notifications whose tap opens a screen chosen by the numeric
 * "pushType" extra. The public showNotification logs and passes to getDetailData, which advances
 * the shared mRequestId counter and then shows a plain notification, builds a tap intent at once,
 * or lets handleMsg parse the "data" JSON through an RxJava Observable before createIntent and
 * getClassByType pick the target activities. Entry and exit pushes that arrive while the QR-code
 * page is showing are posted to LiveEventBus instead of shown. The two channel helpers create the
 * Android O channels that channelId names.
 */
package org.velsatia.eticket.receiver

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import org.velsatia.eticket.R
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.liveeventbus.LiveEventBus
import org.velsatia.eticket.mvvm.view.activity.BaseActivity
import org.velsatia.eticket.mvvm.view.activity.MainActivity
import org.velsatia.eticket.mvvm.view.activity.MyJourneyDetailActivity
import org.velsatia.eticket.mvvm.view.activity.RideSuccessPushActivity
import org.velsatia.eticket.mvvm.view.activity.ScanFaceRideActivity
import org.velsatia.eticket.mvvm.view.activity.TravelActivity
import org.velsatia.eticket.mvvm.view.activity.WebActivity
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel
import org.velsatia.eticket.utilities.JsonUtil
import java.io.Serializable

class MNotificationManager {
    companion object {

        /**
         * Shared counter used as notification id and PendingIntent request code; getDetailData
         * increments it for every push, and showNotification resets it to 1 whenever it is handed
         * an id below 1.
         */
        var mRequestId = 1

        const val PUSH_TYPE_Open_FACE = 5//打开扫脸乘车页面
        const val PUSH_TYPE_CLOSE_FACE = 4//关闭扫脸乘车页面
        /**
         * The home group (7, 9, 10, 11) becomes a MainActivity tab index by subtracting OPEN_HOME
         * in handleMsg: 7→0, 9→2, 10→3, 11→4; OPEN_TRAVEL (8) is routed on its own.
         */
        const val PUSH_TYPE_OPEN_HOME = 7//打开app 首页
        const val PUSH_TYPE_OPEN_TRAVEL = 8//打开app 我的行程页
        const val PUSH_TYPE_OPEN_QR_CODE = 9//打开乘车码页面
        const val PUSH_TYPE_OPEN_MEMBER = 10//打开会员页面
        const val PUSH_TYPE_OPEN_ME = 11//打开我的页面
        private const val PUSH_TYPE_OPEN_URL = 12//h5的链接

        /**
         * Entry and exit are the only types that can skip the notification and go to the QR-code
         * page through LiveEventBus.
         */
        private const val PUSH_TYPE_ENTRY_STATION = 1//入站
        private const val PUSH_TYPE_OUT_STATION = 2//出站
        private const val PUSH_TYPE_OUT_JOURNEY = 3//行程结束，打开行程详情

        @TargetApi(Build.VERSION_CODES.O)
        fun createNotificationChannel(context: Context, channelId: String, channelName: String, des: String, importance: Int) {
            val channel = NotificationChannel(channelId, channelName, importance)
            // Entries alternate wait and vibrate durations in milliseconds, so this starts with a
            // 100 ms pause and then vibrates for 200 ms.
            channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            channel.enableVibration(true)
            channel.enableLights(true) //设置提示灯
            channel.lightColor = Color.RED //设置提示灯颜色
            channel.description = des
            // 锁屏上完整显示通知
            channel.lockscreenVisibility = 1

            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }


        /**
         * Entry point for an incoming push; a null extra map, or one whose pushType is missing or
         * empty, ends in a plain notification that opens MainActivity.
         */
        fun showNotification(context: Context, channelId: String, title: String, msg: String, extra: MutableMap<String, String>?) {
            "推送信息: title:$title   msg:$msg   $extra".logI("push")
            getDetailData(context, channelId, title, msg, extra)
        }

        private fun getDetailData(context: Context, channelId: String, title: String, msg: String, extra: MutableMap<String, String>?) {
            // The counter is used as both the PendingIntent request code and the notification id,
            // so each push gets its own entry. With FLAG_UPDATE_CURRENT, a shared code would
            // overwrite an earlier notification's extras. requestId keeps this push's value for
            // the data parse, which returns after later pushes may have moved the counter.
            mRequestId += 1
            val requestId = mRequestId
            if (extra != null) {
                "extra = $extra".logI("jpush")
                val pushType = extra.get("pushType")
                "pushType = ${extra.get("pushType")}  content = ${extra.get("content")}".logI("jpush")
                if (pushType.isNullOrEmpty()) {
                    showNormalNotification(context, channelId, title, msg)
                    return
                }
                // toInt throws NumberFormatException for a non-numeric pushType such as "abc", and
                // nothing between here and showNotification catches it.
                val pushTypeInt = pushType.toInt()

                // Close-face needs no data, so createIntent maps it straight to
                // ScanFaceRideActivity on top of MainActivity; mRequestId still equals requestId
                // here because nothing ran in between.
                if (pushTypeInt == PUSH_TYPE_CLOSE_FACE) {
                    //关闭扫脸页面不需要解析数据
                    showNotification(context, channelId, title, msg, createIntent(context, pushTypeInt, mRequestId, null), mRequestId)
                    return
                }

                // Every other type, known or not, goes through handleMsg with this push's own id.
                handleMsg(extra, pushTypeInt, context, channelId, title, msg, requestId)
            } else {
                showNormalNotification(context, channelId, title, msg)
            }
        }

        // 不是所有的消息都需要获取数据，需要进行拆分
        @SuppressLint("CheckResult")
        private fun handleMsg(extra: MutableMap<String, String>, pushTypeInt: Int, context: Context, channelId: String, title: String, msg: String, requestId: Int) {
            when (pushTypeInt) {
                PUSH_TYPE_OPEN_HOME,
                PUSH_TYPE_OPEN_QR_CODE, PUSH_TYPE_OPEN_MEMBER, PUSH_TYPE_OPEN_ME -> {
                    //直接跳转首页对应的子页面
                    "跳转主页面 pushType  = $pushTypeInt".logI("jpush")
                    // Passing true makes createIntent open MainActivity with the tab index as
                    // "type"; for example, pushType 10 gives 10 - 7 = 3.
                    showNotification(context, channelId, title, msg, createIntent(context, pushTypeInt - PUSH_TYPE_OPEN_HOME, mRequestId, null, true), mRequestId)
                }
                // With openHomePageIndex false, createIntent opens TravelActivity alone, without
                // MainActivity beneath it.
                PUSH_TYPE_OPEN_TRAVEL -> {
                    //打开我的行程
                    showNotification(context, channelId, title, msg, createIntent(context, pushTypeInt, mRequestId, null, false), mRequestId)
                }
                else -> {
                    //解析json数据
                    val observable = Observable.create<Map<String, String>> { em ->
                        try {
                            val map = JsonUtil.getInstance().gson().fromJson<Map<String, String>>(extra.get("data")!!, object : TypeToken<Map<String, String>>() {

                            }.type)
                            em.onNext(map)
                            em.onComplete()
                        } catch (e: Exception) {
                            em.onError(e)
                        }
                    }
                    observable.transformThread()
                            .subscribe(
                                    { map ->
                                        "解析过后的推送消息:$map".logI("push")
                                        "当前是否在乘车码界面:${EApplication.getInstance().isQrCodePageShow()}".logI("push")
                                        // For example, pushType 2 while the QR-code page is shown
                                        // posts Pair(2, map) on the "getInStationOrGetOut" key and
                                        // shows no notification; with the page hidden it falls to
                                        // the notification branch.
                                        if ((pushTypeInt == PUSH_TYPE_ENTRY_STATION || pushTypeInt == PUSH_TYPE_OUT_STATION)
                                                && EApplication.getInstance().isQrCodePageShow()) {
                                            LiveEventBus.get()
                                                    .with("getInStationOrGetOut", Pair::class.java)
                                                    .postValue(Pair(pushTypeInt, map))

                                        } else {
                                            // Unknown types reach createIntent's default branch,
                                            // which opens MainActivity without the parsed map.
                                            showNotification(context, channelId, title, msg, createIntent(context, pushTypeInt, requestId, map), requestId)
                                        }
                                    },
                                    { e ->
                                        showNormalNotification(context, channelId, title, msg)
                                        ("解析推送消息错误 exception:" + e.message).logI("push")
                                    })
                }
            }
        }

        /**
         * A tap opens MainActivity with no extras; the current counter value serves as both
         * request code and notification id, so a later push posted under the same value replaces
         * this one.
         */
        internal fun showNormalNotification(context: Context, channelId: String, title: String, msg: String) {
            val intent = PendingIntent.getActivity(context, mRequestId, Intent(context, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            showNotification(context, channelId, title, msg, intent, mRequestId)
        }

        /**
         * An id below 1 resets the shared counter and posts under 1 instead; for example,
         * notificationId 0 gives mRequestId = 1 and rid = 1.
         */
        internal fun showNotification(context: Context, channelId: String, title: String, msg: String, intent: PendingIntent, notificationId: Int) {
            val manager = NotificationManagerCompat.from(context)
            var rid = notificationId
            if (notificationId < 1) {
                mRequestId = 1
                rid = mRequestId
            }
            val notification = NotificationCompat.Builder(context, channelId)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)//点击通知后通知消失
                    .setVisibility(1)
                    .setDefaults(-0x1)
                    .setPriority(2)
                    .setContentIntent(intent)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(msg).setBigContentTitle(title))
                    .build()

            // On API 24 and below, the priority field is also set on the built Notification.
            if (Build.VERSION.SDK_INT <= 24) {
                notification.priority = Notification.PRIORITY_MAX
            }
            // Notifying with an id that is already showing replaces that notification rather than
            // adding a second one.
            manager.notify(rid, notification)

        }

        /**
         * Builds the tap action: the home-tab route when openHomePageIndex is true, else a
         * per-type activity stack, else MainActivity alone; notificationId doubles as the request
         * code.
         */
        private fun createIntent(context: Context, pushType: Int, notificationId: Int, data: Map<String, String>? = null,
                                 openHomePageIndex: Boolean = false): PendingIntent {
            "推送消息MNotificationManager mRequestId:$mRequestId".logI("push")
            val intent: PendingIntent
            if (openHomePageIndex) {
                //打开首页各子页面从首页面跳转
                val i = Intent(context, MainActivity::class.java)
                i.putExtra("type", pushType)
                intent = PendingIntent.getActivities(context, notificationId, arrayOf(i), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            } else {

                when (pushType) {
                    PUSH_TYPE_ENTRY_STATION, PUSH_TYPE_OUT_STATION, PUSH_TYPE_OUT_JOURNEY, PUSH_TYPE_CLOSE_FACE,
                    PUSH_TYPE_OPEN_TRAVEL, PUSH_TYPE_OPEN_URL -> {
                        //打开对应页面，返回时回到首页；我的行程页单独打开
                        val clazz = getClassByType(pushType)
                        val nIntent = Intent(context, clazz)
                        // The parsed map is stored under "data" only when present; close-face
                        // pushes carry none.
                        data?.let { nIntent.putExtra("data", it as Serializable) }
                        nIntent.putExtra("type", pushType)
                        val intents = if (pushType == PUSH_TYPE_OPEN_TRAVEL) {
                            arrayOf(nIntent)
                        } else {
                            arrayOf(Intent(context, MainActivity::class.java), nIntent)
                        }
                        // getActivities starts the array in order, so the last intent is the
                        // visible screen and the earlier ones form its back stack.
                        intent = PendingIntent.getActivities(context, notificationId, intents, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    }
                    else -> {
                        //其他情况打开首页
                        val mainIntent = Intent(context, MainActivity::class.java)
                        // Unlike the home-tab route, this puts no "type" extra on MainActivity.
                        intent = PendingIntent.getActivities(context, notificationId, arrayOf(mainIntent), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    }
                }
            }

            return intent
        }

        /**
         * Entry and exit share RideSuccessPushActivity, and any unlisted type, including the home
         * group, maps to MainActivity.
         */
        fun getClassByType(type: Int): Class<out BaseActivity<out BaseViewModel>> {
            return when (type) {
                PUSH_TYPE_OPEN_TRAVEL -> TravelActivity::class.java
                PUSH_TYPE_OUT_JOURNEY -> MyJourneyDetailActivity::class.java
                PUSH_TYPE_OPEN_URL -> WebActivity::class.java
                PUSH_TYPE_CLOSE_FACE -> ScanFaceRideActivity::class.java
                PUSH_TYPE_ENTRY_STATION, PUSH_TYPE_OUT_STATION -> RideSuccessPushActivity::class.java
                else -> MainActivity::class.java
            }
        }


        /**
         * Cancels every notification this app has posted, not only those from this class, using
         * the application instance as context.
         */
        fun clearAllNotification() {
            NotificationManagerCompat.from(EApplication.getInstance()).cancelAll()
        }

        /**
         * Creates a default-importance channel with light, vibration and sound all turned off;
         * like the other channel helper, it needs API 26 or higher.
         */
        @TargetApi(Build.VERSION_CODES.O)
        fun createNoSoundChannel(context: Context, channelId: String, channelName: String) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.setSound(null, null)
            manager.createNotificationChannel(channel)
        }


    }
}
