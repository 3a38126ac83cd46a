/*
 * Binds an article to a card with a rounded cover image, a title, a subtitle and an optional click
 * listener. Its holder extends EpoxyHolder directly and looks up each child view eagerly in
 * bindView, unlike the lazy delegates of BaseEpoxyHolder.
 */
package org.velsatia.eticket.epoxymodel

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.airbnb.epoxy.ModelProp
import org.velsatia.eticket.R
import org.velsatia.eticket.data.Article
import org.velsatia.eticket.extentions.dpToPx
import org.velsatia.eticket.image.MyAppGlideModule

@EpoxyModelClass(layout = R.layout.item_explore)
abstract class ExploreEpoxyModel : EpoxyModelWithHolder<ExploreEpoxyModel.ExploreHolder>() {

    @ModelProp
    lateinit var article: Article

    /**
     * With DoNotHash, a fresh listener object on each build does not count as a model change; it
     * is still applied on every bind.
     */
    @ModelProp(options = [ModelProp.Option.DoNotHash])
    var listener: View.OnClickListener? = null

    override fun bind(holder: ExploreHolder) {

        // A null listener clears any listener left on a recycled row.
        holder.mItemView.setOnClickListener(listener)

        holder.mImgv.let {
            // Only the first cover is shown, and an empty list throws here; the corner radius is 6
            // dp converted to pixels.
            MyAppGlideModule.loadRoundImage(
                it.context,
                article.cover[0],
                6.dpToPx(),
                it
            )
        }
        holder.mTvTitle.text = article.title
        // A null subtitle becomes an empty string, so a recycled row shows no leftover text.
        holder.mTvDesc.text = article.subTitle ?: ""
    }

    class ExploreHolder : EpoxyHolder() {

        lateinit var mImgv: ImageView
        lateinit var mItemView: View
        lateinit var mTvTitle: TextView
        lateinit var mTvDesc: TextView

        /**
         * All three IDs must exist in item_explore.
         */
        override fun bindView(itemView: View) {

            mItemView = itemView

            itemView.let {

                mImgv = it.findViewById(R.id.item_image_explore)
                mTvTitle = it.findViewById(R.id.item_title_explore)
                mTvDesc = it.findViewById(R.id.item_desc_explore)

            }
        }
    }
}
