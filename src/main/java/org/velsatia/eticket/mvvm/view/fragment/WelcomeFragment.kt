/*
 * Shows one drawable: newInstance stores its resource id under the "image" argument key,
 * getBundleData reads it into mImage, and initWidget sets it on iv_welcome.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.os.Bundle
import android.widget.ImageView
import androidx.annotation.DrawableRes as p
import org.velsatia.eticket.R
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel

class WelcomeFragment : BaseFragment<BaseViewModel>() {
    companion object {
        fun newInstance(@p img: Int): WelcomeFragment {
            val fragment = WelcomeFragment()
            val bundle = Bundle()
            bundle.putInt("image", img)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mImage: Int = 0

    override fun getBundleData() {
        val bundle = arguments
        bundle?.let {
            mImage = it.getInt("image")
            // A missing key reads as 0 and throws here; with no arguments at all the check is
            // skipped and mImage stays 0.
            if (mImage == 0) {
                throw RuntimeException("WelcomeFragment must need image resource id")
            }
        }
    }

    override fun initWidget() {
        val iv = view!!.findViewById<ImageView>(R.id.iv_welcome)
        iv.setImageResource(mImage)
    }

    override fun providerLayoutId(): Int {
        return R.layout.fragment_welcome
    }

}
