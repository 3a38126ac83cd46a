/*
 * View extensions that set visibility, plus bgColor, which resolves a color resource id through
 * the view's context before applying it.
 */
package org.velsatia.eticket.extentions

import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun View.invisible(){
    this.visibility  = View.INVISIBLE
}

fun View.visible(){
    this.visibility  = View.VISIBLE
}

fun View.gone(){
    this.visibility  = View.GONE
}

fun View.bgColor(@ColorRes color: Int){
    this.setBackgroundColor(ContextCompat.getColor(this.context, color))
}
