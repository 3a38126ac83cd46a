/*
 * getItemOffsets reserves dividerHeight pixels under each item, and onDraw paints a rectangle into
 * that gap across the parent's width inside its left and right padding. Both apply the same test,
 * so the last adapter item and views without an adapter position get neither space nor a divider.
 * The Builder is the only way to create one, with a default color of 0 and a default height of 1.
 */
package org.velsatia.eticket.widget.recyclerview.itemdecoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

/**
 * A divider of [dividerHeight] px in [dividerColor] below every item of a vertical list but the last.
 */
class LinearDividerItemDecoration private constructor(@ColorInt dividerColor: Int, private val dividerHeight: Int) :
    RecyclerView.ItemDecoration() {

    private val mPaint = Paint().apply { color = dividerColor }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // With five items last is 4, so positions 0 to 3 get the bottom offset; a position of -1
        // falls outside the range.
        outRect.set(0, 0, 0, if (position in 0 until last) dividerHeight else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position < 0 || position >= (parent.adapter?.itemCount ?: 0) - 1) continue
            val top = child.bottom.toFloat()
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + dividerHeight, mPaint)
        }
    }

    class Builder {
        private var mColor = 0
        private var mHeight = 1

        fun setDividerColor(@ColorInt color: Int): Builder = apply { mColor = color }

        fun setDividerHeight(height: Int): Builder = apply { mHeight = height }

        fun build(): LinearDividerItemDecoration = LinearDividerItemDecoration(mColor, mHeight)
    }
}
