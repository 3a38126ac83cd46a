/*
 * A trimmed bottom sheet with only a priority option and a cancel row. The listener is handed over
 * through newInstance and may be null. Tapping priority forwards onSetPriorityButtonClick, and
 * either tap then dismisses the sheet.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.view.View

import org.velsatia.eticket.R

class DialogSelectPaymentForScanRide : BaseBottomSheetDialogFragment() {

    private lateinit var mPriority: View
    private lateinit var mCancel: View

    private var itemClickListener: OnSelectButtonClickListener? = null

    companion object {

        fun newInstance(listener: OnSelectButtonClickListener?): DialogSelectPaymentForScanRide {
            val instance = DialogSelectPaymentForScanRide()
            instance.itemClickListener = listener
            return instance
        }

    }

    interface OnSelectButtonClickListener {
        /**
         * 设置优先选项
         */
        fun onSetPriorityButtonClick()
    }

    override fun initView() {
        mPriority = mDialogView.findViewById(R.id.tv_payment_priority)
        mCancel = mDialogView.findViewById(R.id.tv_cancel)

        // Only mPriority triggers a callback; mCancel falls through the when and just dismisses.
        val listener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                when {
                    view == mPriority -> {
                        itemClickListener?.onSetPriorityButtonClick()
                    }
                }
                dismiss()
            }
        }
        setListener(arrayOf(mPriority, mCancel), listener)
    }

    override fun providerLayout(): Int {
        return R.layout.dialog_select_payment_for_scan_ride
    }

}
