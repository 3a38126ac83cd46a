/*
 * Builds a single row with one text at the left edge and one at the right edge, each with an
 * optional compound drawable beside it. The constructors first run initAttrs, which reads the XML
 * attributes into the private fields, and only then create the two TextViews from those fields.
 * After construction, the public setters update both the stored field and the matching TextView,
 * so they rely on the views already existing.
 */
package org.velsatia.eticket.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.sp2px

/*
 * Row with a text (and optional drawable) on the left and on the right
 */
class ItemInfoView : RelativeLayout {
    /**
     * A null drawable means no compound image is set on that side.
     */
    private var mLeftDrawable: Drawable? = null
    private var mRightDrawable: Drawable? = null

    private var mLeftMarginLeft: Int = 0
    private var mRightMarginRight: Int = 0

    private var mLeftDrawablePadding: Int = 0
    private var mRightDrawablePadding: Int = 0

    /**
     * Defaults in the units passed to sp2px. When an attribute is absent, initAttrs uses the
     * converted value as the fallback, e.g. 10 becomes 10.sp2px(context) pixels.
     */
    private var mLeftTextSize: Int = 10
    private var mLeftTextColor: Int = 0
    private var leftText: CharSequence = ""

    private var mRightTextSize: Int = 10
    private var mRightTextColor: Int = 0
    /**
     * The setter keeps the previous value when given null or empty input, so assigning "" never
     * blanks the row. During initAttrs the right view is still null, so the value is only stored
     * and addRight picks it up later.
     */
    var rightText: CharSequence? = ""
        set(value) {
            if (value != null && !value.isEmpty()) {
                field = value
                mRightTextView?.text = value
            }
        }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private var mLeftTextView: TextView? = null
    private var mRightTextView: TextView? = null

    /**
     * Follows the same rule as rightText: null or empty input leaves the current left text
     * unchanged.
     */
    private fun setLeftText(value: CharSequence?) {
        if (value != null && !value.isEmpty()) {
            leftText = value
            mLeftTextView?.text = value
        }
    }

    /**
     * The order matters: addView reads the fields that initAttrs fills, so swapping the calls
     * would build the views with default values.
     */
    private fun init(context: Context, attrs: AttributeSet) {
        initAttrs(context, attrs)
        addView(context)
    }

    private fun initAttrs(context: Context, attrs: AttributeSet) {
        // Both text colors fall back to black when the attributes are missing.
        mRightTextColor = ContextCompat.getColor(context, android.R.color.black)
        mLeftTextColor = mRightTextColor
        val array = context.obtainStyledAttributes(attrs, R.styleable.ItemInfoView)
        try {
            // indices into R.styleable.ItemInfoView
            array.run {
                mLeftTextSize = getDimensionPixelSize(4, mLeftTextSize.sp2px(context))
                mLeftTextColor = getColor(3, mLeftTextColor)
                setLeftText(getText(2))
                mLeftMarginLeft = getDimensionPixelSize(5, mLeftMarginLeft)
                mLeftDrawable = getDrawable(this, 0)
                mLeftDrawablePadding = getDimensionPixelSize(1, mLeftDrawablePadding)

                mRightDrawable = getDrawable(this, 7)
                mRightTextSize = getDimensionPixelSize(11, mRightTextSize.sp2px(context))
                rightText = getText(9)
                mRightTextColor = getColor(10, mRightTextColor)
                mRightMarginRight = getDimensionPixelSize(6, mRightMarginRight)
                mRightDrawablePadding = getDimensionPixelSize(8, mRightDrawablePadding)
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            array.recycle()
        }
    }

    /**
     * Resolves a drawable attribute. Below API 21 it looks up the resource id, where -1 means the
     * attribute is unset and gives null, and inflates it with VectorDrawableCompat.
     */
    private fun getDrawable(a: TypedArray, index: Int): Drawable? {
        return if (Build.VERSION.SDK_INT >= 21) {
            a.getDrawable(index)
        } else {
            val resourceId = a.getResourceId(index, -1)
            if (resourceId != -1) {
                VectorDrawableCompat.create(resources, resourceId, null)
            } else {
                null
            }
        }
    }

    /**
     * Takes a drawable resource id directly and is used by setLeftDrawableResource.
     */
    private fun getDrawable(resIndex: Int): Drawable? {
        return if (Build.VERSION.SDK_INT >= 21) {
            ContextCompat.getDrawable(context, resIndex)
        } else {
            VectorDrawableCompat.create(resources, resIndex, null)
        }
    }

    private fun addView(context: Context) {
        addLeft(context)
        addRight(context)
    }

    /**
     * The right text is forced to a single line without horizontal scrolling. It is pinned to the
     * parent's right edge using mRightMarginRight and centered vertically.
     */
    private fun addRight(context: Context) {
        val text = createText(context, rightText ?: "",
                mRightTextColor, mRightTextSize.toFloat(),
                mRightDrawable, mRightDrawablePadding, RIGHT)
        text.run {
            gravity = Gravity.CENTER_VERTICAL
            setSingleLine()
            setHorizontallyScrolling(false)
            isVerticalScrollBarEnabled = false
            maxLines = 1
        }
        mRightTextView = text
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.rightMargin = mRightMarginRight
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        addView(text, params)
    }

    /**
     * Sizes arrive already in pixels, hence COMPLEX_UNIT_PX. The drawable is attached only when
     * drawableDirection is LEFT or RIGHT; any other value still sets the padding but places no
     * image.
     */
    private fun createText(context: Context, text: CharSequence, @ColorInt textColor: Int, textSize: Float,
                           drawable: Drawable?, drawablePadding: Int, drawableDirection: Int): TextView {
        val textview = AppCompatTextView(context)
        textview.text = text
        textview.setTextColor(textColor)
        textview.gravity = Gravity.CENTER
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            when {
                drawableDirection == RIGHT -> textview.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                drawableDirection == LEFT -> textview.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            }
            textview.compoundDrawablePadding = drawablePadding
        }
        return textview
    }

