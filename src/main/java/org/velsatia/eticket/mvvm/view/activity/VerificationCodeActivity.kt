/*
 * Collects an SMS verification code for a phone number and acts on it according to
 * mArgs.handleType. Type 1 logs in, and types 2, 4, 5 and 6 ask LoginViewModel to check the code.
 * Type 3 passes the code straight to the reset-password page. Before each new code is requested, a
 * SmsCodeDialog web check must succeed, and its result is sent to getCode. The view model's
 * countDowntime, sendCodeSu, loginResult and verifyCodeRight LiveData drive the resend label and
 * decide how the page exits. isPause and mRemainingTime let onResume repaint the label with
 * countdown values that arrived while the page was paused.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_verification_code.*
import org.velsatia.eticket.R
import org.velsatia.eticket.args.ResetPwdArgs
import org.velsatia.eticket.args.VerificationCodeArgs
import org.velsatia.eticket.extentions.formatPhoneWithSpace
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.mvvm.view.fragment.SmsCodeDialog
import org.velsatia.eticket.mvvm.view.fragment.SmsVerify
import org.velsatia.eticket.mvvm.viewmodel.LoginViewModel
import org.velsatia.eticket.widget.CodeView

/**
 * 验证码页面
 */
class VerificationCodeActivity : BaseActivity<LoginViewModel>() {
    //是否展示过验证码对话框
    private var isShowSmsDialog = false

    //每次进入该页面,都显示验证短信
    private val mSmsCodeDialog by lazy {
        // lazy keeps one dialog per activity: the first onResume and every resend click show this
        // same instance, and initWidget attaches its listener once.
        SmsCodeDialog.newInstance()
    }

    /**
     * Set in getBundleData; it is lateinit, so initWidget, the observers and onDestroy all require
     * getBundleData to have run first.
     */
    private lateinit var mArgs: VerificationCodeArgs
    //返回页面时标记
    private var isPause = false

    //重新发送倒计时剩余时间
    private var mRemainingTime = -1L

    override fun providerViewModel() = LoginViewModel::class.java

    override fun getBundleData() {
        mArgs = VerificationCodeArgs.deserializeFrom(intent)
        logI(mArgs.toString(), "login")
    }

    override fun providerLayoutId() = R.layout.activity_verification_code

