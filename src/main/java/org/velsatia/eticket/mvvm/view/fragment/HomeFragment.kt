/*
 * Builds and drives the home screen: a horizontally scrolling grid of twelve shortcut tiles, an ad
 * carousel, a weather line, a two-per-page notice marquee with an unread dot, and a
 * recommended-article list. The fragment gets its data from the HomeViewModel. loadData first
 * shows stored data, then asks the view model for fresh data, and subscribeUi's observers push
 * each result into the views. Pull-to-refresh reruns the same fetch, and the observers close the
 * refresh spinner. Clicks on tiles, notices, articles and header icons start other activities or
 * WebArgs pages, and most of them also report an analytics event through uploadClickEvent.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torderix.yisdk.BwtYiiSdk
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.util.ArrayList

import org.velsatia.eticket.R
import org.velsatia.eticket.adapter.HomeInfoAdapter
import org.velsatia.eticket.adapter.HomeInfoItemDecoration
import org.velsatia.eticket.adapter.HomeRclAdapter
import org.velsatia.eticket.adapter.HomeRclBean
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.LoginArgs
import org.velsatia.eticket.args.MainArgs
import org.velsatia.eticket.args.StationQueryArgs
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.data.Ads
import org.velsatia.eticket.data.Article
import org.velsatia.eticket.data.Category
import org.velsatia.eticket.data.Notice
import org.velsatia.eticket.data.Weather
import org.velsatia.eticket.extentions.checkNotificationPermission
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.dpToPx
import org.velsatia.eticket.extentions.formatToShow
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.startActivity
import org.velsatia.eticket.extentions.statueBarHeight
import org.velsatia.eticket.image.MyAppGlideModule
import org.velsatia.eticket.mvvm.view.activity.FeedBackActivity
import org.velsatia.eticket.mvvm.view.activity.Fragment2ActivityLifecycle
import org.velsatia.eticket.mvvm.view.activity.InformationActivity
import org.velsatia.eticket.mvvm.view.activity.MainActivity
import org.velsatia.eticket.mvvm.view.activity.MessageActivity
import org.velsatia.eticket.mvvm.view.activity.NoticeListActivity
import org.velsatia.eticket.mvvm.view.activity.PaymentMethodActivity
import org.velsatia.eticket.mvvm.view.activity.ScanActivity
import org.velsatia.eticket.mvvm.view.activity.TicketQueryActivity
import org.velsatia.eticket.mvvm.view.activity.TravelActivity
import org.velsatia.eticket.mvvm.viewmodel.HomeViewModel
import org.velsatia.eticket.widget.AdViewPager
import org.velsatia.eticket.widget.UPMarqueeView

class HomeFragment : BaseFragment<HomeViewModel>(), Fragment2ActivityLifecycle {

    /**
     * Adapter for the article list; it shares mHomeInfoList, so replacing that list's contents and
     * notifying the adapter updates the rows on screen.
     */
    private var mHomeInfoAdapter: HomeInfoAdapter? = null
    /**
     * Is true only while onRefresh runs getData, so the refresh path passes true to getAds and
     * skips getHomeInfo.
     */
    private var isRefresh: Boolean = false
    /**
     * Category list from the view model, stored here after it has also been saved through
     * SpHelper.
     */
    private var mInfoCategory: ArrayList<Category>? = null
    private var currentIndex: Int = 0

    override fun providerViewModel(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    /**
     * Builds the twelve tiles in a fixed order; the index of each tile is the position that
     * itemClick in setListener switches on, so adding or reordering a tile means changing both
     * places.
     */
    private fun getTabData(): ArrayList<HomeRclBean> {
        val list = arrayListOf<HomeRclBean>()
        list.add(0, HomeRclBean(R.drawable.sgv_ic_home_information, R.string.information))
        list.add(1, HomeRclBean(R.drawable.svg_ic_around_the_title, R.string.menu_station_around))

        list.add(2, HomeRclBean(R.drawable.svg_ic_route_query, R.string.menu_route_inquiry))
        list.add(3, HomeRclBean(R.drawable.svg_ic_home_culture, R.string.metro_culture))
        list.add(4, HomeRclBean(R.drawable.svg_ic_shang_guang, R.string.menu_shan_guang))

        list.add(5, HomeRclBean(R.drawable.svg_ic_many_city_code, R.string.menu_many_city_code))
        list.add(6, HomeRclBean(R.drawable.svg_ic_fare_inquiry, R.string.menu_fare_inquiry))
        list.add(7, HomeRclBean(R.drawable.svg_ic_lost_found, R.string.menu_lost_and_found))

        list.add(8, HomeRclBean(R.drawable.svg_ic_opening_hours, R.string.menu_opening_hours))
        list.add(9, HomeRclBean(R.drawable.svg_ic_feed_back, R.string.menu_feedback))
        list.add(10, HomeRclBean(R.drawable.svg_ic_delay_certificate, R.string.menu_delay_certificate))

        list.add(11, HomeRclBean(R.drawable.svg_ic_love_order, R.string.menu_love_order))
        return list
    }

    /**
     * Adapter for the shortcut grid, created in initWidget; setListener attaches its click
     * listener afterwards, so initWidget must run first.
     */
    private var mAdapter: HomeRclAdapter? = null
    /**
     * Sets up the refresh layout, the shortcut grid and the article list, then wires every
     * listener; the view must already exist because each step calls requireView.
     */
    override fun initWidget() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).apply {
            setEnableLoadMore(true)
            setEnableRefresh(true)
        }

        // Two rows laid out horizontally, so the twelve tiles form six columns that the user
        // scrolls sideways.
        val layoutManager =
            GridLayoutManager(activity, 2, GridLayoutManager.HORIZONTAL, false)
        layoutManager.orientation = GridLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.rlv_center_layout).layoutManager = layoutManager
        mAdapter = HomeRclAdapter(getTabData(), activity!!)
        requireView().findViewById<RecyclerView>(R.id.rlv_center_layout).adapter = mAdapter
        val activity = context
        // The article list and its adapter are only created when a context is present; otherwise
        // mHomeInfoAdapter stays null and its later calls are skipped through the safe calls.
        if (activity != null) {
            requireView().findViewById<RecyclerView>(R.id.rlv_home_info).apply {
                this.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                mHomeInfoAdapter = HomeInfoAdapter(mHomeInfoList, activity)
                requireView().findViewById<RecyclerView>(R.id.rlv_home_info)
                    .addItemDecoration(HomeInfoItemDecoration())
                adapter = mHomeInfoAdapter
            }
        }

        setListener()
    }

    /**
     * Attaches all listeners: grid scroll indicators, tile clicks, header and notice clicks,
     * article clicks, refresh and load-more, then the title bar that reacts to scrolling.
     */
    private fun setListener() {


        requireView().findViewById<RecyclerView>(R.id.rlv_center_layout).run {

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val manager = requireView().findViewById<RecyclerView>(R.id.rlv_center_layout).layoutManager
                    // Switches the two indicator bars: while scrolling back with the first tile
                    // still visible, the second bar turns yellow and the first gray, and every
                    // other scroll reverses that.
                    if (manager != null && manager is GridLayoutManager) {
                        val fistViewShow = manager.findFirstVisibleItemPosition()
                        logI("dx = $dx; fistViewShow = $fistViewShow", "scroll_x")
                        if (dx <= 0 && fistViewShow == 0) {
                            requireView().findViewById<View>(R.id.vm_ll_indicator1)
                                .setBackgroundResource(R.drawable.bg_home_indicator_gray)
                            requireView().findViewById<View>(R.id.vm_ll_indicator2)
                                .setBackgroundResource(R.drawable.bg_home_indicator_yellow)

                        } else {
                            requireView().findViewById<View>(R.id.vm_ll_indicator1)
                                .setBackgroundResource(R.drawable.bg_home_indicator_yellow)
                            requireView().findViewById<View>(R.id.vm_ll_indicator2)
                                .setBackgroundResource(R.drawable.bg_home_indicator_gray)

                        }
                    }
                }
            })
        }
        // Each branch matches the tile at the same index in getTabData.
        mAdapter?.setOnItemClickListener(object : HomeRclAdapter.OnItemClickListener {
            override fun itemClick(position: Int) {
                when (position) {
                    0 -> {
                        activity?.let { it.startActivity(InformationActivity::class.java) }
                        uploadClickEvent("首页_地铁资讯_click", "home_metro_information_click")
                    }
                    1 -> {
                        uploadClickEvent("首页_站点周边_click", "site_periphery_click")
                        val activity = activity
                        if (activity != null) {
                            StationQueryArgs(needBack = true, isAround = true).launch(activity)
                        }
                    }
                    2 -> {
                        attachActivity?.let { it.startActivity(TravelActivity::class.java) }
                        uploadClickEvent("首页_线路查询", "travel_tabbar")
                    }
                    3 -> {
                        uploadClickEvent("首页_地铁文创_click", "metro_creation")
                        WebArgs(
                            "https://market.m.taobao.com/apps/market/shop/simpleshop.html?wh_weex=true&shopId=SHOP_ID_PLACEHOLDER&sellerId=SELLER_ID_PLACEHOLDER&spm=a2141.7631565.backup.0",
                            R.string.metro_culture
                        ).launch(attachActivity!!)
                    }
                    4 -> {
                        activity?.run {
                            MainArgs(1).launch(this)
                            uploadClickEvent("首页_商城_click", "home_mall_click")
                        }
                    }
                    // City-code tile: a logged-in user with a card gets the imported SDK's QR-code
                    // page; a logged-in user without a card gets the payment-method dialog; a user
                    // who is not logged in goes to the login screen. The event is reported in all
                    // three cases.
                    5 -> {
                        val hasLogin = UserManager.getInstance().hasLogin()
                        if (hasLogin) {
                            val hasCard = UserManager.getInstance().hasCard()
                            if (hasCard) {
                                BwtYiiSdk.getInstance().loadQRCodePage(context,UserManager.getInstance().userId,UserManager.getInstance().loginInfo?.phone)
                            }
                            if (!hasCard) {//没有权益信息
                                mPaymethodNoticeDialog.show()

                            }
                        }
                        if (!hasLogin) {
                            activity?.let { LoginArgs(false).launch(it) }

                        }
                        uploadClickEvent("首页_城轨易行_click", "home_easyWalk_click")
                    }
                    6 -> {
                        uploadClickEvent("首页_票价查询_click", "home_ticket_inquiries")
                        attachActivity?.startActivity(TicketQueryActivity::class.java)
                    }
                    7 -> {
                        uploadClickEvent("首页_失物招领_click", "lost_and_found_click")

                        activity?.run {
                            WebArgs(
                                "https://pages.transit-app.example/op/page/#/losers",
                                R.string.menu_lost_and_found,
                                shouldUploadStayTime = true,
                                eventDsc = "失物招领",
                                eventId = "lost_and_found"
                            ).launch(this)
                        }
                    }
                    8 -> {
                        uploadClickEvent("首页_运营时间_click", "service_time_click")
                        attachActivity?.run {
                            WebArgs(
                                "https://pages.transit-app.example/op/page/#/schedule",
                                R.string.menu_opening_hours,
                                shouldUploadStayTime = true,
                                eventDsc = "运营时间",
                                eventId = "service_time"
                            ).launch(this)
                        }

                    }
                    9 -> {
                        // Feedback needs a login; otherwise login() is called and no event is
                        // reported.
                        if (UserManager.getInstance().hasLogin()) {
                            uploadClickEvent("首页_意见反馈_click", "feed_back_click")
                            activity?.startActivity(FeedBackActivity::class.java)
                        } else {
                            login()
                        }
                    }
                    10 -> {
                        WebArgs(
                            "https://pages.transit-app.example/op/page/#/proof-delay",
                            R.string.menu_delay_certificate
                        ).launch(attachActivity!!)
                        uploadClickEvent("首页_延误证明_click", "home_proofOfDelay_click")
                    }
                    11 -> {
                        WebArgs(
                            "https://pages.transit-app.example/op/page/#/public-service-subscribe",
                            R.string.menu_love_order
                        ).launch(attachActivity!!)
                        uploadClickEvent("首页_爱心预约_click", "home_loveAppointment_click")
                    }
                }
            }
        })




        // One listener serves all five header and notice views and tells them apart by comparing
        // the clicked view with each view found by id.
        val clickListener = View.OnClickListener {
            when {
                // Opening the notice list clears the unread dot; the newest notice id is saved
                // only when setMetroNotice has recorded one, so the -1 default is never written
                // from here.
                it == requireView().findViewById<ConstraintLayout>(R.id.cl_notice) -> {
                    this.sendStatistics("subway_notice")
                    val circleColor = requireView().findViewById<ImageView>(R.id.circle_red)
                    if (circleColor.visibility == View.VISIBLE) {
                        requireView().findViewById<ImageView>(R.id.circle_red).visibility = View.GONE
                        if (this.mRecentNoticeId != -1) {
                            SpHelper.getInstance().saveHomeNoticeId(mRecentNoticeId)

                        }
                    }
                    uploadClickEvent("首页_地铁公告_click", "subway_bulletin_click")
                    activity?.let { activity -> activity.startActivity(NoticeListActivity::class.java) }
                }

                // Tapping the network-error image simply reruns the full data fetch.
                it == requireView().findViewById<ImageView>(R.id.network_error_image) -> {
                    getData()
                }

                it == requireView().findViewById<AppCompatImageView>(R.id.iv_scan) -> {
                    // Starts the scanner for a result with request code 1.
                    startActivityForResult(Intent(context, ScanActivity::class.java), 1)
                }

                it == requireView().findViewById<AppCompatImageView>(R.id.iv_message) ||
                        it == requireView().findViewById<AppCompatImageView>(R.id.iv_message_tips) -> {
                    activity?.startActivity(MessageActivity::class.java)
                }
            }
        }
        setOnClickListener(
            requireView().findViewById<ConstraintLayout>(R.id.cl_notice),
            requireView().findViewById<ImageView>(R.id.network_error_image),
            requireView().findViewById<AppCompatImageView>(R.id.iv_scan),
            requireView().findViewById<AppCompatImageView>(R.id.iv_message),
            requireView().findViewById<AppCompatImageView>(R.id.iv_message_tips),
            listener = clickListener
        )
        // Only articles with detailType 1 or 0 open a page; type 0 needs a non-empty url, and any
        // other type does nothing. Both open the WebArgs page with sharing and stay-time
        // reporting, using the first cover image as the share image.
        mHomeInfoAdapter?.setOnItemClickListener(object : HomeInfoAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val article = mHomeInfoList[position]
                when {
                    article.detailType == 1 -> {
                        uploadClickEvent("推荐" + "_" + article.title + "_click", "home_TAB_list")
                        WebArgs(
                            article.url, strTitle = article.title, imageUrl = article.cover[0],
                            desc = article.abstract ?: "", id = article.id,
                            enableShare = true, detailType = article.detailType,
                            shouldUploadStayTime = true,
                            eventDsc = "推荐" + "_" + article.title,
                            eventId = "home_TAB_listDetail"
                        ).launch(activity!!)
                    }
                    article.detailType == 0 -> {
                        if (article.url.isNotEmpty()) {
                            uploadClickEvent(
                                "推荐" + "_" + article.title + "_click",
                                "home_TAB_list"
                            )
                            WebArgs(
                                article.url, strTitle = article.title, imageUrl = article.cover[0],
                                desc = article.abstract ?: "", id = article.id,
                                enableShare = true, detailType = article.detailType,
                                shouldUploadStayTime = true,
                                eventDsc = "推荐" + "_" + article.title,
                                eventId = "home_TAB_listDetail"
                            ).launch(activity!!)
                        }
                    }
                }
            }
        })

        // isRefresh is set around the synchronous getData call, so the view model calls see true.
        // It is reset right after, which means later clicks on the error image fetch as a normal
        // load.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                isRefresh = true
                getData()
                isRefresh = false
            }
        })
        // No more data is fetched on load-more; the footer is simply closed after a 1000 ms delay.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                refreshLayout.finishLoadMore(1000, true, true)
            }
        })

        setScrollViewListener()
    }


    /**
     * The sticky title is padded and grown by the status-bar height so that its text sits below
     * the status bar. The title appears once the scroll position reaches the tab layout's top
     * minus that height. For example, with the tab top at 600 px and a 60 px status bar, it shows
     * from scrollY 540.
     */
    private fun setScrollViewListener() {
        requireView().findViewById<TextView>(R.id.tv_information_title).setPadding(
            15.dpToPx(), attachActivity?.statueBarHeight()!!, 0, 0
        )
        requireView().findViewById<TextView>(R.id.tv_information_title).height =
            50.dpToPx() + attachActivity!!.statueBarHeight()
        requireView().findViewById<NestedScrollView>(R.id.nsl_home).setOnScrollChangeListener(
            object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(
                    v: NestedScrollView?,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    val scroll = v!!.scrollY.toFloat()
                    val h: Int = requireView().findViewById<TextView>(R.id.tab_layout_home).top
                    logI("scroll = $scroll,h = $h", "setScrollViewListener")
                    requireView().findViewById<TextView>(R.id.tv_information_title).visibility =
                        when {
                            scroll >= h - attachActivity!!.statueBarHeight() -> {
                                View.VISIBLE
                            }
                            else -> {
                                View.GONE
                            }
                        }
                }
            }
        )
    }

    @SuppressLint("CheckResult")
    private fun initNotice() {
        // Shows one placeholder notice with the "empty" text before any real notices arrive. It
        // carries the stored id, so setMetroNotice compares it with itself and keeps the dot
        // hidden when a stored id exists.
        SpHelper.getInstance().getHomeNoticeIdAsync().subscribe {
            val tempList = arrayListOf<Notice>()
            val notice = Notice()
            notice.id = it
            notice.title = getString(R.string.notice_empty)

            setMetroNotice(tempList.apply {
                add(notice)
            })
        }
    }

    /**
     * Asks the view model for weather, ads, recent notices, categories and recommended articles.
     * The home-info call is made only on a normal load, not during a pull refresh.
     */
    private fun getData() {
        mViewModel?.run {
            getWeatherInfo()

            getAds(0, isRefresh)

            getRecentNotices()

            getArticleCategories("0")
            if (!isRefresh) {
                getHomeInfo(1)
            }
            getArticles("0", 1, "推荐")
        }
    }

    /**
     * Order of first load: the notification permission check (only when hosted by MainActivity),
     * the placeholder notice, the stored data from the view model, then the network fetch whose
     * results replace the stored data through the observers.
     */
    override fun loadData() {
        super.loadData()
        logI("HomeFragment loadData---------", "performance")
        (activity as? MainActivity)?.run {

            checkNotificationPermission()
        }
        initNotice()
        mViewModel?.getDataFromLocal()
        getData()
    }

    /**
     * Backing list for mHomeInfoAdapter; it is changed in place and never reassigned, so the
     * adapter always holds the current rows.
     */
    private val mHomeInfoList = arrayListOf<Article>()
    /**
     * Id of the newest notice that has not been seen yet; it stays -1 until setMetroNotice finds a
     * notice that differs from the saved id.
     */
    private var mRecentNoticeId = -1
    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.run {
            mWeatherInfo.observe(this@HomeFragment, Observer<Weather> { weather ->
                MyAppGlideModule.loadUrl(
                    context!!,
                    weather.conde_code_url,
                    requireView().findViewById<AppCompatImageView>(R.id.iv_weather_home)
                )
                requireView().findViewById<TextView>(R.id.tv_weather_home).text = getString(
                    R.string.home_weather, weather.cond_txt, weather.tmp, weather.aqi
                )

            })

            // Every ads result, even an empty one, ends a running refresh as success; the carousel
            // is rebuilt only for a non-empty list.
            mAds.observe(
                this@HomeFragment,
                Observer<ArrayList<Ads>?> {
                    logI(
                        "HomeFragment数据库广告返回:size:" + it?.size + "   " + it,
                        "advertisement"
                    )
                    finishRefresh(true)
                    if (!it.isNullOrEmpty()) {
                        initVpContent(it)
                    }
                }
            )

            mNotices.observe(
                this@HomeFragment,
                Observer<ArrayList<Notice>?> { localNotice ->
                    finishRefresh(true)
                    // An empty notice result saves -1 as the seen id and shows one placeholder
                    // with id -1. Because the saved id then equals the first notice's id,
                    // setMetroNotice hides the dot.
                    if (localNotice != null) {
                        if (localNotice.isEmpty()) {
                            SpHelper.getInstance().saveHomeNoticeId(-1)
                            val notice = Notice()
                            notice.id = -1
                            notice.title = getString(R.string.notice_empty)
                            localNotice.add(notice)
                        }
                        setMetroNotice(localNotice)
                    }

                }
            )
            mCategories.observe(this@HomeFragment, Observer<ArrayList<Category>> { categories ->
                SpHelper.getInstance().saveHomeTabs(categories)
                mInfoCategory = categories
                logI("categories = $categories", "homeInfo")
            })


            // A failure ends a running refresh as failed and also closes the load-more footer as
            // failed.
            mLoadFailure.observe(this@HomeFragment, Observer<Boolean> { t ->
                if (t) {
                    finishRefresh(false)
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishLoadMore(false)
                }
            })
            // Replaces the article rows with the whole new list rather than appending, so a
            // refresh never leaves duplicate rows.
            mArticle.observe(this@HomeFragment, Observer<ArrayList<Article>> { data ->
                logI("homeInfo = $data", "homeInfo")
                mHomeInfoList.run {
                    clear()
                    addAll(data)
                }
                mHomeInfoAdapter?.notifyDataSetChanged()

            })


        }
    }

    /**
     * Hands the ads, the indicator container and the analytics names to the pager, then starts
     * auto-scrolling with the first ad's duration as the interval, which needs at least one ad;
     * the mAds observer ensures that.
     */
    private fun initVpContent(list: ArrayList<Ads>) {
        requireView().findViewById<AdViewPager>(R.id.vp_ads_home).initVpContent(
            attachActivity!!, list, true,
            requireView().findViewById<LinearLayout>(R.id.layout_indicator),
            "home_ads_banner",
            "首页_轮播_xx__click" to "home_carouselAD",
            "home_carouselAD_detail"
        )
        requireView().findViewById<AdViewPager>(R.id.vp_ads_home).startAutoScroll(list[0].duration)
    }

    /**
     * Acts only while the layout is in the Refreshing state, so results that arrive during the
     * first load or from stored data leave the refresh layout alone.
     */
    private fun finishRefresh(isSuccess: Boolean) {
        if (requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).state == RefreshState.Refreshing) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishRefresh(isSuccess)
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishLoadMore()
        }
    }

    /**
     * The marquee is filled at once, but the unread dot is set when the saved id arrives. The dot
     * shows when there are notices and the saved id is null or differs from the first notice's id;
     * that first id is then kept in mRecentNoticeId for the notice click to save.
     */
    @SuppressLint("CheckResult")
    private fun setMetroNotice(notices: ArrayList<Notice>) {
        val size = notices.size
        SpHelper.getInstance().getHomeNoticeIdAsync().subscribe {
            if (size > 0 && (it == null || it != notices[0].id)) {
                mRecentNoticeId = notices[0].id

                requireView().findViewById<ImageView>(R.id.circle_red)?.visibility =
                    View.VISIBLE
            } else {

                requireView().findViewById<ImageView>(R.id.circle_red)?.visibility = View.GONE
            }

        }

        requireView().findViewById<UPMarqueeView>(R.id.up_notice).setViews(getViews(notices))
    }

    /**
     * Packs notices two per marquee page. For five notices, i takes 0, 2 and 4, giving three
     * pages, and the last page hides its second text, time and flag because there is no sixth
     * notice.
     */
    private fun getViews(list: ArrayList<Notice>): ArrayList<View> {
        val length = list.size
        val inflater = LayoutInflater.from(activity)
        val noticeViews = arrayListOf<View>()
        for (i in 0 until length step 2) {
            val view = inflater.inflate(R.layout.item_home_notice, null)
            val tvContent1 = view.findViewById<TextView>(R.id.item_home_notice_content1)
            val tvTime1 = view.findViewById<TextView>(R.id.item_home_notice_time1)
            val tvContent2 = view.findViewById<TextView>(R.id.item_home_notice_content2)
            val tvTime2 = view.findViewById<TextView>(R.id.item_home_notice_time2)
            tvContent1.text = list[i].title
            // The time text is set in the formatToShow callback, not through a return value.
            list[i].createdAt.formatToShow(false) { tvTime1.text = it }
            if (length > (i + 1)) {
                tvContent2.text = list[i + 1].title
                list[i + 1].createdAt.formatToShow(false) { tvTime2.text = it }
            } else {
                tvContent2.visibility = View.GONE
                tvTime2.visibility = View.GONE
                view.findViewById<View>(R.id.iv_flag2).visibility = View.GONE
            }
            noticeViews.add(view)
        }
        return noticeViews
    }


    /**
     * Built on first use, when the city-code tile finds no card, and the same dialog is reused
     * afterwards. Its positive button opens the payment-method screen, and the negative button
     * only dismisses the dialog.
     */
    private val mPaymethodNoticeDialog by lazy {
        createNormalDialog(
            activity, -1,
            message = R.string.yi_xin_no_card,
            positiveText = R.string.open_now,
            positiveListener = DialogInterface.OnClickListener { dialogInterface, i ->
                activity?.startActivity(PaymentMethodActivity::class.java)
            },
            negativeText = R.string.cancel,
            negativeListener = DialogInterface.OnClickListener { dialogInterface, i ->
                dialogInterface.dismiss()
            },
            isCanceledOnTouchOutside = true,
            isCancelable = true
        )
    }

    /**
     * This fragment does nothing in the pause and resume hooks of Fragment2ActivityLifecycle.
     */
    override fun onMPause() {
    }

    override fun onMResume() {
    }

    /**
     * Always returns false; this page has no back handling of its own.
     */
    override fun onMBackPress(): Boolean {
        return false
    }

    /**
     * The page name is given as a string resource id, not as text.
     */
    override fun pageName(): Int {
        return R.string.nav_home
    }

    override fun providerLayoutId(): Int {
        return R.layout.fragment_home
    }

    companion object {
        /**
         * Creates a fragment with no arguments, since all the data is loaded after the view is
         * created.
         */
        fun newInstance(): HomeFragment = HomeFragment()
    }
}
