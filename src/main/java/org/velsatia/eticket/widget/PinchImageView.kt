/*
 * A ScaleGestureDetector's listener post-scales the image matrix, and mScale keeps the total zoom
 * against the fitted size within 1 to 4. The view starts in FIT_CENTER and switches to MATRIX on
 * the first touch with two or more pointers, staying there. While the zoom is 1, single-finger
 * touches go to the superclass; otherwise every touch is consumed.
 */
package org.velsatia.eticket.widget

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image that can be zoomed with two fingers (between 1x and 4x of its fitted size).
 */
class PinchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private var mScale = 1f
    private val mDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // At mScale 3.5 a factor of 1.5 would give 5.25; it is clamped to 4, so the matrix is
            // scaled by 4 / 3.5, about 1.14.
            val scale = (mScale * detector.scaleFactor).coerceIn(1f, 4f)
            val factor = scale / mScale
            mScale = scale
            imageMatrix = Matrix(imageMatrix).apply { postScale(factor, factor, detector.focusX, detector.focusY) }
            return true
        }
    })

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.pointerCount > 1 || mScale > 1f) {
            if (scaleType != ScaleType.MATRIX) {
                val m = Matrix(imageMatrix)
                scaleType = ScaleType.MATRIX
                imageMatrix = m
            }
            mDetector.onTouchEvent(event)
            return true
        }
        return super.onTouchEvent(event)
    }
}
