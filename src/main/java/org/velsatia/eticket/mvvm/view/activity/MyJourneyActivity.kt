/*
 * Shows a paged list of Journey items through an Epoxy controller and supplies the refresh,
 * load-more and empty-view hooks that BaseListActivity calls. The view model's mJourneys LiveData
 * feeds setDatas. Its showArrearsView LiveData shows or hides the tv_owe_notify banner, and
 * tapping that banner opens the arrears page through the helper. Tapping a journey whose payStatus
 * is not 99 opens MyJourneyDetailActivity for a result, and that result reloads the first page.
 * Pull-to-refresh, and a result for request code 203, also recheck arrears state before reloading.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.OnModelClickListener
import com.airbnb.epoxy.TypedEpoxyController
import java.io.Serializable
import org.velsatia.eticket.R
import org.velsatia.eticket.data.Journey
import org.velsatia.eticket.dragonpay.DragonPayHelper
import org.velsatia.eticket.epoxymodel.JourneyModel
import org.velsatia.eticket.epoxymodel.JourneyModel_
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.startActivityWithBundleForResult
import org.velsatia.eticket.mvvm.viewmodel.MyJourneyViewModel

const val JOURNEY_DETAIL = "journey_detail"
/**
 * Request code for the detail screen; onActivityResult matches it and reloads page 1.
 */
private const val REQ_JOURNEY_COMPLETE = 1000
class MyJourneyActivity : BaseListActivity<MyJourneyViewModel, Journey>() {

    /**
     * Built lazily, so it is only created on the first tap of the arrears banner.
     */
    private val mDragonPayHelper: DragonPayHelper by lazy {
        DragonPayHelper()
    }

    override fun providerViewModel(): Class<MyJourneyViewModel> = MyJourneyViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arrears state is checked once at creation; refresh repeats the check on each pull.
        mViewModel?.checkDragonPayArrearsState()
    }

    override fun providerItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setListViewBackGroundColor() = R.color.line

    override fun providerLayoutId(): Int = R.layout.activity_journey

    override fun loadData() = initData()

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initData()
    }

    /**
     * Reuses the vs_empty view as the empty state, so tapping it reloads the first page.
     */
    override fun providerEmptyView(): View? {
        findViewById<View>(R.id.vs_empty).run {
            findViewById<TextView>(R.id.view_empty).setText(R.string.empty)
            setOnClickListener { initData() }
            return this
        }
    }

    override fun providerToolbar(): Toolbar? = null

    override fun setHomeAsUpEnabled(): Boolean = true

    /**
     * Always requests page 1; later pages come only through loadMore.
     */
    private fun initData() {
        mViewModel?.getJourneys(1)
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.iv_top_title).setText(R.string.menu_my_itinerary)
        findViewById<TextView>(R.id.tv_owe_notify).setOnClickListener {
            mDragonPayHelper.goArrearsPage(this, null, "2")
        }
    }

    override fun providerController(): TypedEpoxyController<List<Journey>> = JourneyController(this)

    /**
     * Rechecks arrears before reloading page 1, so the banner and the list are refreshed together.
     */
    override fun refresh() {
        logI("MyJourneyActivity : 下拉刷新")
        mViewModel?.checkDragonPayArrearsState()
        initData()
    }

    override fun loadMore() {
        mViewModel?.getMoreJourneys()
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.let { viewModel ->
            viewModel.mJourneys.observe(this, { setDatas(it) })
            viewModel.showArrearsView.observe(this, { show ->
                findViewById<TextView>(R.id.tv_owe_notify).run {
                    // GONE rather than INVISIBLE, so a hidden banner takes no layout space.
                    visibility = if (show) View.VISIBLE else View.GONE
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logI("行程界面:onActivityResult requestCode:$requestCode   resultCode:$resultCode")
        logI("行程界面:onActivityResult Result_ok: ${Activity.RESULT_OK}")
        // Both OK and CANCELED pass, so backing out of the detail screen still reloads the list;
        // any other result code is ignored.
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
            when (requestCode) {
                203 -> {
                    // faceAstrict is called before refresh, so it runs ahead of the arrears check
                    // and the reload.
                    mViewModel?.faceAstrict()
                    refresh()
                }
                REQ_JOURNEY_COMPLETE -> {
                    initData()
                }
            }
        }
    }

    override fun uploadStayTime() = "我的行程" to "mine_trip_list"

    private class JourneyController(private val activity: MyJourneyActivity) : TypedEpoxyController<List<Journey>>() {
        override fun buildModels(data: List<Journey>?) {
            // Ids come from list position, so each index keeps the same id across rebuilds.
            // lastDate is the previous item's inTradeTime, and the first item gets an empty value;
            // for example, index 2 receives data[1].inTradeTime.
            data?.forEachIndexed { index, journey ->
                JourneyModel_()
                    .id(index)
                    .journey(journey)
                    .lastDate(if (index == 0) "" else data[index - 1].inTradeTime)
                    .listener(OnModelClickListener<JourneyModel_, JourneyModel.JourneyHolder> { _, _, _, position ->
                        when {
                            // The click position indexes the same data list the models were built
                            // from, which picks out the tapped journey. Journeys with payStatus 99
                            // only log.
                            data[position].payStatus != 99 -> {
                                activity.uploadClickEvent("我的行程_详情_click", "mine_trip_detailclick")
                                activity.startActivityWithBundleForResult(
                                    MyJourneyDetailActivity::class.java,
                                    Bundle().apply {
                                        // Journey is cast to Serializable so that it can go into
                                        // the bundle under JOURNEY_DETAIL.
                                        putSerializable(JOURNEY_DETAIL, data[position] as Serializable)
                                    },
                                    REQ_JOURNEY_COMPLETE
                                )
                            }
                            else -> logI("No.${position} which is in progress would do nothing")
                        }
                    })
                    .addTo(this)
            }
        }
    }
}
