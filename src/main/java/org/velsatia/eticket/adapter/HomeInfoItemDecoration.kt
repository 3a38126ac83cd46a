/*
 * Draws a light grey 10dp band between rows of a RecyclerView whose adapter is a HomeInfoAdapter.
 * getItemOffsets reserves the band above every item except adapter position 0, and onDraw paints
 * that same space, so both must agree on the height and on skipping position 0. With any other
 * adapter nothing is offset or drawn.
 */
package org.velsatia.eticket.adapter

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import org.velsatia.eticket.extentions.dpToPx

/**
 * @Description: 首页item divider
 */
class HomeInfoItemDecoration : RecyclerView.ItemDecoration() {
    private val mPaint: Paint
    /**
     * Converted once, when the decoration is created, and shared by the offset and the drawing.
     */
    private val mDecorationHeight = 10.dpToPx()


    init {
        mPaint = Paint().apply {
            isAntiAlias = true
            color = Color.parseColor("#F6F6F6")
        }
    }


    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        if (parent.adapter is HomeInfoAdapter) {
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                // Paints the gap left above each child by getItemOffsets; the item at adapter
                // position 0 is left unpainted.
                if (0 == parent.getChildAdapterPosition(parent.getChildAt(i))) continue
                val view = parent.getChildAt(i)
                // Fills from view.top minus the band height up to view.top; e.g. a child whose top
                // is 300 px with a 30 px band fills 270 to 300.
                c.drawRect(
                    0f,
                    (view.top - mDecorationHeight).toFloat(),
                    (parent.paddingRight + view.right).toFloat(),
                    view.top.toFloat(),
                    mPaint
                )
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        if (parent.adapter is HomeInfoAdapter) {
            // A view being removed can report NO_POSITION (-1), which is not 0, so it still gets
            // the band.
            val pos = parent.getChildAdapterPosition(view)
            if (0 != pos) {
                outRect.set(0, mDecorationHeight, 0, 0)
            }
        }
    }

}
