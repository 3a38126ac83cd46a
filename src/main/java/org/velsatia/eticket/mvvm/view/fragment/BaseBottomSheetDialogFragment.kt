/*
 * Base for bottom-sheet dialogs whose content comes from a subclass layout. onCreateDialog
 * inflates providerLayout into the dialog and takes the sheet behavior from the content's parent.
 * Only then does it call initView, so subclasses can use mDialogView and mBehavior there. onStart
 * then opens the sheet fully, and show first removes any earlier fragment with the same tag.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.View

import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    protected lateinit var mDialogView: View
    protected lateinit var mBehavior: BottomSheetBehavior<View>
    lateinit var mBottomSheetDialog: BottomSheetDialog

    @LayoutRes
    abstract fun providerLayout(): Int

    open fun initView() {}

    override fun onStart() {
        super.onStart()
        mBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mBottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        mDialogView = View.inflate(context, providerLayout(), null)
        mBottomSheetDialog.setContentView(mDialogView)
        mBottomSheetDialog.setCancelable(false)
        mBottomSheetDialog.setCanceledOnTouchOutside(true)
        // The content's parent is the sheet container that carries the behavior;
        // BottomSheetBehavior.from throws for a view that has none.
        mBehavior = BottomSheetBehavior.from(mDialogView.parent as View)
        initView()
        return mBottomSheetDialog
    }

    /**
     * Every view given here gets the same listener.
     */
    open fun setListener(views: Array<View>, listener: View.OnClickListener) {
        for (v in views) {
            v.setOnClickListener(listener)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        //解决反复弹出弹窗的bug
        manager?.let { fm ->
            val dialog = fm.findFragmentByTag(tag)
            // Removing a fragment already under this tag stops repeated show calls from stacking
            // two dialogs.
            dialog?.let {
                fm.beginTransaction().remove(it).commit()
            }
        }
        super.show(manager, tag)
    }

    /** Callers holding a nullable manager (Fragment.fragmentManager). */
    @JvmName("showIfAttached")
    fun show(manager: FragmentManager?, tag: String?) {
        manager?.let { show(it, tag) }
    }
}
