/*
 * Base screen for activities that pair a layout with a typed view model. onCreate runs a fixed
 * sequence of hooks, which subclasses override to supply the layout id, view model class and
 * optional factory, toolbar, title, menu and lifecycle observer. The view model is fetched through
 * ViewModelProviders and bound to the lifecycle before initWidget and subscribeUi run, so those
 * hooks can read mViewModel. Full screen is opt-in: one flag sets layout flags once in onCreate,
 * and another re-applies immersive flags whenever the window regains focus.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel

abstract class MvvmActivity<V : BaseViewModel> : AppCompatActivity() {

    /**
     * Stays null when providerViewModel returns null; otherwise it is set during onCreate, so it
     * is usable from initWidget, subscribeUi or later.
     */
    protected var mViewModel: V? = null

    abstract fun providerLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // set layout full screen, set navigation bar none color and set transparent status bar
        if (isSetInnerLayoutFullScreen()) {
            setInnerLayoutFullScreen()
        }
        setContentView(providerLayoutId())
        // Bundle data is read before the toolbar and view model are set up, and initWidget runs
        // after initVm so widgets can use mViewModel; subscribeUi runs last.
        getBundleData()
        setToolbar()
        initVm()
        initWidget()
        setObserver()
        subscribeUi()
    }

    private fun initVm() {
        providerViewModel()?.apply {
            // A supplied factory creates the instance; otherwise the provider's default factory is
            // used.
            mViewModel = if (providerFactory() != null) {
                ViewModelProviders.of(this@MvvmActivity, providerFactory()!!).get(this)
            } else {
                ViewModelProviders.of(this@MvvmActivity).get(this)
            }
            // Hands the activity lifecycle to the view model; skipped entirely when no view model
            // class is provided.
            mViewModel?.bind2Life(lifecycle)
        }
    }


    /**
     * 添加系统UI改变的监听器
     */
    private fun addSysUiChangeListener() {
        if (isSetFullScreen()) {
            window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
                if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
                    logI("SYSTEM_UI_FLAG_FULLSCREEN == 0", "main")
                    hideSystemUI()
                }
            }
        }
    }


    open fun getBundleData() {}

    private fun setToolbar() {
        providerToolbar()?.apply {
            setSupportActionBar(this)
            supportActionBar?.let {
                it.setDisplayHomeAsUpEnabled(setHomeAsUpEnabled())
                it.setHomeButtonEnabled(setHomeAsUpEnabled())
                // The default of -1 leaves top_title untouched; a positive string id needs
                // top_title in the layout.
                if (providerTitle() > 0) {
                    findViewById<TextView>(R.id.top_title).setText(providerTitle())
                }
            }

        }
        // Clears the activity title so the action bar shows no default title beside the custom
        // top_title text.
        title = null
    }

    open fun setTitleString(title: String) {
        val titleTxt = findViewById<TextView>(R.id.top_title)
        titleTxt.text = title
    }

    open fun setTitleString(@StringRes title: Int) {
        val titleTxt = findViewById<TextView>(R.id.top_title)
        titleTxt.setText(title)
    }

    protected fun setFullScreen() {
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val menuId = providerMenuId()
        // Returning true displays the inflated menu; with the default -1 the base behaviour
        // decides.
        if (menuId > 0) {
            menuInflater.inflate(menuId, menu)
            return true
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow enabled in setToolbar goes to onBackPressed, which here simply finishes
            // the activity.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    open fun providerMenuId() = -1
    open fun initWidget() {}

    override fun onBackPressed() {
        finish()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 获取状态栏高度
     *
     */
    fun getStatusBarHeight(): Int {
        // Looks up the platform status bar height dimen by name and returns 0 when it is absent.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return when {
            resourceId > 0 -> resources.getDimensionPixelSize(resourceId)
            else -> 0
        }
    }

    private fun setObserver() {
        provideObserver()?.let {
            // A null provider adds nothing; otherwise the observer receives this activity's
            // lifecycle events.
            lifecycle.addObserver(it)
        }
    }

    fun setOnClickListener(views: Array<View>, listener: View.OnClickListener) {
        views.forEach {
            it.setOnClickListener(listener)
        }
    }

    /**
     * The same listener on each of the views (callers list the views one by one).
     */
    @JvmName("setOnClickListenerEach")
    fun setOnClickListener(vararg views: View, listener: View.OnClickListener) {
        // Delegates to the array overload; JvmName keeps the two overloads apart, since both take
        // an array of views on the JVM.
        setOnClickListener(arrayOf(*views), listener)
    }

    /**
     * set layout full screen, set navigation bar none color and set transparent status bar
     *
     */
    private fun setInnerLayoutFullScreen() {
        // From M on, the light status bar flag draws dark status bar icons; below M the status bar
        // is tinted with a translucent colour and the action bar is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android 6.0以上透明状态栏
            //设置内容（ContentView)全屏
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            //设置内容（ContentView)全屏
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            // 设置状态栏透明
            window.statusBarColor = Color.parseColor("#20000000")
            supportActionBar?.hide()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Immersive flags are cleared when the user reveals the bars, so they are re-applied on
        // each focus gain.
        if (hasFocus && isSetFullScreen()) {
            hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        //隐藏虚拟按键，并且全屏
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_FULLSCREEN

                        // 隐藏导航栏
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // 沉浸模式
                        or View.SYSTEM_UI_FLAG_IMMERSIVE
                        ////避免底部虚拟按键的高度被清除
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        // 0x00000400
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // 0x00000200
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        // 0x00000002
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar

                )
    }

    open fun subscribeUi() {}

    open fun providerViewModel(): Class<V>? = null
    open fun providerFactory(): ViewModelProvider.NewInstanceFactory? = null
    open fun providerToolbar(): Toolbar? = null
    open fun providerTitle(): Int = -1
    open fun provideObserver(): LifecycleObserver? = null
    open fun isSetFullScreen(): Boolean = false
    open fun setHomeAsUpEnabled(): Boolean = false
    open fun setNoScreenShot(): Boolean = false

    /**
     * use this layout has full screen
     */
    open fun isSetInnerLayoutFullScreen(): Boolean = false
}
