/*
 * Renders one news article in one of three layouts from item_information: a banner image, a
 * single-picture row, or a multi-picture row. The holder looks up every view once in bindView, and
 * bind reuses those references each time the row is recycled. bind first hides all three layouts.
 * It then picks one based on isBanner and the number of cover URLs. Finally it fills that layout's
 * text and loads rounded images through MyAppGlideModule.
 */
package org.velsatia.eticket.epoxymodel

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import io.reactivex.functions.Consumer
import org.velsatia.eticket.R
import org.velsatia.eticket.data.Article
import org.velsatia.eticket.extentions.dpToPx
import org.velsatia.eticket.extentions.formatToShow
import org.velsatia.eticket.image.MyAppGlideModule

@EpoxyModelClass(layout = R.layout.item_information)
abstract class InformationModel : EpoxyModelWithHolder<InformationModel.InformationHolder>() {

    /**
     * DoNotHash keeps this listener out of Epoxy's model diffing, so passing a fresh listener
     * instance does not by itself count as a changed model.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash)
    var listener: View.OnClickListener? = null

    /**
     * Must be set before bind. Covers are read by index, so the banner and single-picture cases
     * need at least one entry.
     */
    @EpoxyAttribute
    lateinit var news: Article

    override fun bind(holder: InformationHolder) {
        // The click listener is attached only when one is supplied.
        listener?.apply { holder.mItemView.setOnClickListener(this) }
        // Hide every layout first, then show the one matching the article's covers
        setViewVisibility(holder.mPicBannerPic, holder.mCtlOnePic, holder.mCtlMultiplePic)
        val url = news.cover
        // A banner takes precedence over the cover count. Only the first cover is shown, and no
        // title, category or time is set.
        if (news.isBanner) {
            holder.run {
                setViewVisibility(mPicBannerPic, gone = false)
                MyAppGlideModule.loadRoundImage(mPicBannerPic.context, url[0], 8.dpToPx(), mPicBannerPic)
            }
        } else if (url.size != 1) {
            holder.run {
                setViewVisibility(mCtlMultiplePic, gone = false)
                mTitleMultiplePic.text = news.title
                mResourceMultiplePic.text = news.category
                // The formatted time arrives through the Consumer callback rather than as a return
                // value, so the text is assigned inside it.
                news.createdAt.formatToShow(true, Consumer { mTimeMultiplePic.text = it })
                when (url.size) {
                    3 -> {
                        MyAppGlideModule.loadRoundImage(mPic1MultiplePic.context, url[0], 8.dpToPx(), mPic1MultiplePic)
                        MyAppGlideModule.loadRoundImage(mPic2MultiplePic.context, url[1], 8.dpToPx(), mPic2MultiplePic)
                        mPic3MultiplePic.run {
                            // The third picture is made visible again because the two-cover branch
                            // hides it, and a recycled holder may still carry that state.
                            setViewVisibility(this, gone = false)
                            MyAppGlideModule.loadRoundImage(context, url[2], 8.dpToPx(), this)
                        }
                    }
                    2 -> {
                        MyAppGlideModule.loadRoundImage(mPic1MultiplePic.context, url[0], 8.dpToPx(), mPic1MultiplePic)
                        MyAppGlideModule.loadRoundImage(mPic2MultiplePic.context, url[1], 8.dpToPx(), mPic2MultiplePic)
                        // With two covers, the third slot is hidden so no stale image from an
                        // earlier binding stays on screen.
                        setViewVisibility(mPic3MultiplePic)
                    }
                }
            }
        } else {
            holder.run {
                setViewVisibility(mCtlOnePic, gone = false)
                mTitleOnePic.text = news.title
                mResourceOnePic.text = news.category
                news.createdAt.formatToShow(true, Consumer { mTimeOnePic.text = it })
                MyAppGlideModule.loadRoundImage(mPicOnePic.context, url[0], 8.dpToPx(), mPicOnePic)
            }
        }
    }

    /**
     * Hides views by default. For example, setViewVisibility(a, b) sets both to GONE, while gone =
     * false sets them to VISIBLE.
     */
    private fun setViewVisibility(vararg views: View, gone: Boolean = true) = views.forEach {
        it.visibility = if (gone) View.GONE else View.VISIBLE
    }

    class InformationHolder : EpoxyHolder() {

        lateinit var mItemView: View
        lateinit var mCtlOnePic: ConstraintLayout
        lateinit var mCtlMultiplePic: ConstraintLayout

        lateinit var mTitleOnePic: TextView
        lateinit var mPicOnePic: ImageView
        lateinit var mResourceOnePic: TextView
        lateinit var mTimeOnePic: TextView
        lateinit var mPicBannerPic: ImageView

        lateinit var mTitleMultiplePic: TextView
        lateinit var mPic1MultiplePic: ImageView
        lateinit var mPic2MultiplePic: ImageView
        lateinit var mPic3MultiplePic: ImageView
        lateinit var mResourceMultiplePic: TextView
        lateinit var mTimeMultiplePic: TextView

        /**
         * Every ID looked up here must exist in item_information, because bind uses these views
         * for every article regardless of which layout is chosen.
         */
        override fun bindView(itemView: View) {
            mItemView = itemView
            mCtlOnePic = itemView.findViewById(R.id.ctl_one_pic)
            mCtlMultiplePic = itemView.findViewById(R.id.ctl_multiple_pic)

            mTitleOnePic = itemView.findViewById(R.id.title_one_pic)
            mPicOnePic = itemView.findViewById(R.id.pic_one_pic)
            mResourceOnePic = itemView.findViewById(R.id.resource_one_pic)
            mTimeOnePic = itemView.findViewById(R.id.time_one_pic)
            mPicBannerPic = itemView.findViewById(R.id.pic_banner_pic)

            mTitleMultiplePic = itemView.findViewById(R.id.title_multiple_pic)
            mPic1MultiplePic = itemView.findViewById(R.id.pic1_multiple_pic)
            mPic2MultiplePic = itemView.findViewById(R.id.pic2_multiple_pic)
            mPic3MultiplePic = itemView.findViewById(R.id.pic3_multiple_pic)
            mResourceMultiplePic = itemView.findViewById(R.id.resource_multiple_pic)
            mTimeMultiplePic = itemView.findViewById(R.id.time_multiple_pic)
        }
    }
}
