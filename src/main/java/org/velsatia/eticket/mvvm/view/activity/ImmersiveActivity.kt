/*
 * Base activity that lets content draw under the status bar and asks for dark status bar icons,
 * unless a subclass returns false from shouldSetImmersive. The window flags are set before
 * super.onCreate runs. Because content then starts at the top of the screen, setTopMargin pushes
 * the toolbar down by the status bar height.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import org.velsatia.eticket.R
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel

/**
 * 封装一个带有沉浸状态栏的Activity
 */
abstract class ImmersiveActivity<V:BaseViewModel> : BaseActivity<V>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        //沉浸
        if (shouldSetImmersive()) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = window
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                val decorView = window.decorView
                // 设置沉浸式
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
            // Runs at every API level. With dark true, on API 23+ it replaces the flags set above
            // with LIGHT_STATUS_BAR|LAYOUT_FULLSCREEN; on API 21–22 the flags stay
            // LAYOUT_STABLE|LAYOUT_FULLSCREEN.
            setAndroidNativeLightStatusBar(this, true)
        }

        super.onCreate(savedInstanceState)
    }

    /**
     * 设置状态栏边距
     */
    fun setTopMargin() {
        // The cast throws if the toolbar's parent is not a ConstraintLayout. Setting layoutParams
        // back afterwards requests a new layout.
        val params = findViewById<Toolbar>(R.id.top_toolbar).layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = getStatusBarHeight()
        findViewById<Toolbar>(R.id.top_toolbar).layoutParams = params
    }

    open fun shouldSetImmersive(): Boolean {
        return true
    }
    /**
     * Assigns rather than ORs the flags, so earlier flags are replaced. When dark is true below
     * API 23, nothing changes.
     */
    fun setAndroidNativeLightStatusBar(activity: Activity, dark: Boolean) {
        val decorView = activity.window.decorView
        if (dark) {
            if(android.os.Build.VERSION.SDK_INT >= 23){
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        } else {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

}
