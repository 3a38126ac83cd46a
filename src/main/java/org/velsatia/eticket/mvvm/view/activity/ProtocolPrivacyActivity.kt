/*
 * Screen listing two privacy agreements. Tapping one opens that agreement's web page through
 * WebArgs, with the matching title. The first entry also reports a click event and statistics
 * before opening its page.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import org.velsatia.eticket.R
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel
import org.velsatia.eticket.widget.ItemInfoView

/**
 * 作用:隐私协议
 */
class ProtocolPrivacyActivity : BaseActivity<BaseViewModel>() {

    override fun setHomeAsUpEnabled() = true

    override fun providerToolbar(): Toolbar? = findViewById(R.id.top_toolbar)

    override fun providerLayoutId() = R.layout.activity_protocol_privacy

    override fun providerTitle() = R.string.protocol_privacy_simple

    override fun initWidget() {
        super.initWidget()
        // One listener serves both items; it matches the clicked view against each item looked up
        // by id.
        val click = View.OnClickListener {
            when(it){
                findViewById<ItemInfoView>(R.id.item_protocol_syx)->{
                    // Tracking is sent before navigation and only for this entry, not for the
                    // second one.
                    uploadClickEvent("隐私协议_click","privacy_agreement")
                    sendStatistics("me_setting_privacy")

                    jumpToProtocol("page/#/privacyagreement",R.string.protocol_privacy_simple)
                }
                findViewById<ItemInfoView>(R.id.item_protocol_mall)->{
                    jumpToProtocol("zhengzhouH5/user-agreement/#/shop-privacy",R.string.protocol_privacy_simple_mall)
                }
            }
        }
        // Both items get the same listener, so the when block above decides the target.
        setOnClickListener(arrayOf(
                findViewById(R.id.item_protocol_syx),
                findViewById(R.id.item_protocol_mall)
        ),click)
    }

    /**
     * 跳转到协议介绍
     */
    private fun jumpToProtocol(path: String, @StringRes title:Int) {
        // The relative path is appended to a fixed base address, and the string resource becomes
        // the web page title.
        WebArgs("https://web.example/op/$path", title).launch(this)
    }
}
