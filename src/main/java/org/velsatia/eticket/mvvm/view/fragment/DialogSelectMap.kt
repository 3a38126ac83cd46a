/*
 * Bottom sheet for choosing between two map options, each shown as an image paired with a text
 * view. Tapping either view of an option highlights that pair, reports the choice to the listener
 * only if it differs from mCurSelected, and dismisses the sheet. mCurSelected is false for the
 * left option and true for the metro one.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.velsatia.eticket.R

class DialogSelectMap: BaseBottomSheetDialogFragment() {

    private var mCurSelected = false
    private var mListener:OnMapSelectedListener? = null
    private lateinit var mAmapTv : TextView
    private lateinit var mAmapIv : ImageView
    private lateinit var mMetroTv : TextView
    private lateinit var mMetroIv : ImageView

    companion object {
        fun newInstance(listener:OnMapSelectedListener?) : DialogSelectMap{
            return DialogSelectMap().apply {
                mListener = listener
            }
        }
    }

    interface OnMapSelectedListener {
        fun onSelectedMetroMap(isMetro: Boolean)
    }

    override fun initView() {
        mDialogView.apply {
            mAmapTv = findViewById(R.id.tv_dialog_map_left)
            mAmapIv = findViewById(R.id.iv_dialog_map_left)
            mMetroTv = findViewById(R.id.tv_dialog_map_right)
            mMetroIv = findViewById(R.id.iv_dialog_map_right)
        }
        val click = object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v == mAmapIv || v == mAmapTv) {
                    setSelectedView(true, false)
                } else if (v == mMetroIv || v == mMetroTv) {
                    setSelectedView(true, true)
                }
            }
        }
        setListener(arrayOf(mAmapIv,mAmapTv,mMetroIv,mMetroTv), click)
        // Sets the initial highlight without dismissing. Because isMetro equals mCurSelected here,
        // the listener is not called.
        setSelectedView(false, mCurSelected)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back or an outside tap closes the sheet without a selection, so the listener may never
        // be called.
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    private fun setSelectedView(isDismiss: Boolean,isMetro: Boolean){
        mAmapIv.isSelected = !isMetro
        mAmapTv.isSelected = !isMetro
        mMetroIv.isSelected = isMetro
        mMetroTv.isSelected = isMetro
        // Example: tapping the metro text while mCurSelected is false sets it to true and calls
        // the listener with true. Tapping it again only dismisses.
        if (mCurSelected != isMetro){
            mCurSelected = isMetro
            mListener?.onSelectedMetroMap(isMetro)
        }
        if(isDismiss) {
            dismiss()
        }
    }

    override fun providerLayout(): Int {
        return R.layout.dialog_select_map
    }
}
