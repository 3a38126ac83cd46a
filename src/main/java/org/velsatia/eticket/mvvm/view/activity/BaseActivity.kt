/*
 * Provides an abstract activity base that connects a BaseViewModel's LiveData signals to on-screen
 * feedback: reused toasts, a lazily created loading dialog, and a session-expiry dialog that logs
 * the user out and opens login. subscribeUi registers those observers. onCreate and onNewIntent
 * parse a push payload from the launching intent, report the open and hand its extras to
 * PushMessageReceiver. Analytics page tracking runs in onResume and onPause. onDestroy uploads a
 * stay-time event measured from mPageStartTime, then tears down the view model, the dialog and the
 * custom toast.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.lifecycle.Observer

import cn.jpush.android.api.JPushInterface

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent

import org.json.JSONException
import org.json.JSONObject
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.LoginArgs
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel
import org.velsatia.eticket.receiver.PushMessageReceiver
import org.velsatia.eticket.statistics.StatisticsHandler
import org.velsatia.eticket.widget.LoadingDialog
import org.velsatia.eticket.widget.ToastUtil

/**
 * 申明：这个类是自己的Activity基类，用于功能整合
 *
 */
abstract class BaseActivity<V : BaseViewModel> : MvvmActivity<V>() {

    /**
     * 请求对话框
     */
    private lateinit var mRequestDialog: LoadingDialog

    /**
     * 定制Toast
     */
    private lateinit var mCustomizeToast: ToastUtil


    /**
     * Set in onCreate and subtracted from the current time in onDestroy to give the stay duration
     * in milliseconds; it stays 0 until onCreate runs.
     */
    protected var mPageStartTime = 0L

    /**
     * 直接对mToast修改而不必每次都new对象，防止重复弹出toast
     */
    private var mToast: Toast? = null


    open fun <T> onEvent(type: Int, data: T) {}

    /**
     * Called once from onCreate, after the page start time is recorded; the default does nothing.
     */
    open fun setCenterTitle() {}

    open fun isManualStatistics(): Boolean {
        return false
    }

    /**
     * Applied only when the loading dialog is first created in showMRequestDialog, so a later
     * change has no effect on a dialog that already exists.
     */
    @StringRes
    open fun providerLoadingText(): Int {
        return R.string.loading
    }

    protected fun sendStatistics(eventName: String) {
    }

    /**
     * Subclasses that override this must call super, otherwise none of the toast, loading or
     * session-expiry observers are registered. The observers are bound to this activity's
     * lifecycle. Nothing is registered if mViewModel is null.
     */
    @CallSuper
    override fun subscribeUi() {
        mViewModel?.apply {
            // Null messages are skipped, and every message goes through the single reused mToast.
            toastMsg.observe(this@BaseActivity, Observer { it?.let { m -> showMToast(m) } })
            toastLongMsg.observe(this@BaseActivity, Observer { it?.let { m -> showMToast(m, Toast.LENGTH_LONG) } })
            toastLongResId.observe(this@BaseActivity, Observer {
                showMToast(it, Toast.LENGTH_LONG)
            })
            toastResId.observe(this@BaseActivity, Observer {
                showMToast(it)
            })
            customizeToast.observe(this@BaseActivity, Observer {
                showCustomizeToast(it)
            })
            customizeToastStr.observe(this@BaseActivity, Observer {
                showCustomizeToast(it)
            })
            // true shows the dialog with its current text and false dismisses it.
            showLoadingDialog.observe(this@BaseActivity, Observer {
                if (it) {
                    showMRequestDialog()
                } else {
                    dismissMRequestDialog()
                }
            })

            // Carries a pair of a show flag and a string resource id, and the id becomes the
            // dialog text. For example, (true, 0) shows the dialog with its default text, because
            // showMRequestDialog ignores ids that are not positive.
            showLoadingDialogWithMsg.observe(this@BaseActivity, Observer {
                logI("isShowInfo = $it ", "isShowInfo")
                it?.apply {
                    if (first) {
                        showMRequestDialog(second)
                        logI("isShowInfo = show ", "isShowInfo")
                    } else {
                        dismissMRequestDialog()
                        logI("isShowInfo = false ", "isShowInfo")
                    }
                }
            })

            // Only codes 1004 and 1 are acted on. The session is cleared before the dialog
            // appears, so the user is logged out even if the dialog is never confirmed. Code 1004
            // selects login_over_time and code 1 selects login_over_time_normal.
            loginOverTime.observe(this@BaseActivity, Observer {
                if (it == 1004 || it == 1) {
                    UserManager.instance.logOut()
                    showLoginOverTimeDialog(it)
                }
            })
        }
    }


