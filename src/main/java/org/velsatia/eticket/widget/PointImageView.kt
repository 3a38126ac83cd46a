/*
 * The badge is painted after the image in onDraw, and setting showPoint invalidates the view so
 * the change shows on the next frame.
 */
package org.velsatia.eticket.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An icon with a red badge dot at its top right corner while [showPoint] is true.
 */
class PointImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FB3E3E") }

    var showPoint: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (showPoint) {
            // The radius is an eighth of the width, so a 48 px wide view gets a 6 px dot centred
            // at (42, 6), touching the top and right edges.
            val r = width / 8f
            canvas.drawCircle(width - r, r, r, mPaint)
        }
    }
}