    /**
     * Mirrors addRight: a single line aligned to the parent's left edge with mLeftMarginLeft,
     * centered vertically.
     */
    private fun addLeft(context: Context) {
        val text = createText(context, leftText,
                mLeftTextColor, mLeftTextSize.toFloat(),
                mLeftDrawable, mLeftDrawablePadding, LEFT)
        mLeftTextView = text
        text.setSingleLine()
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.leftMargin = mLeftMarginLeft
        addView(text, params)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The argument is passed through sp2px and the result is applied as pixels, while the stored
     * field keeps the unconverted value.
     */
    fun setLeftTextSize(leftTextSize: Int) {
        mLeftTextSize = leftTextSize
        mLeftTextView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLeftTextSize.sp2px(context).toFloat())
    }

    fun setLeftTextColor(leftTextColor: Int) {
        mLeftTextColor = leftTextColor
        mLeftTextView!!.setTextColor(mLeftTextColor)
    }

    /**
     * The new margin only takes effect once layoutParams is reassigned, which requests a new
     * layout.
     */
    fun setLeftMarginLeft(leftMarginLeft: Int) {
        mLeftMarginLeft = leftMarginLeft
        val layoutParams = mLeftTextView!!.layoutParams as RelativeLayout.LayoutParams
        layoutParams.leftMargin = mLeftMarginLeft
        mLeftTextView!!.layoutParams = layoutParams
    }

    fun setRightTextColor(rightTextColor: Int) {
        mRightTextColor = rightTextColor

        mRightTextView!!.setTextColor(mRightTextColor)
    }

    /**
     * Accepts any string Color.parseColor understands, e.g. "#FF0000"; an unrecognized format
     * throws IllegalArgumentException.
     */
    fun setRightTextColor(rightTextColor: String) {
        mRightTextColor = Color.parseColor(rightTextColor)
        mRightTextView!!.setTextColor(mRightTextColor)
    }

    fun setRightMarginRight(rightMarginRight: Int) {
        mRightMarginRight = rightMarginRight
        val layoutParams = mRightTextView!!.layoutParams as RelativeLayout.LayoutParams
        layoutParams.rightMargin = mRightMarginRight
        mRightTextView!!.layoutParams = layoutParams
    }

    /**
     * Bounds are set from the drawable's minimum size because setCompoundDrawables draws with the
     * drawable's current bounds. A null result clears the left image.
     */
    fun setLeftDrawableResource(drawableId: Int) {
        mLeftDrawable = getDrawable(drawableId)
        if (mLeftDrawable != null) {
            mLeftDrawable?.apply {
                setBounds(0, 0, minimumWidth, minimumHeight)
            }
        }
        if (Build.VERSION.SDK_INT >= 21) {
            mLeftTextView!!.setCompoundDrawables(mLeftDrawable, null, null, null)
        } else {
            mLeftTextView?.setCompoundDrawables(mLeftDrawable, null, null, null)
        }
    }

    /**
     * Side codes passed to createText to choose where the drawable is placed.
     */
    companion object {
        private const val LEFT = 1
        private const val RIGHT = 2
    }
}
