/*
 * Full-screen launch ad that counts down and then moves to MainActivity. The ad comes from AdArgs
 * in the launch intent; its duration sets the countdown and its local image is loaded into the
 * view. An Rx timer updates the skip label each second and opens MainActivity when it completes.
 * Tapping the skip label goes there at once, and tapping the image may open a web page instead. On
 * destroy, the stay time and view time are reported and the timer is disposed.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_ad.*
import org.velsatia.eticket.R
import org.velsatia.eticket.args.AdArgs
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.extentions.getCurrentTime
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.startActivityFinish
import org.velsatia.eticket.image.MyAppGlideModule
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel
import org.velsatia.eticket.service.ViewTimesService

class AdActivity : FullScreenActivity<BaseViewModel>() {

    private lateinit var mArgs: AdArgs

    private var mStartTime = 0L

    private var subscribe: Disposable? = null
    /**
     * Countdown length in seconds; the 3 is replaced by the ad's duration in onCreate.
     */
    private var mCodeMaxLimit = 3

    /**
     * mArgs is lateinit, so this must run before onCreate reads the ad; the start time taken here
     * is the base of the reported view time.
     */
    override fun getBundleData() {
        mStartTime = getCurrentTime()
        mArgs = AdArgs.deserializeFrom(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCodeMaxLimit = mArgs.ad.duration

        tv_skip.text = getString(R.string.skip_time, mCodeMaxLimit)
        // The ad image must already be stored locally; a null localPath throws here.
        MyAppGlideModule.loadAd(this, mArgs.ad.localPath!!, iv_ad)

        iv_ad.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                uploadClickEvent("启动页_${mArgs.ad.id}_click", "start_ad_click")

                // Type 0 needs a non-empty URL, type 1 opens regardless, and any other type
                // ignores the click; launchWithFinish closes the ad.
                if (((mArgs.ad.detailType == 0 && !TextUtils.isEmpty(mArgs.ad.url)) || mArgs.ad.detailType == 1)) {

                    WebArgs(mArgs.ad.url, 0, mArgs.ad.name?: "", mArgs.ad.cover, mArgs.ad.desc?: "", mArgs.ad.id, true, "ad", true, mArgs.ad.detailType, false, false, null, null, 1).launchWithFinish(this@AdActivity)

                }
            }
        })
        startTimer()
    }

    override fun providerLayoutId(): Int = R.layout.activity_ad

    override fun initWidget() {
        tv_skip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goNextActivity()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        uploadPageStayEvent("${mArgs.ad.id}", System.currentTimeMillis() - mPageStartTime, "启动页_${mArgs.ad.id}_click", "start_ad")

        ViewTimesService.startStatisticsService(this, mArgs.ad.id, "ad", (getCurrentTime() - mStartTime).toInt())
        subscribe?.run {
            if (!isDisposed()) {
                dispose()
            }

            subscribe = null
        }
    }

    private fun goNextActivity() {
        startActivityFinish(MainActivity::class.java)
    }


    private fun startTimer() {
        // Emits 0 through mCodeMaxLimit, the first at once and then one per second; with 3 the
        // label reads 3, 2, 1, 0 and completion follows the last tick.
        subscribe = Observable.intervalRange(0L, mCodeMaxLimit + 1L, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(count: Long) {
                    logI("广告秒数:${count}", "ad")
                    tv_skip.text = getString(R.string.skip_time, mCodeMaxLimit - count)

                }
            }, object : Consumer<Throwable> {
                // Errors are swallowed, so a failed timer leaves the user to tap skip.
                override fun accept(t: Throwable) {

                }

            }, object : Action {
                override fun run() {
                    subscribe?.dispose()
                    goNextActivity()
                }
            })
    }

    // Back is ignored while the ad is shown
    override fun onBackPressed() {

    }
}
