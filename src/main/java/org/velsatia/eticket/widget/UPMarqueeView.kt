package org.velsatia.eticket.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ViewFlipper

/**
 * A vertical notice ticker: each view given to [setViews] is shown in turn, flipping every 3 s.
 */
class UPMarqueeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewFlipper(context, attrs) {

    init {
        flipInterval = 3000
    }

    fun setViews(views: List<View>) {
        stopFlipping()
        removeAllViews()
        views.forEach { addView(it) }
        if (views.size > 1) startFlipping()
    }
}
