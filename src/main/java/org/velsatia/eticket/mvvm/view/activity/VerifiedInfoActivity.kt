/*
 * Shows the signed-in user's certified name and ID number in two info rows, under a toolbar with
 * an up button.
 */
package org.velsatia.eticket.mvvm.view.activity

import kotlinx.android.synthetic.main.activity_verified_info.*
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel
import org.velsatia.eticket.widget.ItemInfoView

class VerifiedInfoActivity : BaseActivity<BaseViewModel>() {
    override fun providerToolbar() = top_toolbar

    override fun initWidget() {
        // With no user, or a null field, that row keeps the text from its layout.
        UserManager.instance.user?.also { user ->
            user.certName?.let {
                item_verified_name.rightText = it
            }
            user.certNo?.let {
                item_verified_id.rightText = it
            }
        }
    }

    override fun providerTitle() = R.string.verified

    override fun setHomeAsUpEnabled() = true
    override fun providerLayoutId() = R.layout.activity_verified_info

}
