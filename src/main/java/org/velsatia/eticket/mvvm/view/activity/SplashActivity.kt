/*
 * Routes the app's first screen: it checks whether the welcome pages were viewed, then either
 * opens WelcomeActivity or asks the view model for an ad decision. When that decision arrives
 * through goAdView, it waits one second, requests storage and phone-state permissions, and only
 * after they are granted opens the ad screen or MainActivity. A refused request shows one of two
 * dialogs, which retry, send the user to system settings, or close the app.
 * mShouldRequestPermission links the settings dialog to onResume, and onDestroy disposes the Rx
 * subscriptions.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import io.reactivex.Observable as ab
import io.reactivex.disposables.Disposable as c_2
import java.util.concurrent.TimeUnit
import org.velsatia.eticket.R
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.args.AdArgs
import org.velsatia.eticket.data.Ads
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.startActivityFinish
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.mvvm.viewmodel.SplashViewModel

class SplashActivity: FullScreenActivity<SplashViewModel>() {

    /**
     * Holds the permission request subscription; each call to requestMPermissions replaces it, and
     * onDestroy disposes it.
     */
    private var disposable: c_2? = null

    /**
     * Shown when the user refused but may still be asked; the positive button runs the request
     * again and the negative button closes the splash.
     */
    private val mPermissionNoticeDialog: Dialog by lazy {
        createNormalDialog(this, R.string.permissions_dialog_title,
                R.string.permissions_dialog_content,
                R.string.give_permissions,
                DialogInterface.OnClickListener { _, _ ->
                    requestMPermissions()
                },
                R.string.exit,
                DialogInterface.OnClickListener { _, _ ->
                    finish()
                }, false, false)
    }

    /**
     * Shown when the system will no longer show the prompt; the positive button opens settings and
     * arms mShouldRequestPermission so onResume asks again when the user comes back.
     */
    private val mPermissionSettingDialog: Dialog by lazy {
        createNormalDialog(this, R.string.permissions_dialog_title,
                R.string.permissions_dialog_content_setting,
                R.string.give_permissions,
                DialogInterface.OnClickListener { p0, _ ->
                    p0.dismiss()
                    mShouldRequestPermission = true
                    goPermissionSetting()
                },
                R.string.exit,
                DialogInterface.OnClickListener { _, _ ->
                    finish()
                }, false, false)
    }

    /**
     * Set only by the settings dialog and cleared before each new request, so one return from
     * settings triggers one request.
     */
    private var mShouldRequestPermission = false

    override fun providerLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun providerViewModel(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Welcome pages first when they were not viewed for this version; else the ad check.
        subscribe = SpHelper.instance.isWelcomeImageViewed().subscribe { viewed ->
            if (viewed) mViewModel?.getAd() else mViewModel?.goWelCome?.setValue(true)
        }
    }

    @SuppressLint("CheckResult")
    fun requestMPermissions() {
        disposable =  com.tbruyelle.rxpermissions2.RxPermissions(this)
                .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe({
                    if (it.granted) {
                        goWhichActivity()
                    } else if (it.shouldShowRequestPermissionRationale) {
                        mPermissionNoticeDialog.show()
                    } else {
                        mPermissionSettingDialog.show()
                    }
                }, {

                }, {

                })
    }

    private fun goWhichActivity() {
        // The ad opens only when the decision is true and carries an Ads object: (true, ads)
        // launches AdArgs, while (true, null), (false, ads) or no decision yet go to MainActivity.
        val showAd = mShouldGoAd?.run {
            first && second != null
        } ?: false
        if (showAd) {
            AdArgs(mShouldGoAd!!.second!!).launch(this@SplashActivity)
            finish()
            // Passing 0 for both animations removes the transition between the splash and the ad
            // screen.
            overridePendingTransition(0, 0)
        } else {
            startActivityFinish(MainActivity::class.java)
        }
    }

    override fun onResume() {
        super.onResume()
        if (mShouldRequestPermission) {
            mShouldRequestPermission = false
            requestMPermissions()
        }
    }

    private var timeDisposable: c_2? = null

    private fun showTimer() {
        // Waits one second after the ad decision before the permission prompt, so the splash
        // layout is on screen for that second.
        timeDisposable = ab.just(1).delay(1, TimeUnit.SECONDS)
                .transformThread()
                .subscribe({
                    // The flag stays clear here, so the next onResume does not ask for the
                    // permissions again.
                    mShouldRequestPermission = false
                    requestMPermissions()
                }, {

                })
    }

    private var mShouldGoAd: Pair<Boolean, Ads?>? = null

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.apply {
            //这里使用广告是否显示来判断是否进入广告页
            goAdView.observe(this@SplashActivity, Observer {
                // Stored before the timer starts, so goWhichActivity can read it once permissions
                // are granted.
                mShouldGoAd = it
                showTimer()
            })

            goWelCome.observe(this@SplashActivity, Observer {
                startActivity(Intent(this@SplashActivity, WelcomeActivity::class.java))
                finish()
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timeDisposable?.run {
            if (!isDisposed) {
                dispose()
            }
        }

        disposable?.dispose()

        subscribe?.run {
            if (!isDisposed) dispose()
            subscribe = null
        }
    }

    private var subscribe: c_2? = null

    override fun isSetFullScreen(): Boolean {
        return true
    }
}