    override fun initWidget() {
        super.initWidget()
        tv_please_input_code.setText(mArgs.textId)
        // The four characters at indices 3 to 6 are masked before spacing, so 13812345678 becomes
        // 138****5678. replaceRange throws if phoneNum is shorter than 7 characters.
        tv_code_send_su.text = getString(
            R.string.code_has_send_to,
            mArgs.phoneNum.replaceRange(3, 7, "****").toString().formatPhoneWithSpace()
        )
        code_view_login.setOnFinishListener(object : CodeView.OnFinishListener {
            override fun onFinish(text: String) {
                // A handleType outside 1 to 6 leaves the finished code unused. Login sends
                // phoneNumWithNoSpace, while the other branches send phoneNum.
                when (mArgs.handleType) {
                    1 -> {//登录
                        mViewModel?.login(mArgs.phoneNumWithNoSpace, text)
                    }
                    2, 4 -> {
                        mViewModel?.verifyCode(mArgs.phoneNum, text, 0)
                    }
                    3 -> {//重置密码
                        // Type 3 does no server check here; the reset page receives the raw code.
                        ResetPwdArgs(mArgs.phoneNum, text).launch(this@VerificationCodeActivity)
                    }
                    5, 6 -> {
                        mViewModel?.verifyCode(mArgs.phoneNum, text, 1)
                    }
                }
            }
        })
        val listener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (v) {
                    iv_back -> onBackPressed()
                    tv_re_send -> {
                        // The initial value -1 and a finished countdown of 0 both allow a resend,
                        // and any positive remainder ignores the click.
                        if (mRemainingTime > 0) return //倒计时中禁止点击
                        code_view_login.also {
                            it.clean()
                            it.requestFocusFirst()
                        }
                        mSmsCodeDialog.show(supportFragmentManager, "sms_code_dialog")
                    }
                }
            }
        }
        setOnClickListener(tv_re_send, iv_back, listener = listener)

        mSmsCodeDialog.setOnWebVerificationListener(object : SmsCodeDialog.OnWebVerificationListener {
            override fun getVerificationSuccess(data: SmsVerify) {
                runOnUiThread {
                    // The web check's token, sig and sessionId go with the phone number to request
                    // a fresh SMS code on the main thread.
                    mViewModel?.getCode(mArgs.phoneNum, data.token, data.sig, data.sessionId)
                }
            }

            override fun getVerificationError() {
            }

            // Cancelling the web check restores the idle resend text and colour, the same look as
            // a finished countdown.
            override fun cancel() {
                runOnUiThread {
                    tv_re_send.also {
                        it.text = getString(R.string.get_code_wait_time)
                        it.setTextColor(ContextCompat.getColor(this@VerificationCodeActivity, R.color.yellowDAA74B))
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showInputMethod()
    }

    override fun onResume() {
        super.onResume()
        // The flag limits the automatic dialog to the first onResume; after that, only tv_re_send
        // opens it.
        if (!isShowSmsDialog) {
            mSmsCodeDialog.show(supportFragmentManager, "sms_code_dialog")
            isShowSmsDialog = true
        }
        //在onResume中处理倒计时显示
        if (isPause) {
            isPause = false
            // The countdown observer skips drawing while paused, so the latest stored value is
            // drawn here. For example, if the page paused at 40 and the count reached 0 in the
            // background, the idle label is shown.
            if (mRemainingTime <= 0) {
                tv_re_send.also {
                    it.text = getString(R.string.get_code_wait_time)
                    it.setTextColor(ContextCompat.getColor(this@VerificationCodeActivity, R.color.yellowDAA74B))
                }
            } else {
                tv_re_send.also {
                    it.text = getString(R.string.get_code_resend, mRemainingTime)
                    it.setTextColor(ContextCompat.getColor(this@VerificationCodeActivity, R.color.text999999))
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // While true, countDowntime updates only mRemainingTime and leave tv_re_send untouched
        // until onResume.
        isPause = true
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.also { model ->
            model.countDowntime.observe(this, Observer { time ->
                mRemainingTime = time
                if (mRemainingTime < 1) {
                    logI("mRemainingTime:${mRemainingTime}", "login")
                }
                // mRemainingTime is stored before this check, so the resend click and onResume see
                // the current value even while paused.
                if (isPause) return@Observer
                if (time > 0) {
                    tv_re_send.also {
                        it.text = getString(R.string.get_code_resend, time)
                        it.setTextColor(ContextCompat.getColor(this@VerificationCodeActivity, R.color.text999999))
                    }
                } else {
                    tv_re_send.also {
                        it.text = getString(R.string.get_code_wait_time)
                        it.setTextColor(ContextCompat.getColor(this@VerificationCodeActivity, R.color.yellowDAA74B))
                    }
                }
            })
            model.sendCodeSu.observe(this, Observer {
                if (!it) {
                    // A failed send zeroes the remainder, so the resend click works again at once.
                    mRemainingTime = 0
                    tv_re_send.also {
                        it.text = getString(R.string.get_code_wait_time)
                        it.setTextColor(ContextCompat.getColor(this@VerificationCodeActivity, R.color.yellowDAA74B))
                    }
                }
            })
            model.loginResult.observe(this, Observer {
                // first marks success. For type 1, second being true opens the reset page with
                // request code 1, and false closes with RESULT_OK. Type 3 opens the reset page
                // instead.
                if (it.first) {
                    when (mArgs.handleType) {
                        1 -> {//账号登录
                            if (it.second) {
                                ResetPwdArgs(mArgs.phoneNum, code_view_login.getCode(), isFromLogin = true)
                                    .launch(this@VerificationCodeActivity, 1)
                            }
                            if (!it.second) {//登录成功
                                setResult(RESULT_OK)
                                finish()
                            }
                        }
                        3 -> {//重置密码登录
                            ResetPwdArgs(mArgs.phoneNum, code_view_login.getCode())
                                .launch(this@VerificationCodeActivity)
                        }
                    }
                }
                // Only type 1 clears and refocuses the input after a failed login.
                if (it.first.not() && mArgs.handleType == 1) {
                    code_view_login.also {
                        it.clean()
                        it.requestFocusFirst()
                    }
                }
            })
            model.verifyCodeRight.observe(this, Observer {
                logI("验证验证码结果通知:$it", "login")
                // On success, type 2 returns RESULT_OK, type 4 also returns the entered code under
                // "code", and types 5 and 6 open the reset page with fromAccount true only for 5.
                // Any failure clears the input.
                if (it) {
                    when (mArgs.handleType) {
                        2 -> {
                            setResult(RESULT_OK)
                            finish()
                        }
                        4 -> {
                            logI("密码验证返回验证码", "login")
                            val intent = Intent().apply {
                                putExtra("code", code_view_login.getCode())
                            }
                            setResult(RESULT_OK, intent)
                            finish()
                        }
                        5, 6 -> {
                            ResetPwdArgs(mArgs.phoneNum, code_view_login.getCode(), fromAccount = mArgs.handleType == 5)
                                .launch(this@VerificationCodeActivity)
                        }
                        else -> {
                        }
                    }
                }
                if (!it) {
                    code_view_login.also {
                        it.clean()
                        it.requestFocusFirst()
                    }
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK){
            when(requestCode){
                // Request code 1 is the reset page opened after a type 1 login; its RESULT_OK is
                // passed on and this page closes.
                1 ->{
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        when (mArgs.handleType) {
            // Only type 5 reports stay time, measured in milliseconds from mPageStartTime to
            // destruction.
            5 -> {
                uploadPageStayEvent(
                    null,
                    System.currentTimeMillis() - mPageStartTime,
                    "账户管理_修改密码_重置密码验证",
                    "reset_pwd"
                )
            }
        }
    }
}
