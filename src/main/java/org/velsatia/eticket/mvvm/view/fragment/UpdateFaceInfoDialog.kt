/*
 * Bottom-sheet menu offering three text actions: update face info, close face pay and cancel. One
 * click listener compares the clicked view with each field, dismisses the sheet first, then
 * forwards the first two actions to the listener given to newInstance; cancel only dismisses. A
 * bare constructor leaves the listener null, so both actions then just close the sheet.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.view.View
import android.widget.TextView
import org.velsatia.eticket.R

class UpdateFaceInfoDialog : BaseBottomSheetDialogFragment() {
    companion object {
        fun newInstance(listener: UpdateFaceInfoListener): UpdateFaceInfoDialog {
            val fragment = UpdateFaceInfoDialog()
            // The listener lives only in this field, not in the fragment's arguments bundle.
            fragment.mListener = listener
            return fragment
        }
    }

    private lateinit var mUpdateFaceTv: TextView
    private lateinit var mCloseFacePayTv: TextView
    lateinit var mCancel: TextView
    private var mListener: UpdateFaceInfoListener? = null

    override fun initView() {
        super.initView()
        mUpdateFaceTv = mDialogView.findViewById(R.id.tv_update_face_info)
        mCloseFacePayTv = mDialogView.findViewById(R.id.tv_close_face_pay)
        mCancel = mDialogView.findViewById(R.id.tv_cancel)

        val clickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v == mUpdateFaceTv) {
                    dismiss()
                    mListener?.updateFaceInfo()
                } else if (v == mCloseFacePayTv) {
                    dismiss()
                    mListener?.closeFacePay()
                } else if (v == mCancel) {
                    dismiss()
                }
            }
        }
        // All three views share the one listener, which tells them apart by identity.
        val views = arrayOf<View>(mUpdateFaceTv, mCloseFacePayTv, mCancel)
        setListener(views, clickListener)
    }

    override fun providerLayout(): Int {
        return R.layout.dialog_update_face_info
    }

    interface UpdateFaceInfoListener {
        fun updateFaceInfo()
        fun closeFacePay()
    }
}
