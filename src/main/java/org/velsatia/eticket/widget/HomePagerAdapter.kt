/*
 * Turns each Ads item into an ImageView banner page for the LoopVPAdapter base class, loading its
 * cover through MyAppGlideModule and attaching a click listener.
 */
package org.velsatia.eticket.widget

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import org.velsatia.eticket.data.Ads
import org.velsatia.eticket.image.MyAppGlideModule

class HomePagerAdapter(
    private val activity: Activity,
    private val list: MutableList<Ads>,
    viewPager: ViewPager
) : LoopVPAdapter<Ads>(activity, list, viewPager) {

    override fun getItemView(activity: Activity, data: Ads, position: Int): View {
        val itemView = ImageView(activity)
        itemView.setOnClickListener(BannerClickListener())
        // The position is stored as the view id, which the click listener reads back through v.id.
        itemView.id = position
        // TextUtils.isEmpty treats a null cover and an empty cover alike, so the ImageView stays
        // blank.
        if (!TextUtils.isEmpty(data.cover)) {
            MyAppGlideModule.load(activity, data.cover, itemView)
        }
        return itemView
    }

    private inner class BannerClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Banner clicks currently trigger no action
            v.id
            list.size
        }
    }
}
