/*
 * Binds one Article to a home-list row with Epoxy, which generates a concrete subclass of this
 * abstract model and sets its attributes. The holder looks up the row's views once in bindView.
 * bind then writes the title, time, cover image and play-icon visibility into those cached views.
 */
package org.velsatia.eticket.epoxymodel

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder

import io.reactivex.functions.Consumer as g

import org.velsatia.eticket.R
import org.velsatia.eticket.data.Article
import org.velsatia.eticket.extentions.dpToPx
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.formatToShow
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.image.MyAppGlideModule

@EpoxyModelClass(layout = R.layout.item_home_activity)
abstract class HomeActivityEpoxyModel : EpoxyModelWithHolder<HomeActivityEpoxyModel.HomeActivityHolder>() {

    /**
     * DoNotHash leaves the listener out of the model's equality and hash, so a new listener
     * instance alone does not mark the row as changed.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash) var listener: View.OnClickListener? = null
    /**
     * Must be set before bind runs, or the lateinit access throws.
     */
    @EpoxyAttribute lateinit var article: Article
    @EpoxyAttribute var showNoMore: Boolean = false

    override fun bind(holder: HomeActivityHolder) {
        holder.apply {
            listener?.let { mItemView.setOnClickListener(it) }
            mTitle.text = article.title
            // The formatted time comes back through the Consumer callback, which writes it into
            // mTime.
            article.createdAt.formatToShow(true, g<String> { value ->
                mTime.text = value
            })
            // Needs at least one cover entry, since index 0 is read without a check; corners are
            // rounded by 8 dp converted to pixels.
            mImg.let { view ->
                MyAppGlideModule.loadRoundImage(view.context, article.cover[0], 8.dpToPx(), view)
            }
            // Play icon is shown only for video articles
            mImgPlay.visibility = ("1" == article.isVideo)
                    .thenWithReturn { View.VISIBLE }
                    .elseWithReturn { View.GONE }
        }
    }

    class HomeActivityHolder : EpoxyHolder() {

        lateinit var mItemView: View
        lateinit var mTitle: TextView
        lateinit var mTime: TextView
        lateinit var mImgPlay: ImageView
        lateinit var mImg: ImageView

        /**
         * Caches the view lookups so later bind calls do not search the view tree again.
         */
        override fun bindView(itemView: View) {
            mItemView = itemView
            mTitle = itemView.findViewById(R.id.item_tv_title_home) as TextView
            mTime = itemView.findViewById(R.id.item_tv_time_home) as TextView
            mImg = itemView.findViewById(R.id.item_iv_home) as ImageView
            mImgPlay = itemView.findViewById(R.id.iv_play) as ImageView
        }
    }
}
