/*
 * Wraps ViewPager so that swiping stays disabled until setCanScroll is called. Page changes
 * through setCurrentItem(int) jump straight to the page without the sliding animation.
 */
package org.velsatia.eticket.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class MViewPager : ViewPager {
    private var noScroll = true

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    /**
     * A one-way switch: nothing in this class turns swiping off again.
     */
    fun setCanScroll() {
        noScroll = false
    }

    /**
     * Returning false while noScroll is set leaves touches to the children, so the pager never
     * starts a drag.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (noScroll) false else super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (noScroll) false else super.onTouchEvent(ev)
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }
}
