/*
 * A TabLayout that draws the selected tab as a bold 24sp dark-gray TextView and, when an event
 * name is set, reports selections to statistics. The selection listener is registered in init from
 * both constructors. Unselecting a tab clears its custom view, so the tab falls back to its
 * default look. setMFragments removes the fragments left in a fragment manager, then binds the
 * adapter to the pager and ties the tabs to it.
 */
package org.velsatia.eticket.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import org.velsatia.eticket.adapter.MFragmentAdapter
import org.velsatia.eticket.alipay.StatisticsHelper
import org.velsatia.eticket.statistics.StatisticsHandler

class CusTabLayout : TabLayout {
    private var mEventName: String? = null

    fun setEventName(name: String) {
        mEventName = name
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    /**
     * Counts selections reported while an event name is set and stops at 4. Selections one to four
     * raise it from 0 to 4. From the fifth selection on, mCount > 3 holds, so the extra click
     * event is uploaded as well.
     */
    private var mCount = 0;

    private fun init() {
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab?) {
                if (tab != null) {
                    val textView = TextView(context)
                    textView.textSize = 24f
                    textView.text = tab.text
                    textView.gravity = Gravity.CENTER
                    textView.typeface = Typeface.DEFAULT_BOLD
                    textView.setTextColor(Color.argb(0xff, 0x33, 0x33, 0x33))
                    tab.setCustomView(textView)
                    mEventName?.let {
                        if(mCount > 3) {
                            StatisticsHandler.uploadEvent(1, null, 0L, "首页_选项卡_click", "home_TAB_click")
                        }
                        if(mCount <= 3){
                            mCount++;
                        }

                        StatisticsHelper.upload(it, it, tab.text.toString())
                    }
                }
            }

            override fun onTabUnselected(tab: Tab?) {
                tab?.customView = null
            }

            override fun onTabReselected(tab: Tab?) {

            }

        })
    }

    fun setMFragments(childFragmentManager: FragmentManager, vp: ViewPager, mAdapter: MFragmentAdapter): TabLayout {

        // All existing fragments are removed in one transaction, which is committed only when
        // there was something to remove, before the new adapter is attached.
        val tranck = childFragmentManager.beginTransaction()

        val fragments = childFragmentManager.fragments
        if (!fragments.isEmpty()) {
            var i = 0
            val size = fragments.size
            while (i < size) {
                if (fragments[i] != null) {
                    tranck.remove(fragments[i])
                }
                i++
            }
            tranck.commit()
        }
        vp.adapter = mAdapter
        // An offscreen limit equal to the fragment count keeps every page alive instead of
        // recreating pages on swipe.
        vp.offscreenPageLimit = mAdapter.getFragmentSize()
        setupWithViewPager(vp)

        return this
    }

}
