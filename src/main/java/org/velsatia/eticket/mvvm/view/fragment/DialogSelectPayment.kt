/*
 * A bottom-sheet menu of payment actions: setting a priority option, closing auto-pay, cancelling
 * a close request, and a plain cancel. The caller passes a listener through newInstance, picks the
 * visible rows with one of the three flag setters, then shows the dialog. The flags reach the
 * views only in the dialog's show callback, so a setter called after showing has no visible effect
 * until the dialog is shown again. Every tap, cancel included, first forwards the matching
 * listener call and then dismisses.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.thenWithReturn

class DialogSelectPayment : BaseBottomSheetDialogFragment() {

    private lateinit var mPriority: View
    private lateinit var mCloseAutoPay: View
    private lateinit var mCancel: View
    private lateinit var mCancelCloseApply: View

    /**
     * All three flags start false, so if no setter runs before showing, only the cancel row
     * remains visible.
     */
    private var mShowPriorityBtn: Boolean = false
    private var mShowCloseAutoBtn: Boolean = false
    private var isCancelCloseCardApply: Boolean =false
    private var itemClickListener: OnSelectButtonClickListener? = null

    companion object {

        /**
         * The listener is kept on the instance, and null is allowed; with null, taps just dismiss.
         */
        fun newInstance(listener: OnSelectButtonClickListener?): DialogSelectPayment {
            val instance = DialogSelectPayment()
            instance.itemClickListener = listener
            return instance
        }

    }

    interface OnSelectButtonClickListener {
        /**
         * 设置优先选项
         */
        fun onSetPriorityButtonClick()

        /**
         * 关闭自动续费
         */
        fun onCloseAutoPayButtonClick()

        /**
         * 取消关闭代扣申请
         */
        fun onCancelCloseApply()
    }

    /**
     * This also clears the cancel-close flag, and the auto-pay row defaults to shown; for example,
     * setCloseAutoPayBtnShow(true) shows the priority and close-auto rows and hides the
     * cancel-close row.
     */
    fun setCloseAutoPayBtnShow(showPriorityBtn: Boolean, showCloseAutoBtn: Boolean = true) {
        mShowPriorityBtn = showPriorityBtn
        mShowCloseAutoBtn = showCloseAutoBtn
        isCancelCloseCardApply=false
    }

    /**
     * Sets all three rows in one call, with no defaults.
     */
    fun setBtnVisibility(priority: Boolean, autoPay: Boolean, cancelCloseApply: Boolean) {
        mShowPriorityBtn = priority
        mShowCloseAutoBtn = autoPay
        isCancelCloseCardApply = cancelCloseApply
    }

    /**
     * Puts the menu in cancel-close mode, in which that row is the only optional one left visible.
     */
    fun showCancelCloseMenu() {
        isCancelCloseCardApply = true
        mShowPriorityBtn = false
        mShowCloseAutoBtn = false
    }
    /**
     * This parameterless overload runs only from onShow, after initView has bound the views. Each
     * flag maps to VISIBLE when set and GONE otherwise.
     */
    private fun setBtnVisibility() {
        logI("DialogSelectPayment mShowPriorityBtn:$mShowPriorityBtn   mShowCloseAutoBtn:$mShowCloseAutoBtn  isCancelCloseCardApply:$isCancelCloseCardApply", "DialogSelectPayment")
        mCancelCloseApply.visibility = isCancelCloseCardApply.thenWithReturn { View.VISIBLE }.elseWithReturn { View.GONE }
        mPriority.visibility = mShowPriorityBtn.thenWithReturn { View.VISIBLE }.elseWithReturn { View.GONE }
        mCloseAutoPay.visibility = mShowCloseAutoBtn.thenWithReturn { View.VISIBLE }.elseWithReturn { View.GONE }
    }

    override fun initView() {
        mPriority = mDialogView.findViewById(R.id.tv_payment_priority)
        mCloseAutoPay = mDialogView.findViewById(R.id.tv_close_auto_pay)
        mCancel = mDialogView.findViewById(R.id.tv_cancel)
        mCancelCloseApply = mDialogView.findViewById(R.id.tv_cancel_ali_pay_close_apply)

        // Clicks are matched by view identity. mCancel matches no branch, so it only dismisses.
        val listener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                when {
                    view == mPriority -> {
                        itemClickListener?.onSetPriorityButtonClick()
                    }
                    view == mCloseAutoPay -> {
                        itemClickListener?.onCloseAutoPayButtonClick()
                    }
                    view == mCancelCloseApply -> {
                        itemClickListener?.onCancelCloseApply()
                    }
                }
                dismiss()
            }
        }
        setListener(arrayOf(mPriority, mCloseAutoPay, mCancel, mCancelCloseApply), listener)
    }

    override fun providerLayout(): Int {
        return R.layout.dialog_select_payment
    }

    /**
     * Visibility is applied on show rather than in initView, so flag setters called between
     * newInstance and showing still take effect.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(di: DialogInterface) {
                setBtnVisibility()
            }
        })
        return dialog
    }
}
