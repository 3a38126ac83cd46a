package org.velsatia.eticket.app

import android.app.NotificationManager
import android.os.Build
import org.velsatia.eticket.R
import org.velsatia.eticket.receiver.MNotificationManager
import org.velsatia.eticket.receiver.PushMessageReceiver
import android.app.Application
import cn.jpush.android.api.JPushInterface
import com.umeng.commonsdk.UMConfigure
import org.velsatia.eticket.BuildConfig

/**
 * The app's Application: the instance the code reaches from everywhere, the flags of the ride-QR page,
 * and the start of the SDKs (Umeng analytics, JPush) and of the notification channels (push, update download).
 */
class EApplication : Application() {

    /** Set when the app was opened from a ride notification, so the QR page refreshes its code at once. */
    private var mOpenQrCodePageFromNotification = false

    /** Whether the ride-QR page is the one on screen (entry/exit pushes then go to that page). */
    private var mQrCodePageShow = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        UMConfigure.init(this, null, BuildConfig.FLAVOR, UMConfigure.DEVICE_TYPE_PHONE, null)
        JPushInterface.init(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MNotificationManager.createNotificationChannel(this, getString(R.string.notification_channel_push_id),
                getString(R.string.notification_channel_push_name), getString(R.string.notification_channel_push_name),
                NotificationManager.IMPORTANCE_HIGH)
            MNotificationManager.createNoSoundChannel(this, "org.velsatia.eticket" + getString(R.string.notification_channel_download_id),
                getString(R.string.notification_channel_download_title))
        }
    }

    fun isOpenQrCodePageFromNotification(): Boolean = mOpenQrCodePageFromNotification

    fun setOpenQrCodePageFromNotification(open: Boolean) {
        mOpenQrCodePageFromNotification = open
    }

    fun isQrCodePageShow(): Boolean = mQrCodePageShow

    fun setQrCodePageShow(show: Boolean) {
        mQrCodePageShow = show
        PushMessageReceiver.curStatus = if (show) 1 else 0
    }

    companion object {
        @get:JvmName("instance")
        lateinit var instance: EApplication
            private set

        @JvmStatic
        fun getInstance(): EApplication = instance
    }
}
