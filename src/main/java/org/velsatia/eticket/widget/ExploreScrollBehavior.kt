/*
 * A CoordinatorLayout behavior that shows or hides a RelativeLayout depending on how far a
 * ViewPager sibling's top has moved. The status bar and action bar heights are read once, when the
 * behavior is constructed. Each time the pager moves, its top is compared with a fixed threshold
 * built from those heights.
 */
package org.velsatia.eticket.widget

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager

import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.extentions.dpToPx

class ExploreScrollBehavior : CoordinatorLayout.Behavior<RelativeLayout> {
    constructor() : super() {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private var statusBarHeight = 0f
    private var actionBarSize = 0
    private fun getActionBarSize(): Int {
        val tv = TypedValue()

        // Resolves the theme's actionBarSize attribute to pixels, or returns 0 when the theme does
        // not define it.
        return if (EApplication.instance.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            TypedValue.complexToDimensionPixelSize(tv.data, EApplication.instance.resources.displayMetrics)
        } else {
            0
        }
    }

    private fun getStatusBarHeight(): Int {
        return Resources.getSystem().getDimensionPixelSize(
                Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
    }

    private fun init() {
        statusBarHeight = getStatusBarHeight().toFloat()
        actionBarSize = getActionBarSize()
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: RelativeLayout, dependency: View): Boolean {
        return dependency is ViewPager
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: RelativeLayout, dependency: View): Boolean {
        // ViewPager 顶部滚过阈值一半时显示 child, 否则隐藏
        if (dependency.top < (202.dpToPx() + statusBarHeight * 2 + actionBarSize) / 2) {
            child.visibility = View.VISIBLE
        } else {
            child.visibility = View.GONE
        }
        // Returning true tells CoordinatorLayout that the child's state changed.
        return true
    }


}
