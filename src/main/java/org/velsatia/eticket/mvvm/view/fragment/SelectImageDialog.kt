/*
 * Bottom sheet that offers album pick, camera capture or cancel, and forwards each tap to the
 * SelectImageDialogListener passed to newInstance. The sheet closes itself on every choice.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.view.View
import android.widget.TextView
import org.velsatia.eticket.R

class SelectImageDialog : BaseBottomSheetDialogFragment() {

    /**
     * The listener is held only in memory, so a sheet recreated by the system has no listener, and
     * its taps just close it.
     */
    private var mListener: SelectImageDialogListener? = null

    companion object {
        fun newInstance(listener: SelectImageDialogListener?): SelectImageDialog {
            val diaog = SelectImageDialog()
            diaog.mListener = listener
            return diaog
        }
    }

    interface SelectImageDialogListener {
        fun onAlbumClick()
        fun onTakePictureClick()
        /**
         * The default body does nothing, so implementers override it only when cancel needs
         * handling.
         */
        fun onDiaglogClose() {
        }
    }

    private lateinit var mAlbum: TextView
    private lateinit var mTakePicture: TextView
    lateinit var mCancel: TextView
    override fun initView() {
        super.initView()

        mDialogView.run {
            // Inside run this resolves to the fragment's setCancelable, so back presses and
            // outside taps leave the sheet open and only the three buttons close it.
            setCancelable(false)
            mAlbum = findViewById(R.id.tv_album)
            mTakePicture = findViewById(R.id.tv_take_picture)
            mCancel = findViewById(R.id.tv_cancel)
        }
        setListener(arrayOf(mAlbum, mTakePicture, mCancel), object : View.OnClickListener {
            override fun onClick(v: View) {
                if (v == mAlbum) {
                    dismiss()
                    mListener?.onAlbumClick()
                } else if (v == mTakePicture) {
                    dismiss()
                    mListener?.onTakePictureClick()
                } else if (v == mCancel) {
                    mListener?.onDiaglogClose()
                    dismiss()
                }
            }
        })
    }
    override fun providerLayout(): Int {
        return R.layout.dialog_select_image
    }
}
