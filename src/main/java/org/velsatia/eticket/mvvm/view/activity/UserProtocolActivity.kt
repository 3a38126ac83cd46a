/*
 * Lists four agreements and opens the tapped one in the in-app web page, each under its own title.
 * Only the user agreement also sends click and statistics events.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import kotlinx.android.synthetic.main.activity_user_protocol.*
import org.velsatia.eticket.R
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel

class UserProtocolActivity : BaseActivity<BaseViewModel>() {

    override fun providerLayoutId() = R.layout.activity_user_protocol;

    override fun providerTitle() = R.string.protocol_user_simple

    override fun providerToolbar(): Toolbar? = findViewById(R.id.top_toolbar)

    override fun setHomeAsUpEnabled(): Boolean = true

    override fun initWidget() {
        super.initWidget()
        val listener = View.OnClickListener {
            when (it) {
                item_protocol_syx -> {
                    uploadClickEvent("用户协议_click", "user_agreement")
                    sendStatistics("me_setting_agreement")
                    jumpToProtocol("page/#/agreement", R.string.protocol_user_simple)
                }
                item_protocol_member -> jumpToProtocol("zhengzhouH5/user-agreement/#/wallet-user",
                        R.string.protocol_member)
                item_protocol_mall -> jumpToProtocol("zhengzhouH5/user-agreement/#/shop-serve",
                        R.string.protocol_mall)
                item_protocol_travel_mall -> jumpToProtocol("zhengzhouH5/user-agreement/#/details",
                        R.string.protocol_travel_mall)
            }
        }
        // Every listed view goes through the one listener. A view left out of this array does
        // nothing when tapped.
        setOnClickListener(
            arrayOf<View>(item_protocol_syx, item_protocol_member, item_protocol_mall, item_protocol_travel_mall),
            listener
        )
    }

    /**
     * Each path is appended after /op/ on the same https host, so callers pass only the page part,
     * for example page/#/agreement.
     */
    private fun jumpToProtocol(path: String, @StringRes titleRes: Int) {
        WebArgs(
            url = "https://metro.example/op/$path",
            resTitle = titleRes
        ).launch(this)
    }
}
