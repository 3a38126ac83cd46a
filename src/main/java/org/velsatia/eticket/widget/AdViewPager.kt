/*
 * Shows a looping banner of ads in a ViewPager, with optional dot indicators and a timer that
 * moves forward one page every few seconds. initVpContent must be called first: it resets state,
 * installs the AdAdapter and a page listener, builds the dots and jumps to page 1. The listener
 * maps each pager position to a dot, stops the timer while the user drags and restarts it on idle,
 * and jumps without animation from the end positions 0 and size+1 to the matching inner page. The
 * timer posts page changes to the UI thread through the stored activity, and attach, detach and
 * visibility changes pause or resume it. The pager's scroller is swapped by reflection so that the
 * scroll animation duration can be set.
 */
package org.velsatia.eticket.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import java.lang.reflect.Field
import java.util.Timer
import java.util.TimerTask
import kotlin.properties.Delegates
import org.velsatia.eticket.R
import org.velsatia.eticket.alipay.StatisticsHelper
import org.velsatia.eticket.args.MainArgs
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.data.Ads
import org.velsatia.eticket.extentions.dpToPx
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.image.MyAppGlideModule
import org.velsatia.eticket.statistics.StatisticsHandler

class AdViewPager : ViewPager {
    var mIsRound: Boolean = false
    private var mActivity: Activity? = null
    private var mTimer: Timer? = null
    private var mScroller: FixedScroller? = null
    private var indicatorContainer: ViewGroup? = null
    private var isAutoStart: Boolean = false
    private var noScroll = true
    private var size: Int = 0
    private var mCurPosition: Int = 0
    private var mDelay: Int = 0
    /**
     * Holds one dot per ad and is set only by addCircles, so it is read only under the same size >
     * 1 and container checks that created it.
     */
    private var mCircles: ArrayList<ImageView> by Delegates.notNull<ArrayList<ImageView>>()
    /**
     * Index of the highlighted dot, kept so setIndicatorSize can shrink it back before
     * highlighting the next one.
     */
    private var mCurrentCircle = 0
    private var mEvent: Pair<String, String>? = null //点击量上报
    private var mStayId: String? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * 初始化 滚动适配器及滚动监听
     */
    fun initVpContent(
        activity: Activity, ads: ArrayList<Ads>, mIsRound: Boolean = false,
        indicatorContainer: ViewGroup? = null, moduleName: String,
        mEvent: Pair<String, String>? = null, mStayId: String? = null
    ) {

        //初始化参数
        mCurrentCircle = 0
        // Resetting these and stopping the timer first means a repeated call starts again from the
        // first ad and first dot.
        mCurPosition = 0
        stopAutoScroll()
        this.mIsRound = mIsRound
        isAutoStart = false
        mActivity = activity
        this.indicatorContainer = indicatorContainer
        this.mEvent = mEvent
        this.mStayId = mStayId
        size = ads.size
        // Keeps size pages on each side of the current one alive, so ad views are not torn down as
        // the banner loops.
        offscreenPageLimit = size
        adapter = AdAdapter(activity, list = ads, moduleName = moduleName)
        addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                mCurPosition = position
                this@AdViewPager.indicatorContainer?.takeIf { size > 1 }?.let {
                    // With 3 ads, position 0 shows dot 2, position 4 shows dot 0, and positions 1
                    // to 3 show dots 0 to 2.
                    val onScreen = when (position) {
                        0 -> size - 1 //显示最后一个
                        size + 1 -> 0  //显示第一个
                        else -> position - 1 //显示当前页
                    }
                    setIndicatorSize(activity, onScreen)
                    mCurrentCircle = onScreen
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                when {
                    state == ViewPager.SCROLL_STATE_DRAGGING -> {
                        stopAutoScroll()
                        // The scroller gets 500 while the user drags and 1000 once idle, so moves
                        // made by a finger and moves made by the timer (which only runs from idle)
                        // can animate differently.
                        setAutoScrollDuration(500)
                    }
                    state == ViewPager.SCROLL_STATE_IDLE -> {
                        // The interval always comes from the first ad's duration, whichever page
                        // is showing.
                        startAutoScroll(ads[0].duration)
                        setAutoScrollDuration(1000)
                    }
                }
                // The wrap jump waits for idle so it happens after the scroll animation has ended,
                // not during it.
                if (state != ViewPager.SCROLL_STATE_IDLE) return
                //到达头或尾
                when {
                    // With 3 ads, landing on 0 jumps to position 3, the last ad, and landing on 4
                    // jumps to position 1, the first ad.
                    mCurPosition == 0 -> setCurrentItem(
                        size,
                        false
                    ) //到第一页了 -> 到倒数第二页
                    mCurPosition == size + 1 -> setCurrentItem(
                        1,
                        false
                    ) //到最后一页 -> 到第二页
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
        })
        if (this.indicatorContainer != null) {
            addCircles(size)
        }
        // Page 1 is the first real ad; with no ads the current item is left as it is.
        if (size > 0)
            setCurrentItem(1, false)
        setAutoScrollDuration(500)
    }

