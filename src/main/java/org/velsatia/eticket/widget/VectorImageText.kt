/*
 * Builds a compound LinearLayout holding a TextView title and, when an image resource is given, an
 * AppCompatImageView placed before or after it. Construction reads the styleable attributes into
 * fields, sets the orientation from the direction value, then creates and adds the children in one
 * pass. The direction decides the child order and which child receives the padding as a margin.
 * The public setters later act on the stored title and image views.
 */
package org.velsatia.eticket.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import org.velsatia.eticket.R

/**
 * 图片与标题组合的控件，图片位置由方向属性决定
 */
class VectorImageText : LinearLayout{

    constructor(context: Context, attr: AttributeSet):super(context,attr){
        init(context, attr)
    }

    constructor(context :Context,attrs:AttributeSet,defStyleAttr:Int):super(context,attrs,defStyleAttr){
        init(context,attrs)
    }

    private var mHeight:Int = 0

    private var mWidth:Int = 0

    private var mText:String =""

    /**
     * Default text size in pixels, kept when the attribute is absent; it is applied with
     * COMPLEX_UNIT_PX, so font scaling does not change it.
     */
    private var mTextSize:Int  = 10

    var textColor = Color.WHITE

    /**
     * -1 means no image attribute; children are added only when this holds a real resource id.
     */
    private var imgSrcCompat = -1

    var drawablePadding = 0

    private var imgDirection = TOP

    private lateinit var titleView:TextView

    private var mImageView:ImageView ? = null

    /**
     * init 方法
     */
    private fun init(context: Context,attrs :AttributeSet){

        gravity = Gravity.CENTER
        initAttrs(context, attrs)

    }

    private fun initAttrs(context: Context,attrs :AttributeSet){
        // Attributes are read into fields before any child exists, because addView builds the
        // children from these values; the array is recycled in finally even if a read throws.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VectorImageText)
        try {
            mHeight = typedArray.getDimensionPixelSize(R.styleable.VectorImageText_moudourep_Height,
                0)
            mWidth = typedArray.getDimensionPixelSize(R.styleable.VectorImageText_moudourep_Width,
                0)
            mText =  typedArray.getString(R.styleable.VectorImageText_moudourep_text) ?:""
            mTextSize = typedArray.getDimensionPixelSize(
                R.styleable.VectorImageText_moudourep_TextSize,
                mTextSize
            )
            textColor = typedArray.getColor(R.styleable.VectorImageText_moudourep_TextColor, ContextCompat.getColor(context, android.R.color.white))
            imgSrcCompat = typedArray.getResourceId(R.styleable.VectorImageText_moudourep_vectorFillImg, -1)
            drawablePadding = typedArray.getDimensionPixelSize(
                R.styleable.VectorImageText_moudourep_imgPadding,
                0
            )
            imgDirection = typedArray.getInt(R.styleable.VectorImageText_moudourep_vectorDirection,imgDirection)



        } finally {
            typedArray.recycle()

        }
        // Left and right placements lay out in a row and every other value in a column, e.g.
        // direction 3 gives VERTICAL with the image below the title.
        orientation = if(imgDirection == LEFT || imgDirection == RIGHT) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        addView(context)
    }

    @SuppressLint("WrongConstant")
    private fun addView(context: Context) {
        // Title params start as WRAP_CONTENT; only the child placed second gets drawablePadding as
        // a margin.
        val params = LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        val view = TextView(context)
        view.text = mText
        view.setTextColor(textColor)
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTextSize.toFloat())
        titleView = view
        if(imgSrcCompat != -1 ) {
            // A positive width or height is used as exact pixels, e.g. 48 by 0 gives an image 48px
            // wide and wrap-content high.
            val layoutParam = LayoutParams(if(mWidth > 0 ) mWidth else LayoutParams.WRAP_CONTENT ,if(mHeight > 0 ) mHeight else LayoutParams.WRAP_CONTENT)

            val imageView = AppCompatImageView(context)
            imageView.setImageResource(imgSrcCompat)
            mImageView = imageView
            if(imgDirection == LEFT|| imgDirection == TOP){
                addView(imageView, layoutParam)
                if (imgDirection == left) {
                    params.leftMargin = drawablePadding

                } else {
                    params.topMargin = drawablePadding
                }
                addView(titleView, params)


            }else{
                // Title first, then the image with the padding as a margin on the side facing the
                // title; any direction other than RIGHT in this branch is treated as bottom.
                if(imgDirection == RIGHT){
                    addView(titleView,params)
                    layoutParam.leftMargin = drawablePadding
                    addView(imageView,layoutParam)
                }else {
                    addView(titleView,params)
                    layoutParam.topMargin = drawablePadding
                    addView(imageView,layoutParam)


                }

            }
        }

    }

    /**
     * 设置标题
     */
    fun setTitle(@StringRes textId:Int){
        titleView?.setText(textId)
    }

    fun setTitleColor(@ColorRes c: Int) {
        titleView?.setTextColor(resources.getColor(c))
    }

    fun setMTextSize(size: Float) {
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    /**
     * Zero or negative ids are skipped so a caller can change only the color or only the image;
     * the color id goes through setTitleColor as a color resource.
     */
    fun setTextColorAndImage(c: Int ,img:Int) {
        if(c > 0){
            setTitleColor(c)
        }

        if(img > 0){
            mImageView?.setImageResource(img)
        }
    }

    /**
     * These values match the integers read from the direction attribute; TOP is the default.
     */
    companion object{
        private const val LEFT = 0

        private const val TOP = 1

        private const val RIGHT = 2

        private const  val BOTTOM = 3

    }

}
