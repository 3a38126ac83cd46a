/*
 * Converts dp and sp sizes to pixels using the display density, taken either from the EApplication
 * instance or from a passed Context's application context, and formats Float amounts with two
 * decimals.
 */
package org.velsatia.eticket.extentions

import android.content.Context
import android.view.ViewGroup

import org.velsatia.eticket.app.EApplication

/**
 * dp 转 px
 * int 扩展函数
 */
fun Int.dpToPx(): Int{
    // MATCH_PARENT and WRAP_CONTENT are negative layout constants, so they are returned as-is
    // rather than scaled.
    if (this in intArrayOf(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)) return this
    val scale =  EApplication.instance.resources?.displayMetrics?.density!!
    // Truncates toward zero; for example, 10 dp at density 2.75 gives 27.
    return (this * scale).toInt()
}

/**
 * sp 转 px
 */
fun Int.sp2px(): Int{
    val scale =  EApplication.instance.resources?.displayMetrics?.scaledDensity
    // Adding 0.5 rounds to the nearest pixel; for example, 10 sp at scaledDensity 2.75 gives 28.
    return (this*scale!!+0.5f).toInt()
}


/**
 * dp 转 px
 * int 扩展函数
 */
fun Int.dpToPx(ctx:Context):Int{
    if (this in intArrayOf(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)) return this
    val scale =  ctx.applicationContext.resources.displayMetrics?.density!!
    return (this*scale).toInt()
}

/**
 * sp 转 px
 */
fun Int.sp2px(ctx:Context): Int{
    val scale = ctx.applicationContext.resources?.displayMetrics?.scaledDensity
    return (this*scale!!+0.5f).toInt()
}
/**
 * float 扩展函数
 * 保留两位小数
 */
fun Float.toMoney(isNeedUnit:Boolean):String {
    var df = "0.00"
    // DecimalFormat uses the default locale's symbols and HALF_EVEN rounding; 3.5f gives 3.50, or
    // 3.50元 with the unit.
    var decimal = java.text.DecimalFormat(df)
    var formatMoney = decimal.format(this)
    if (isNeedUnit) {
        return formatMoney + "元"
    }
    return formatMoney
}
