/*
 * Shows an agreement dialog that cannot be cancelled and whose text holds two tappable ranges,
 * each of which logs a statistics event and then opens a web page. The layout is inflated when the
 * object is built, and the three TextViews are looked up lazily the first time init uses them.
 * Both buttons only dismiss the dialog until callers replace their listeners through
 * setCancelListener or setEnsureListener, which return the dialog so calls can be chained.
 */
package org.velsatia.eticket.widget

import android.app.Dialog
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import org.velsatia.eticket.R
import org.velsatia.eticket.alipay.StatisticsHelper
import org.velsatia.eticket.args.WebArgs

/**
 * 自定义弹窗
 */
class AgreementDialog(context: Context) : Dialog(context, R.style.Theme_Light_NoTitle_Dialog) {
    /**
     * Declared above init because initializers run from top to bottom, and init needs the inflated
     * view.
     */
    private val mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_agreement, null)
    private val mContent: TextView by lazy { mContentView.findViewById<TextView>(R.id.tv_dialog_agreement_content) }
    private val mCancel: TextView by lazy { mContentView.findViewById<TextView>(R.id.tv_dialog_agreement_cancel) }
    private val mEnsure: TextView by lazy { mContentView.findViewById<TextView>(R.id.tv_dialog_agreement_ensure) }

    init {
        setContentView(mContentView) //设置视图
        setCancelable(false)//取消键无响应
        setCanceledOnTouchOutside(false)//触摸弹窗之外不关闭弹窗
        val listener = View.OnClickListener {
            this@AgreementDialog.dismiss()
        }
        mCancel.setOnClickListener(listener)
        mEnsure.setOnClickListener(listener)
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        mContent.movementMethod = LinkMovementMethod.getInstance()
        mContent.text = clickableString
    }

    /**
     * A getter rather than a stored property, so it is built when init reads it; a stored property
     * declared below init would still be unset at that point.
     */
    private val clickableString: SpannableString
        get() {
            val string = SpannableString(context.getString(R.string.agreement_content))
            // Offsets 66 to 72 and 73 to 79 are fixed character positions in the string resource:
            // a shorter text makes setSpan throw, and any rewording moves the links.
            string.setSpan(object : ClickableSpan() {
                override fun onClick(v: View) {
                    StatisticsHelper.upload("user_agreement")
                    WebArgs(
                        "https://agreements.example/op/page/#/agreement",
                        R.string.protocol_user_simple
                    ).launch(context)
                }
            }, 66, 72, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            string.setSpan(object : ClickableSpan() {
                override fun onClick(v: View) {
                    StatisticsHelper.upload("privacy_agreement")
                    WebArgs(
                        "https://agreements.example/op/page/#/privacyagreement",
                        R.string.protocol_privacy_simple
                    ).launch(context)
                }
            }, 73, 79, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            return string
        }

    /**
     * 取消按钮点击事件
     */
    fun setCancelListener(listener: View.OnClickListener): AgreementDialog {
        // Replaces the default dismiss listener, so the new listener must dismiss the dialog
        // itself if that is wanted.
        mCancel.setOnClickListener(listener)
        return this@AgreementDialog
    }

    /**
     * 确定按钮点击事件
     */
    fun setEnsureListener(listener: View.OnClickListener): AgreementDialog {
        mEnsure.setOnClickListener(listener)
        return this@AgreementDialog
    }
}
