package org.velsatia.eticket.widget

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A looping pager adapter: the list is shown as pages 1..size, with a copy of the last item at page 0
 * and a copy of the first at page size + 1, so the pager can wrap around (its owner jumps from a copy
 * to the real page once scrolling is idle).
 */
abstract class LoopVPAdapter<T>(
    private val activity: Activity,
    private val list: List<T>,
    private val viewPager: ViewPager?
) : PagerAdapter() {

    abstract fun getItemView(activity: Activity, data: T, position: Int): View

    override fun getCount(): Int = if (list.isEmpty()) 0 else list.size + 2

    /** The list index a pager position shows. */
    fun getRealPosition(position: Int): Int = when (position) {
        0 -> list.size - 1
        list.size + 1 -> 0
        else -> position - 1
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val real = getRealPosition(position)
        val view = getItemView(activity, list[real], real)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
