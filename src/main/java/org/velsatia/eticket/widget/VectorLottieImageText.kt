/*
 * Builds a compound LinearLayout of a TextView title and a LottieAnimationView, adding both in an
 * order set by the direction attribute. Construction reads the attributes, sets the orientation,
 * then creates the animation view, loads an animation and/or a static image into it, and adds the
 * children. Later calls drive that stored animation view: playAnimation starts it, setProgress
 * jumps to a frame, and resetState stops and rewinds it.
 */
package org.velsatia.eticket.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import org.velsatia.eticket.R

/**
 * Lottie 动画与标题组合的控件，动画位置由方向属性决定
 */
class VectorLottieImageText : LinearLayout{

    constructor(context: Context, attr: AttributeSet):super(context,attr){
        init(context, attr)
    }

    constructor(context :Context, attrs:AttributeSet, defStyleAttr:Int):super(context,attrs,defStyleAttr){
        init(context,attrs)
    }

    private var mHeight:Int = 0

    private var mWidth:Int = 0

    private var mText:String =""

    private var mTextSize:Int  = 10

    var textColor = Color.WHITE

    /**
     * Raw resource id of a Lottie animation, -1 when absent; it is public but read only while the
     * children are built.
     */
    var imgSrcCompat = -1

    /**
     * Resource id of a static image, -1 when absent, set on the same animation view.
     */
    private var mSrc = -1

    var drawablePadding = 0

    private var imgDirection = TOP

    private lateinit var titleView:TextView

    private var mImageView: LottieAnimationView? = null

    /**
     * init 方法
     */
    private fun init(context: Context, attrs : AttributeSet){

        gravity = Gravity.CENTER
        initAttrs(context, attrs)

    }

    private fun initAttrs(context: Context,attrs: AttributeSet){
        // The array is recycled in finally so it is released even when a lookup throws; every
        // field must be set here because addView reads them next.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VectorLottieImageText)
        try {
            mHeight = typedArray.getDimensionPixelSize(
                R.styleable.VectorLottieImageText_moudourep_lottieHeight,
                0
            )
            mWidth = typedArray.getDimensionPixelSize(
                R.styleable.VectorLottieImageText_moudourep_lottieWidth,
                0
            )
            mText =  typedArray.getString(R.styleable.VectorLottieImageText_moudourep_lottieText) ?:""
            mTextSize = typedArray.getDimensionPixelSize(
                R.styleable.VectorLottieImageText_moudourep_lottieTextSize,
                mTextSize
            )
            textColor = typedArray.getColor(
                R.styleable.VectorLottieImageText_moudourep_lottieTextColor,
                ContextCompat.getColor(context, android.R.color.white)
            )
            imgSrcCompat = typedArray.getResourceId(
                R.styleable.VectorLottieImageText_moudourep_lottieFillImg,
                -1
            )
            drawablePadding = typedArray.getDimensionPixelSize(
                R.styleable.VectorLottieImageText_moudourep_vectorPadding,
                0
            )
            mSrc = typedArray.getResourceId(
                R.styleable.VectorLottieImageText_moudourep_lottieSrc,
                -1
            )
            imgDirection = typedArray.getInt(
                R.styleable.VectorLottieImageText_moudourep_lottieDirection,
                imgDirection
            )

        } finally {
            typedArray.recycle()
        }
        orientation = if(imgDirection == LEFT || imgDirection == RIGHT) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        addView(context)
    }

    @SuppressLint("WrongConstant")
    private fun addView(context: Context) {
        val params = LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        val view = TextView(context)
        view.text = mText
        view.setTextColor(textColor)
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTextSize.toFloat())
        titleView = view
        // Positive dimensions become exact pixel sizes and zero keeps WRAP_CONTENT, e.g. width 0
        // and height 64 give a wrap-width animation 64px tall.
        val layoutParam = LayoutParams(if(mWidth > 0 ) mWidth else LayoutParams.WRAP_CONTENT ,if(mHeight > 0 ) mHeight else LayoutParams.WRAP_CONTENT)

        // The animation view is created and added even when neither resource attribute is set.
        val imageView = LottieAnimationView(context)
        if(imgSrcCompat != -1 ) {
            imageView.setAnimation(imgSrcCompat)
        }

        // Runs after setAnimation, so when both attributes exist the static image is applied last.
        if(mSrc != -1 ){
            imageView.setImageResource(mSrc)
        }
        mImageView = imageView
        if(imgDirection == LEFT || imgDirection == TOP){
            addView(imageView, layoutParam)
            if (imgDirection == left) {
                params.leftMargin = drawablePadding

            } else {
                params.topMargin = drawablePadding
            }
            addView(titleView, params)


        }else{
            // Title goes first and the animation second with the padding on its leading edge; any
            // value other than RIGHT, such as BOTTOM, stacks it below with a top margin.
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
     * Ids of zero or below are ignored, letting callers update just one of the two; the image
     * replaces what the animation view shows.
     */
    fun setTextColorAndImage(c: Int ,img:Int) {
        if(c > 0){
            setTitleColor(c)
        }

        if(img > 0){
            mImageView?.setImageResource(img)
        }
    }

    fun playAnimation(){
        mImageView?.playAnimation()
    }

    /**
     * Cancelling first stops the running animator so it cannot overwrite the rewind; progress 0f
     * then shows the first frame.
     */
    fun resetState(){
        mImageView?.cancelAnimation()
        mImageView?.progress = 0f
    }

    /**
     * Lottie progress runs from 0f at the first frame to 1f at the last, e.g. 0.5f shows the
     * midpoint.
     */
    fun setProgress(progress:Float){
        mImageView?.progress = progress
    }

    companion object{
        private const val LEFT = 0

        private const val TOP = 1

        private const val RIGHT = 2

        private const  val BOTTOM = 3

    }

}
