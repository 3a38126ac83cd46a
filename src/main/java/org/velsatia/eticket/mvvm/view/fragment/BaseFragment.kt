/*
 * Gives fragments a shared base on top of MvvmFragment. It times the page and sends click and stay
 * events through StatisticsHandler, and it reports Umeng page starts and ends when a subclass opts
 * in. It also owns one loading dialog, one system toast and one custom toast per fragment.
 * subscribeUi connects the view model's toast, loading and login-timeout LiveData to those
 * helpers, so subclasses drive that UI by posting values.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import com.umeng.analytics.MobclickAgent
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.LoginArgs
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel
import org.velsatia.eticket.statistics.StatisticsHandler
import org.velsatia.eticket.widget.LoadingDialog
import org.velsatia.eticket.widget.ToastUtil

abstract class BaseFragment<V : BaseViewModel> : MvvmFragment<V>() {
    
    /**
     * Start of the stay interval, which onDestroy subtracts from the current time: a start of
     * 10_000 and a destroy at 25_000 report 15_000 ms.
     */
    protected var mPageStartTime = 0L
    
    /**
     * Fallback Umeng page name, the subclass's canonical class name, used when pageName() returns
     * 0.
     */
    private val mPageName: String = javaClass.canonicalName
    
    override fun loadData() {
        super.loadData()
        
        // Each call restarts the stay clock, so a repeated load shortens the reported stay.
        mPageStartTime = System.currentTimeMillis()
    }
    
    protected fun uploadClickEvent(desc: String, clickId: String) {
        // Event type 1 passes no id and zero stay time; only uploadPageStayEvent sends type 2 with
        // a real duration.
        StatisticsHandler.uploadEvent(1, null, 0L, desc, clickId)
    }
    
    protected fun uploadPageStayEvent(aId: String? = null, stayTime: Long, desc: String, clickId: String) {
        StatisticsHandler.uploadEvent(2, aId, stayTime, desc, clickId)
    }
    
    /**重写该方法返回页面停留统计的描述和点击id**/
    open fun uploadStayTime(): Pair<String, String>? {
        return null
    }
    
    /**
     * Stops at the first view that throws: earlier views keep the listener, later ones get none,
     * and the failure is only logged.
     */
    open fun setOnClickListener(views: Array<View>, listener: View.OnClickListener) {
        try {
            views.forEach {
                it.setOnClickListener(listener)
            }
        } catch (e: Exception) {
            "点击事件异常".logI()
        }
    }
    
    /**
     * The same listener on each of the views (callers list the views one by one).
     */
    @JvmName("setOnClickListenerEach")
    fun setOnClickListener(vararg views: View, listener: View.OnClickListener) {
        // Delegates to the array version, so an override of that version also applies here. The
        // JvmName is needed because both overloads compile to a View[] parameter.
        setOnClickListener(arrayOf(*views), listener)
    }

    protected fun sendStatistics(eventName: String) {
    }
    
    /**控制手动统计页面的开关**/
    open fun isManualStatistics(): Boolean = false
    
    /**如需使用统计功能,请重写该方法**/
    open fun pageName(): Int = 0
    
    /**
     * Only setUserVisibleHint changes this; while it is false, showMRequestDialog does nothing.
     */
    var isVisibleToUser: Boolean = false
    private var mRequestDialog: LoadingDialog? = null
    
    override fun onResume() {
        super.onResume()
        // Runs only when a subclass opts in; onPause computes the name the same way, so start and
        // end pair up.
        if (isManualStatistics()) {
            MobclickAgent.onPageStart(
                if (pageName() > 0) {
                    getString(pageName())
                } else {
                    mPageName
                }
            )
        }
    }
    
    override fun onPause() {
        super.onPause()
        if (isManualStatistics()) {
            MobclickAgent.onPageEnd(
                if (pageName() > 0) {
                    getString(pageName())
                } else {
                    mPageName
                }
            )
        }
    }
    
    protected fun getRequestDialog(): LoadingDialog? = mRequestDialog
    
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
    }
    
    /**登录超时**/
    private fun showLoginOverTimeDialog(code: Int) {
        // Code 1004 picks login_over_time and any other code login_over_time_normal. The dialog
        // cannot be cancelled, so its positive button is the only way out.
        createNormalDialog(activity, -1, message = if (code == 1004) {
            R.string.login_over_time
        } else {
            R.string.login_over_time_normal
        },
            positiveText = R.string.ensure,
            positiveListener = DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                doLoginOverTime()
            }, isCanceledOnTouchOutside = false, isCancelable = false).show()
    }
    
    @SuppressLint("ResourceType")
    fun showMRequestDialog(@StringRes msg: Int = 0) {
        if (!isVisibleToUser) return
        
        // Created once and reused; context!! throws if the fragment is not attached.
        if (mRequestDialog == null) {
            mRequestDialog = LoadingDialog(context!!).apply {
                setCancelable(true)
            }
        }
        // A dialog that is already showing is left alone, so a second call does not change its
        // text.
        if (mRequestDialog!!.isShowing) return
        if (msg > 0) {
            mRequestDialog!!.showWithText(msg)
        } else {
            mRequestDialog!!.show()
        }
    }
    
    /**
     * Returns true only when a showing dialog was dismissed; false when none exists or it is
     * hidden.
     */
    fun dismissMRequestDialog(): Boolean {
        return if (mRequestDialog != null) {
            if (mRequestDialog!!.isShowing) {
                mRequestDialog!!.isShowing.also {
                    if (it) {
                        mRequestDialog!!.dismiss()
                    }
                }
            } else {
                false
            }
        } else {
            false
        }
    }
    
    override fun onDestroy() {
        // The stay event is sent only when a subclass overrides uploadStayTime() to return a
        // description and a click id.
        uploadStayTime()?.run {
            uploadPageStayEvent(
                null,
                System.currentTimeMillis() - mPageStartTime,
                this.first,
                this.second
            )
        }
        // Closes the loading dialog and the custom toast before super.onDestroy.
        dismissMRequestDialog()
        mCustomizeToast?.hide()
        super.onDestroy()
    }
    
    private var mToast: Toast? = null
    //自定义
    private var mCustomizeToast: ToastUtil? = null
    
    /**
     * One Toast is kept and reused: later calls replace its text and duration, and show() runs
     * only when its view is null or not shown.
     */
    protected fun showMToast(msg: String, duration: Int = Toast.LENGTH_SHORT) {
        if (mToast == null) {
            mToast = Toast.makeText(activity?.applicationContext, msg, duration).apply {
                show()
            }
        } else {
            with(mToast!!) {
                setDuration(duration)
                setText(msg)
                if (view?.isShown != true) {
                    show()
                }
                
            }
        }
    }
    
    /**
     * Same reuse scheme, taking a string resource id.
     */
    protected fun showMToast(@StringRes msg: Int, duration: Int = Toast.LENGTH_SHORT) {
        if (mToast == null) {
            mToast = Toast.makeText(activity?.applicationContext, msg, duration).apply {
                show()
            }
        } else {
            with(mToast!!) {
                setDuration(duration)
                setText(msg)
                if (view?.isShown != true) {
                    show()
                }
                
            }
        }
    }
    
    protected fun showCustomizeToast(msg: Int) {
        initCustomToast()
        mCustomizeToast!!.show(msg)
    }
    
    protected fun showCustomizeToast(msg: String) {
        initCustomToast()
        mCustomizeToast!!.show(msg)
    }
    
    /**
     * Built once with R.layout.view_toast; activity!! throws when the fragment is detached.
     */
    private fun initCustomToast() {
        if (mCustomizeToast == null) {
            mCustomizeToast = ToastUtil(activity!!, R.layout.view_toast)
        }
    }
    
    /**
     * Overrides must call super, or none of the view model's observers are registered.
     */
    @CallSuper
    override fun subscribeUi() {
        // Nothing is observed while mViewModel is null. The fragment is the lifecycle owner, and
        // the toast observers use !!, so a posted null throws.
        mViewModel?.let { viewModel ->
            viewModel.toastMsg.observe(this@BaseFragment, Observer {
                showMToast(it!!)
            })
            viewModel.toastLongMsg.observe(this@BaseFragment, Observer {
                showMToast(it!!, Toast.LENGTH_LONG)
            })
            viewModel.toastResId.observe(this@BaseFragment, Observer {
                showMToast(it!!)
            })
            viewModel.toastLongResId.observe(this@BaseFragment, Observer {
                showMToast(it!!, Toast.LENGTH_LONG)
            })
            viewModel.customizeToast.observe(this@BaseFragment, Observer {
                showCustomizeToast(it!!)
            })
            viewModel.customizeToastStr.observe(this@BaseFragment, Observer {
                showCustomizeToast(it!!)
            })
            
            viewModel.showLoadingDialog.observe(this@BaseFragment, Observer {
                if (it!!) {
                    showMRequestDialog()
                } else {
                    dismissMRequestDialog()
                }
            })
            
            viewModel.showLoadingDialogWithMsg.observe(this@BaseFragment, Observer {
                // A null pair is ignored; true shows the dialog with the second value as its text
                // id, false dismisses it.
                if (it != null) {
                    if (it.first) {
                        showMRequestDialog(it.second)
                    } else {
                        dismissMRequestDialog()
                    }
                }
            })
            
            viewModel.loginOverTime.observe(this@BaseFragment, Observer {
                // Only 1004 and 1 react: the user is logged out first, then the dialog is shown.
                // Other values are ignored.
                if (it == 1004 || it == 1) {
                    UserManager.getInstance().logOut()
                    showLoginOverTimeDialog(it)
                }
            })
        }
        
    }
    
    private fun doLoginOverTime() {
        dismissMRequestDialog()
        // Reached only from the dialog's positive button; activity!! throws if the fragment is
        // detached.
        LoginArgs(isLoginSuStartMain = true).launch(activity!!)
    }
}
