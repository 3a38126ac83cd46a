/*
 * Shows three phone hotline rows and an online customer service row. The hotline rows get their
 * name, hours and number from string resources, and tapping a row opens the dialer with that row's
 * number; the first two rows also log click events first. Tapping the service row sets
 * isOpenServer and starts the chat screen. When the user comes back, onResume sees the flag and
 * ends the chat session, then clears the flag, so each chat is ended once.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.meiqia.core.MQManager
import com.meiqia.meiqiasdk.imageloader.MQImage
import com.meiqia.meiqiasdk.util.MQIntentBuilder as l

import org.velsatia.eticket.R
import org.velsatia.eticket.image.MQGlideImageLoader
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel
import org.velsatia.eticket.widget.ItemInfoView

class HotLineActivity :BaseActivity<BaseViewModel>() {
    /**
     * Read and reset only by closeMeiQiaServer, which onResume calls.
     */
    private var isOpenServer: Boolean= false //在线客服是否已由本页开启
    override fun providerToolbar() = findViewById<Toolbar>(R.id.top_toolbar)
    override fun providerLayoutId(): Int = R.layout.activity_hot_line

    override fun providerTitle(): Int = R.string.menu_online_server

    override fun setHomeAsUpEnabled(): Boolean = true

    /**
     * The three hotline rows share one row layout, so the same child ids are looked up inside each
     * row view.
     */
    override fun initWidget() {
        //地铁服务热线data
        findViewById<View>(R.id.item_metro_hot_line).findViewById<TextView>(R.id.tv_line_name).setText(R.string.metro_hot_lin)
        findViewById<View>(R.id.item_metro_hot_line).findViewById<TextView>(R.id.tv_time).setText(R.string.work_time_metro_hot_line)
        findViewById<View>(R.id.item_metro_hot_line).findViewById<TextView>(R.id.tv_phone_num).setText(R.string.metro_hot_lin_phone)
        //电子客票服务热线data
        findViewById<View>(R.id.item_ticket_hot_line).findViewById<TextView>(R.id.tv_line_name).setText(R.string.ticket_hot_lin)
        findViewById<View>(R.id.item_ticket_hot_line).findViewById<TextView>(R.id.tv_time).setText(R.string.work_time_app_hot_line)
        findViewById<View>(R.id.item_ticket_hot_line).findViewById<TextView>(R.id.tv_phone_num).setText(R.string.ticket_hot_lin_phone)
        //城轨热线data
        findViewById<View>(R.id.item_urban_rail_hot_line).findViewById<TextView>(R.id.tv_line_name).setText(R.string.urban_rail_lin)
        findViewById<View>(R.id.item_urban_rail_hot_line).findViewById<TextView>(R.id.tv_time).setText(R.string.work_time_urban_rail_hot_line)
        findViewById<View>(R.id.item_urban_rail_hot_line).findViewById<TextView>(R.id.tv_phone_num).setText(R.string.urban_rail_lin_phone)

        //点击拨打电话
        findViewById<View>(R.id.item_metro_hot_line).setOnClickListener {
            uploadClickEvent("地铁服务热线_click", "mine_metro_hotline")
            sendStatistics("me_hotline_subway")
            callPhone("4000000001")
        }
        findViewById<View>(R.id.item_ticket_hot_line).setOnClickListener {
            uploadClickEvent("商易行服务热线_click", "mine_shangyixing_hotline")
            sendStatistics("me_hotline_app")
            callPhone("4000000002")
        }
        // This row dials directly, with no click-event or statistics logging.
        findViewById<View>(R.id.item_urban_rail_hot_line).setOnClickListener {
            callPhone("4000000003")
        }
        //美洽客服
        findViewById<ItemInfoView>(R.id.item_online_server).setOnClickListener {
            uploadClickEvent("我的_在线客服_click", "mine_meiqia")
            sendStatistics("me_online_server")
            // Set before startActivity, so the onResume that runs on return sees true and ends the
            // conversation.
            isOpenServer = true
            // The image loader is set again on every tap, before the chat screen is built with l.
            MQImage.setImageLoader(MQGlideImageLoader())
            startActivity(l(this@HotLineActivity).build())
        }
    }

    /**
     * This also runs on the first display; the flag is false then, so nothing is ended.
     */
    override fun onResume() {
        super.onResume()
        // 关闭客服留下的通道
        closeMeiQiaServer()
    }
    // 拨打电话
    private fun callPhone(phoneNum: String){
        // ACTION_DIAL only opens the dialer with the number filled in and places no call; any
        // exception, for example when no app handles the intent, is swallowed.
        try {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$phoneNum")
            startActivity(intent)
        }catch (e:Exception){
            // 无可拨号应用时忽略
        }
    }
    private fun closeMeiQiaServer(){
        if (isOpenServer){
            // No callback is given, so the result of ending the conversation is not observed here.
            MQManager.getInstance(this).endCurrentConversation(null)
            // Cleared so that later resumes do not end the conversation again.
            isOpenServer=false
        }
    }
}
