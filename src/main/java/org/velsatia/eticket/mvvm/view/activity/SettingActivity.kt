/*
 * Drives the settings screen: it wires clicks on rows and the logout button to analytics calls,
 * navigation and view-model actions, and reacts to three view-model streams. The cache-size stream
 * fills the cache row, the version stream chooses whether and how to offer an update dialog, and
 * the download-progress stream feeds a notification. A confirm dialog guards logout, which posts a
 * refresh signal on the event bus, clears the user and closes the screen. The notification manager
 * is fetched only when an update dialog is shown, so progress notifications depend on that step
 * having run.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_setting.*
import org.velsatia.eticket.R
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.LoginArgs
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.startActivity
import org.velsatia.eticket.liveeventbus.LiveEventBus
import org.velsatia.eticket.mvvm.viewmodel.SettingViewModel
import org.velsatia.eticket.widget.UpdateDialog

class SettingActivity : BaseActivity<SettingViewModel>() {

    /**
     * Holds a WebView made only to clear the WebView cache; it is replaced on each clean and
     * destroyed in onDestroy.
     */
    private var mWebView: WebView? = null
    override fun providerToolbar(): Toolbar? {
        return top_toolbar
    }

    override fun providerLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun providerTitle(): Int {
        return R.string.setting
    }

    override fun setHomeAsUpEnabled(): Boolean {
        return true
    }

    override fun providerViewModel(): Class<SettingViewModel> = SettingViewModel::class.java

    override fun initWidget() {
        item_version_update.rightText = "V2.2.8"
        // The size comes back through cacheSize, which subscribeUi observes and writes into the
        // cache row.
        mViewModel?.getCacheSize()

        // One listener serves every clickable item; the when matches the clicked view by identity
        // against the synthetic view references.
        val listener = View.OnClickListener {
            when (it) {
                btn_logout -> {
                    uploadClickEvent("退出登录_click", "mine_log_out")
                    sendStatistics("mine_log_out")
                    mExitDialog.show()
                }
                item_cache -> {
                    uploadClickEvent("清除缓存_click", "clear_cache")
                    sendStatistics("me_setting_cache")
                    cleanCache()
                }
                item_about_us -> {
                    uploadClickEvent("关于我们_click", "mine_about_us")
                    sendStatistics("me_setting_aboutus")
                    startActivity<AboutUsActivity>()
                }
                item_protocol_user -> {
                    startActivity<UserProtocolActivity>()
                }
                item_protocol_privacy -> {
                    startActivity<ProtocolPrivacyActivity>()
                }
                item_version_update -> {
                    uploadClickEvent("版本号_click", "mine_version")
                    sendStatistics("me_setting_version")
                    mViewModel?.checkAppVersion()
                }
                item_account -> {
                    uploadClickEvent("账户管理_click", "account_management")
                    sendStatistics("account_management")
                    // Logged-in users go to account management; anyone else is sent to login with
                    // LoginArgs(false).
                    val isLoggedIn = UserManager.getInstance().hasLogin()
                    if (isLoggedIn) {
                        startActivity<AccountManagerActivity>()
                    }
                    if (!isLoggedIn) {
                        LoginArgs(false).launch(this)
                    }
                }
            }
        }
        setOnClickListener(
            btn_logout, item_cache, item_protocol_user,
            item_protocol_privacy, item_about_us, item_version_update,
            item_account,
            listener = listener
        )
        // The logout button is shown only while a user is logged in.
        btn_logout.visibility = if (!UserManager.getInstance().hasLogin()) View.GONE else View.VISIBLE
    }


    /**
     * Destroys any earlier WebView so at most one is held, then clears the cache with a fresh
     * WebView on the application context, including disk files since the argument is true. The row
     * shows 0M at once, before the view model's own clean runs.
     */
    private fun cleanCache() {
        mWebView?.destroy()
        mWebView = WebView(EApplication.getInstance())
        mWebView?.clearCache(true)
        item_cache.rightText = "0M"
        mViewModel?.cleanCache()
    }

    /**
     * Releases the cleaning WebView, if one was made, when the screen goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mWebView != null) {
            mWebView?.destroy()
            mWebView = null
        }
    }

    /**
     * Built lazily on the first logout tap; confirming calls logOut, cancelling only closes it,
     * and back or an outside touch also dismisses it.
     */
    private val mExitDialog: Dialog by lazy {
        createNormalDialog(this, -1,
            message = R.string.exit_login_out,
            positiveText = R.string.confirm,
            positiveListener = DialogInterface.OnClickListener { _, _ ->
                logOut()
            },
            negativeText = R.string.cancel,
            negativeListener = DialogInterface.OnClickListener { _, _ -> },
            isCancelable = true,
            isCanceledOnTouchOutside = true
        )
    }

    private fun logOut() {
        // The refresh signal is posted before the user is cleared, then the screen closes.
        LiveEventBus.get().with("shouldRefresh")
            .postValue(true)
        UserManager.getInstance().logOut()
        finish()
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.apply {
            cacheSize.observe(this@SettingActivity, Observer {
                item_cache.rightText = it
            })
            downloadProgress.observe(this@SettingActivity, Observer { progress ->
                showDownloadProgress(progress)
            })
            mAppVersion.observe(this@SettingActivity, Observer {
                // A null version result is ignored.
                it ?: return@Observer
                val isGray = it.isGray
                val appVersion = it.appVersion
                val grayVersion = it.grayVersion
                // Branches are checked in order. Example: isGray true with appVersion renewal,
                // force and forceVersion 230 gives a forced dialog from appVersion; if
                // forceVersion is 220 but grayVersion is renewal with version 229, a non-forced
                // dialog from grayVersion; otherwise an appVersion renewal with version 230 shows
                // a dialog that is forced only when its force flag is set and forceVersion exceeds
                // 228.
                if (isGray
                    && appVersion != null && appVersion.isRenewal && appVersion.isForce && appVersion.forceVersion > 228
                ) {
                    showUpdateDialog(
                        appVersion.info,
                        appVersion.packageUrl,
                        appVersion.name,
                        true
                    )
                } else if (isGray && grayVersion != null && grayVersion.isRenewal && grayVersion.version > 228) {
                    showUpdateDialog(
                        grayVersion.info,
                        grayVersion.packageUrl,
                        grayVersion.name,
                        false
                    )
                } else if (appVersion != null && appVersion.isRenewal && appVersion.version > 228) {
                    val isForceUpdate =
                        appVersion.isForce && appVersion.forceVersion > 228
                    showUpdateDialog(
                        appVersion.info,
                        appVersion.packageUrl,
                        appVersion.name,
                        isForceUpdate
                    )
                } else {
                    // Any other case, including a null appVersion, shows a toast.
                    toastResId.value = R.string.current_latest
                }
            })
        }
    }

    /**
     * Set on every showUpdateDialog call; the click lambdas read this property when clicked, so
     * they act on the newest dialog.
     */
    private lateinit var mUpdateDialog: Dialog

    private fun showUpdateDialog(
        content: String,
        downloadUrl: String,
        versionName: String,
        isForceUpdate: Boolean
    ) {
        if (isForceUpdate) {
            // A forced update stores 0 as the check-update time through SpHelper.
            SpHelper.getInstance().saveCheckUpdateTime(0)
        }
        // A dialog still showing is dismissed before it is replaced, so dialogs do not stack.
        if (this::mUpdateDialog.isInitialized) {
            mUpdateDialog.apply {
                if (isShowing) {
                    dismiss()
                }
            }
        }
        // Fetches the notification manager here so showDownloadProgress has one once a download
        // starts.
        initNotificationManager()
        mUpdateDialog =
            UpdateDialog(this)
                .setTitleText(versionName)
                .setContentText(content)
                .setCancelListener(if (isForceUpdate) null else View.OnClickListener {
                    mUpdateDialog.dismiss()
                })
                .setEnsureListener(View.OnClickListener {
                    // In a forced update the dialog stays open after the download starts.
                    if (!isForceUpdate) {
                        mUpdateDialog.dismiss()
                    }
                    mViewModel?.downloadUpdate(downloadUrl, versionName)
                })
        mUpdateDialog.show()
    }

    /**
     * Both are filled lazily and kept for the activity's life; the builder is reused for every
     * progress update.
     */
    var manager: NotificationManager? = null
    var builder: NotificationCompat.Builder? = null
    private fun initNotificationManager() {
        if (manager == null) {
            manager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
    }

    private fun showDownloadProgress(progress: Pair<Long, Long>) {
        // When the pair's first and second are equal the notification with id 10 is cancelled.
        // Because manager is nullable, nothing is posted or cancelled if initNotificationManager
        // has not run.
        if (progress.first == progress.second) {
            manager?.cancel(10)
        } else {
            if (builder == null) {
                val builder =
                    NotificationCompat.Builder(
                        this,
                        "org.velsatia.eticket" + getString(R.string.notification_channel_download_id)
                    )
                builder.setSmallIcon(R.mipmap.ic_launcher)
                builder.setContentTitle(getString(R.string.notification_channel_download_title))
                this.builder = builder
            }
            val max = progress.second
            val current = progress.first
            builder!!.setProgress(100, ((max / current.toDouble() * 100).toInt()), false)
            // Notifying with the same id 10 each time replaces the one notification rather than
            // adding new ones.
            manager?.notify(10, builder!!.build())
        }
    }

    /**
     * Opens a WebArgs screen at the fixed base address plus the given path, titled with titleRes.
     */
    private fun jumpToProtocol(path: String, titleRes: Int) {
        WebArgs(
            "https://app.operator.example/op/" + path,
            titleRes
        ).launch(this)
    }

}