    /**
     * 添加指示器 圆圈
     */
    private fun addCircles(imgNumber: Int) {
        // Zero or one ad needs no indicator, and the container is left untouched.
        if (imgNumber <= 1) return
        val size = 5.dpToPx(this@AdViewPager.context!!)
        mCircles = ArrayList()
        // Clears dots left by an earlier call so they are not added twice.
        if (indicatorContainer == null || indicatorContainer?.childCount != 0)
            indicatorContainer?.removeAllViews()
        for (i in 0 until imgNumber) {
            // Dot 0 starts highlighted, matching the jump to page 1.
            val imageView = createCircle(i)
            mCircles.add(imageView)
            indicatorContainer?.addView(
                imageView,
                LinearLayout.LayoutParams(size, size).apply {
                    leftMargin = 3.dpToPx(this@AdViewPager.context!!)
                    rightMargin = 3.dpToPx(this@AdViewPager.context!!)
                })
        }
    }

    /**
     * 设置指示器 大小
     */
    private fun setIndicatorSize(activity: Activity, index: Int) {
        // The old dot goes back to a 5 dp gray circle, then the new one is widened to 11 by 4 dp
        // in white.
        mCircles[mCurrentCircle].apply {
            background = ContextCompat.getDrawable(activity, R.drawable.circle_gray)
            layoutParams.apply {
                width = 5.dpToPx()
                height = 5.dpToPx()
            }
            // Assigning the same params again makes the view request a new layout, so the size
            // change shows.
            layoutParams = layoutParams
        }
        mCircles[index].apply {
            background = ContextCompat.getDrawable(activity, R.drawable.bg_circle_white)
            layoutParams.apply {
                width = 11.dpToPx()
                height = 4.dpToPx()
            }
            layoutParams = layoutParams
        }
    }

    private fun createCircle(position: Int) = ImageView(context).apply {
        background = ContextCompat.getDrawable(
            context,
            if (position == 0) R.drawable.bg_circle_white else R.drawable.circle_gray
        )
    }

