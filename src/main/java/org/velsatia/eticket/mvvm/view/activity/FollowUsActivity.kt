/*
 * Shows a menu of three follow channels; tapping one hides the menu, reports a click event, loads
 * that channel's QR image and sets the title and method text, then reveals the code panel. The
 * toolbar home button and the system back button both check the menu layout's visibility. While it
 * is GONE they restore the menu and title and hide the code panel instead of leaving. Otherwise
 * they defer to the base class.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import org.velsatia.eticket.R
import org.velsatia.eticket.image.MyAppGlideModule
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel
import org.velsatia.eticket.widget.ItemInfoView

class FollowUsActivity : BaseActivity<BaseViewModel>() {

    override fun providerToolbar(): Toolbar? = findViewById(R.id.top_toolbar)

    override fun setHomeAsUpEnabled() = true

    override fun providerTitle() = R.string.menu_follow_us

    override fun providerLayoutId() = R.layout.activity_follow_us

    override fun initWidget() {
        // One lambda serves all three items; its argument is matched by identity against a fresh
        // lookup of each item to choose the branch.
        setOnClickListener(findViewById<ItemInfoView>(R.id.item_we_chat),
                findViewById<ItemInfoView>(R.id.item_wei_bo),
                findViewById<ItemInfoView>(R.id.item_info_wei_chat)) {

            val menu: LinearLayout = findViewById(R.id.layout_menu)
            // Hiding the menu first is what later makes back and home restore the menu rather than
            // close the screen.
            menu.visibility = View.GONE

            // A view matching no branch still hides the menu and shows the code panel, with the
            // image and texts left unchanged.
            when {
                it == findViewById<ItemInfoView>(R.id.item_we_chat) -> {
                    uploadClickEvent("郑州地铁微信公众号_click", "metro_wechatMP")
                    loadImage(R.drawable.zz_weixin_public)
                    findViewById<TextView>(R.id.top_title).setText(R.string.w_chat_public_number)
                    findViewById<TextView>(R.id.tv_method).setText(R.string.follow_us_by_us_we_chat)
                }

                it == findViewById<ItemInfoView>(R.id.item_wei_bo) -> {
                    uploadClickEvent("郑州地铁微博_click", "metro_sina")
                    loadImage(R.drawable.zz_weibo)
                    findViewById<TextView>(R.id.top_title).setText(R.string.zz_wei_bo)
                    findViewById<TextView>(R.id.tv_method).setText(R.string.follow_us_by_us_wei_bo)
                }

                it == findViewById<ItemInfoView>(R.id.item_info_wei_chat) -> {
                    uploadClickEvent("郑州地铁资讯微信_click", "metro_wechat")
                    loadImage(R.drawable.zz_weixin_info)
                    findViewById<TextView>(R.id.top_title).setText(R.string.zz_we_chat_info)
                    // This item reuses the same method text as the public account item.
                    findViewById<TextView>(R.id.tv_method).setText(R.string.follow_us_by_us_we_chat)
                }
            }

            // The panel becomes visible only after its image and texts are set.
            val layoutCode: LinearLayout = findViewById(R.id.layout_code)
            layoutCode.visibility = View.VISIBLE
        }
    }

    /**
     * All three channels draw into the single iv_qr_code view, so each click replaces the previous
     * image.
     */
    private fun loadImage(res: Int) {
        MyAppGlideModule.loadImage(this, res, findViewById(R.id.iv_qr_code))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true, consuming the press, only while the code panel is open.
        return if (item.itemId == android.R.id.home) {
            val menu: LinearLayout = findViewById(R.id.layout_menu)
            if (menu.visibility == View.GONE) {
                findViewById<TextView>(R.id.top_title).setText(R.string.menu_follow_us)
                val menu: LinearLayout = findViewById(R.id.layout_menu)
                menu.setVisibility(View.VISIBLE)
                val layoutCode: LinearLayout = findViewById(R.id.layout_code)
                layoutCode.setVisibility(View.GONE)
                true
            } else {
                super.onOptionsItemSelected(item)
            }
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Mirrors the home button's restore logic; the activity is left only when the menu is already
     * showing.
     */
    override fun onBackPressed() {
        val menu: LinearLayout = findViewById(R.id.layout_menu)
        if (menu.visibility == View.GONE) {
            findViewById<TextView>(R.id.top_title).setText(R.string.menu_follow_us)
            val menu: LinearLayout = findViewById(R.id.layout_menu)
            menu.setVisibility(View.VISIBLE)
            val layoutCode: LinearLayout = findViewById(R.id.layout_code)
            layoutCode.setVisibility(View.GONE)
        } else {
            super.onBackPressed()
        }
    }
}
