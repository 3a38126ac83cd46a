/*
 * Customizes the SDK's base web view activity: on creation it hides the inherited close button,
 * plays an enter animation and, from Lollipop on, makes the status bar transparent.
 */
package org.velsatia.eticket

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button

import com.ccbsdk.ui.activity.CCBBaseWebViewActivity

/**
 * @Description: 建行SDK
 */
class CCBH5CustomActivity : CCBBaseWebViewActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mCloseBtn: Button = closeButton
        mCloseBtn.visibility = View.GONE
        overridePendingTransition(R.anim.enter, R.anim.in_no_out)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = window
            //这里是设置HTML页面所有顶部状态栏的颜色
            window.statusBarColor = resources.getColor(android.R.color.transparent)
        }
    }

    override fun finish() {
        super.finish()
        // Setting the transition after super.finish replaces the default close animation with this
        // exit pair.
        overridePendingTransition(R.anim.in_no_out, R.anim.out)
    }
}