    /**
     * 自动滚动
     */
    fun startAutoScroll(duration: Int) {
        // The duration is in seconds: a non-positive value falls back to 5, and it is multiplied
        // by 1000 for the Timer.
        mDelay = if (duration <= 0) 5 else duration
        // Only one timer runs at a time; a repeated call just stores the new delay, which the
        // running timer does not pick up.
        if (mTimer != null) return
        mTimer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                // The Timer thread cannot touch views, so the page change runs on the activity's
                // UI thread, and nothing happens if no activity is set. Moving past the last ad
                // lands on the edge page, which the idle handler then wraps.
                mActivity?.runOnUiThread { setCurrentItem(currentItem + 1, true) }
            }
        }
        mTimer!!.schedule(task, mDelay * 1000L, mDelay * 1000L)
        // Lets visibility changes and a re-attach resume auto-scroll. initVpContent clears it, so
        // new ads only scroll after the first idle state or a direct call.
        isAutoStart = true
    }

    /**
     * 停止自动滚动
     */
    private fun stopAutoScroll() {
        // A cancelled java.util.Timer cannot be reused, so the field is cleared to let the next
        // startAutoScroll create a fresh one.
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // 不可见时暂停自动滚动，重新可见时恢复
        if (visibility == View.GONE) {
            stopAutoScroll()
        } else if (isAutoStart) {
            startAutoScroll(mDelay)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes with the last stored delay after the view is attached again.
        if (isAutoStart) startAutoScroll(mDelay)
    }

    override fun onDetachedFromWindow() {
        // 离开窗口时停止计时器，不再持有页面
        stopAutoScroll()
        super.onDetachedFromWindow()
    }

    /**
     * 设置滑动时间
     */
    private fun setAutoScrollDuration(duration: Int) {
        // The ViewPager field is replaced only the first time, and later calls change the duration
        // on the same scroller. If the reflection fails, the error is printed and mScroller stays
        // null, so the next call tries again.
        if (mScroller == null) {
            try {
                // This name must match the private field inside ViewPager, or getDeclaredField
                // throws.
                val mField: Field = ViewPager::class.java.getDeclaredField("mScroller")
                mField.isAccessible = true
                val interpolator = AccelerateInterpolator()
                mScroller = FixedScroller(context, interpolator)
                mScroller?.setMDuration(duration)
                mField.set(this, mScroller)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            mScroller!!.setMDuration(duration)
        }
    }

    /**
     * 广告适配器
     */
    inner class AdAdapter(
        private val activity: Activity, private val list: ArrayList<Ads>,
        private val moduleName: String
    ) :
        LoopVPAdapter<Ads>(activity, list, null) {
        /**
         * Uses the clicked view's id as an index into list, relying on getItemView storing the
         * position there; ids at or past the list size are ignored.
         */
        private inner class BannerClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                val index = v.id
                if (index < list.size) {
                    list[index].let {
                        logI("点击轮播广告:$it", "ad")
                        // Every "xx" in the event name becomes the ad id, and nothing is reported
                        // when no event pair was given.
                        mEvent?.let { e ->
                            StatisticsHandler.uploadEvent(
                                1,
                                it.id.toString(),
                                0,
                                e.first.replace("xx", it.id.toString()),
                                e.second
                            )
                        }
                        StatisticsHelper.upload(moduleName, moduleName, it.name ?: "")
                        // An ad with exactly that name launches MainArgs(1). Otherwise a web page
                        // opens for detailType 1, or for detailType 0 with a non-empty url, and
                        // any other ad only reports the click.
                        if (it.name == "进入商城") MainArgs(1).launch(activity)
                        else if (it.detailType == 1 || (it.detailType == 0 && it.url.isNotEmpty())) {
                            WebArgs(
                                url = it.url,
                                strTitle = if (it.name.isNullOrEmpty()) "" else it.name!!,
                                imageUrl = it.cover, desc = it.desc ?: "",
                                id = it.id, enableShare = true,
                                fromType = "ad", detailType = it.detailType,
                                shouldUploadStayTime = true, eventDsc = "轮播_" + it.id,
                                eventId = mStayId ?: ""
                            ).launch(this@AdAdapter.activity)
                        }
                    }

                }
            }
        }

        override fun getItemView(activity: Activity, data: Ads, position: Int): View =
            ImageView(activity).apply {
                scaleType = ImageView.ScaleType.FIT_XY
                setOnClickListener(BannerClickListener())
                // The id doubles as the index that BannerClickListener reads.
                id = position
                // An empty cover leaves the image blank, and mIsRound selects rounded corners of 8
                // dp.
                data.cover.let {
                    if (!TextUtils.isEmpty(it)) {
                        if (mIsRound)
                            MyAppGlideModule.loadRoundImage(activity, it, 8.dpToPx(), this)
                        else MyAppGlideModule.load(activity, it, this)
                    }
                }
            }
    }
}
