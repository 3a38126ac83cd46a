/*
 * Renders a notice row with its title and formatted creation date; the holder caches the root view
 * and two TextViews, and bind attaches the click listener to the whole row before filling the
 * text.
 */
package org.velsatia.eticket.epoxymodel

import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyAttribute.Option.DoNotHash
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import io.reactivex.functions.Consumer as g
import org.velsatia.eticket.R
import org.velsatia.eticket.data.Notice
import org.velsatia.eticket.extentions.formatToShow

@EpoxyModelClass(layout = R.layout.item_notice)
abstract class NoticeModel : EpoxyModelWithHolder<NoticeModel.NoticeHolder>() {

    @EpoxyAttribute
    lateinit var notice: Notice

    /**
     * Left out of the hash like the other listeners, so swapping it alone does not count as a
     * model change.
     */
    @EpoxyAttribute(DoNotHash)
    lateinit var listener: View.OnClickListener

    override fun bind(holder: NoticeHolder) {
        holder.mItemView.setOnClickListener(listener)
        holder.mTitleTv.text = notice.title
        // The date TextView is written only from this callback, with the string that formatToShow
        // passes to it.
        notice.createdAt.formatToShow(false, g<String> {
            holder.mDateTv.text = it
        })
    }

    class NoticeHolder : EpoxyHolder() {

        override fun bindView(itemView: View) {
            mItemView = itemView
            mTitleTv = itemView.findViewById(R.id.item_notice_title)
            mDateTv = itemView.findViewById(R.id.item_notice_date)
        }

        lateinit var mItemView: View

        lateinit var mTitleTv: TextView

        lateinit var mDateTv: TextView

    }
}