    /**
     * 显示登陆过期提示
     */
    private fun showLoginOverTimeDialog(code: Int) {
        // Only the ensure button is given a listener, and it dismisses the dialog before opening
        // the login screen.
        createNormalDialog(
                this,
                -1,
                if (code != 1004) R.string.login_over_time_normal else R.string.login_over_time,
                R.string.ensure,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    doLoginOverTime()
                },
                0,
                null,
                false,
                false
        ).show()
    }

    /**
     * 处理登陆过期
     */
    private fun doLoginOverTime() {
        // Any loading dialog is dismissed first, so it does not remain on top while login is
        // launched.
        dismissMRequestDialog()
        LoginArgs(isLoginSuStartMain = true).launch(this)
    }

    /**
     * Unlike the expiry path, this logs out and launches login immediately without a dialog. It
     * can prefill the phone number and passes goPwd on to LoginArgs.
     */
    protected fun loginAgain(phoneNum: String? = null, goPwd: Boolean = false) {
        UserManager.instance.logOut()
        LoginArgs(isLoginSuStartMain = true, phoneNum = phoneNum, goPwd = goPwd).launch(this)
    }


    /***
     * 正在请求的Dialog
     */
     @SuppressLint("ResourceType")
     fun showMRequestDialog(@StringRes msg: Int = 0) {
        // The dialog is created on first use, and the text from providerLoadingText is set only at
        // that moment.
        if (!this::mRequestDialog.isInitialized) {
            mRequestDialog = LoadingDialog(this)
            mRequestDialog.setText(providerLoadingText())
        }
        // Calling this while the dialog is visible does nothing, so repeated show signals neither
        // stack nor change the text.
        if (mRequestDialog.isShowing) return
        // Only a positive resource id replaces the text; the default 0 shows the dialog with
        // whatever text it already has.
        if (msg > 0) {
            mRequestDialog.showWithText(msg)
        } else {
            mRequestDialog.show()
        }

    }

    protected fun dismissMRequestDialog() {
        // Checks both that the dialog exists and that it is showing, so this can be called before
        // any dialog was created.
        if (this::mRequestDialog.isInitialized && mRequestDialog.isShowing) mRequestDialog.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Page tracking is keyed by the concrete subclass's canonical name, so each subclass
        // reports as its own page.
        MobclickAgent.onPageStart(javaClass.canonicalName)
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(javaClass.canonicalName)
        MobclickAgent.onPause(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on a fresh launch, because after recreation from saved state the same
        // intent would be parsed and reported a second time.
        if (savedInstanceState == null) {
            handleOpenClick()
        }
        mPageStartTime = System.currentTimeMillis()
        setCenterTitle()
        registerEvent()
    }

    private fun registerEvent() {
    }


    /**
     * Reads the payload from the intent's data URI first and falls back to the JMessageExtra
     * string extra. If neither is present it returns early.
     */
    fun handleOpenClick() {
        var data: String? = null
        if (intent.data != null) {
            data = intent.data!!.toString()
        }
        if (TextUtils.isEmpty(data) && intent.extras != null) {
            data = intent.extras!!.getString("JMessageExtra")
        }
        logI("msg content is: $data", TAG)
        if (TextUtils.isEmpty(data)) {
            return
        }

        try {
            // optString and optInt return an empty string or 0 for absent keys, so missing fields
            // do not throw; only an unparseable payload does.
            val jsonObject = JSONObject(data!!)

            var extras: String
            val msgId = jsonObject.optString(KEY_MSGID)
            val whichPushSDK = jsonObject.optInt(KEY_WHICH_PUSH_SDK)
            val title = jsonObject.optString(KEY_TITLE)
            val content = jsonObject.optString(KEY_CONTENT)

            extras = jsonObject.optString(KEY_EXTRAS)

            logI("StringBuilder :" + StringBuilder().apply {
                append("msgId:").append(msgId.toString()).append("\n")
                append("title:").append(title.toString()).append("\n")
                append("content:").append(content.toString()).append("\n")
                append("extras:").append(extras.toString()).append("\n")
                append("platform:").append(getPushSDKName(whichPushSDK))
            }, TAG)
            // Reports the open to the push SDK, passing the rom_type value narrowed to a byte.
            JPushInterface.reportNotificationOpened(this, msgId, whichPushSDK.toByte())

            val ob: Map<String, String>?
            if ((extras != null) && (!"".equals(extras))) {
                val jpushBean: Map<String, String> = Gson().fromJson(extras, object : TypeToken<Map<String, String>>() {}.type)
                ob = Gson().fromJson(jpushBean["extra"], object : TypeToken<Map<String, String>>() {}.type)
            } else {
                ob = null
            }
            logI("jpushData = $ob", TAG)
            PushMessageReceiver.handldeNotification(applicationContext, ob)

        } catch (e: JSONException) {
            logI("parse notification error", TAG)
        }

    }

    /**
     * setIntent must come before handleOpenClick, because that method reads getIntent(); without
     * it the earlier launch intent would be parsed again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleOpenClick()
    }

    /**
     * Sends a click record with no id and zero duration, forwarding desc and clickId unchanged.
     */
    protected fun uploadClickEvent(desc: String, clickId: String) {
        StatisticsHandler.uploadEvent(1, null, 0L, desc, clickId)
    }

    /**
     * Subclasses return a pair of desc and clickId to have their stay time uploaded in onDestroy;
     * the default null skips the upload.
     */
    open fun uploadStayTime(): Pair<String, String>? {
        return null
    }

    protected fun uploadPageStayEvent(aId: String? = null, stayTime: Long, desc: String, clickId: String) {
        StatisticsHandler.uploadEvent(2, aId, stayTime, desc, clickId)
    }

    override fun onDestroy() {
        // Both strings must be non-empty. For example, a page started at 1000 ms and destroyed at
        // 6500 ms uploads a stay of 5500 ms.
        uploadStayTime()?.apply {
            if (first.isNotEmpty() && second.isNotEmpty()) {
                uploadPageStayEvent(null, System.currentTimeMillis() - mPageStartTime, first, second)
            }
        }
        // The loading dialog and custom toast are cleared before super.onDestroy, so neither stays
        // attached to the finishing activity.
        mViewModel?.onDestroy()
        dismissMRequestDialog()
        if (this::mCustomizeToast.isInitialized) {
            mCustomizeToast.hide()
        }
        super.onDestroy()
    }

    /**
     * 初始化Toast
     */
    private fun initCustomToast(){
        // Created once with the view_toast layout and reused for every custom toast afterwards.
        if (!this::mCustomizeToast.isInitialized) {
            mCustomizeToast = ToastUtil(this, R.layout.view_toast)
        }
    }

    /**
     * 展示Toast
     */
    protected fun showMToast(msg: String, duration: Int = Toast.LENGTH_SHORT) {
        // The first call creates and shows a toast on the application context. Later calls reuse
        // it, replacing its text and showing it again only if its view is not already shown, so
        // rapid calls update one toast instead of queuing several. The duration is used only when
        // the toast is created.
        if (mToast == null) {
            Toast.makeText(applicationContext, msg, duration).apply {
                show()
                mToast = this
            }
        } else {
            mToast!!.run {
                setText(msg)
                if (view?.isShown != true) {
                    mToast?.show()
                }
            }
        }
    }

    /**
     * 展示Toast(字符串id方式)
     */
    protected fun showMToast(@StringRes msg: Int, duration: Int = Toast.LENGTH_SHORT) {
        // Shares mToast with the string overload, so whichever overload runs first fixes the
        // duration for both.
        if (mToast == null) {
            Toast.makeText(applicationContext, msg, duration).apply {
                show()
                mToast = this
            }
        } else {
            mToast!!.run {
                setText(msg)
                if (view?.isShown != true) {
                    mToast?.show()
                }
            }
        }
    }

    /**
     * 展示定制Toast
     */
    protected fun showCustomizeToast(msg: Int) {
        // The custom toast is created here on first use, so no separate setup call is required.
        initCustomToast()
        mCustomizeToast.show(msg)
    }

    protected fun showCustomizeToast(msg: String) {
        initCustomToast()
        mCustomizeToast.show(msg)
    }

    fun showDragonErrorMsg(msg: String?, errorCode: String?) {
        // Shows nothing unless both the message and the error code are non-empty; the code fills
        // the first argument of dragon_error_msg and the message the second.
        if (msg != null && !TextUtils.isEmpty(msg) && !TextUtils.isEmpty(errorCode)) {
            showMToast(getString(R.string.dragon_error_msg, errorCode!!, msg))
        }
    }

    fun goPermissionSetting() {
        val intent = Intent()
        // Opens the system app-details settings screen for this package, where the user can grant
        // permissions manually.
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    protected fun showInputMethod() {
        // Changes the window's soft-input mode. The EditText overloads below call the input method
        // service directly instead.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    protected fun hiddenInputMethod() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    protected fun showInputMethod(view: EditText) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    protected fun hideInputMethod(view: EditText) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * true shows the plain text and false masks it; the cursor is then placed at the end of the
     * current text.
     */
    protected fun showOrHiddenPwd(editText: EditText, show: Boolean) {
        editText.transformationMethod = show.thenWithReturn {
            HideReturnsTransformationMethod.getInstance()
        }.elseWithReturn {
            PasswordTransformationMethod.getInstance()
        }
        editText.setSelection(editText.text.toString().length)
    }

    /**
     * Used only for the log line in handleOpenClick. Any code not listed falls back to "jpush",
     * which code 0 also yields.
     */
    private fun getPushSDKName(whichPushSDK: Int): String {
        var name: String
        when (whichPushSDK) {
            0 -> name = "jpush"
            3 -> name = "meizu"
            8 -> name = "fcm"
            2 -> name = "huawei"
            1 -> name = "xiaomi"
            4 -> name = "oppo"
            5 -> name = "vivo"
            else -> name = "jpush"
        }

        return name
    }

    /**
     * Holds the keys that handleOpenClick reads from the notification-open JSON, plus TAG, which
     * labels its log lines.
     */
    companion object {
        private const val TAG = "OpenClickActivity_JPush"
        private const val KEY_MSGID = "msg_id"
        private const val KEY_WHICH_PUSH_SDK = "rom_type"
        private const val KEY_TITLE = "n_title"
        private const val KEY_CONTENT = "n_content"
        private const val KEY_EXTRAS = "n_extras"
    }

}
