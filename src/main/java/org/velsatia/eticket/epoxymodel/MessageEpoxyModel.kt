/*
 * Shows one message as a list row. bind sets the formatted publish time, title and description,
 * and puts the listener on the content background. dateFormat compares publicAt with currentTime()
 * to pick a short label. Both message and listener are lateinit and must be set before bind. The
 * holder looks up its views once per row.
 */
package org.velsatia.eticket.epoxymodel

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import org.velsatia.eticket.R
import org.velsatia.eticket.data.MessageListRows
import org.velsatia.eticket.extentions.currentTime
import java.text.SimpleDateFormat
import java.util.Locale

@EpoxyModelClass(layout = R.layout.item_message)
abstract class MessageEpoxyModel: EpoxyModelWithHolder<MessageEpoxyModel.MessageHolder>() {
    @EpoxyAttribute lateinit var message: MessageListRows
    /**
     * Being lateinit, this listener makes bind throw if it was never assigned.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash) lateinit var listener: View.OnClickListener
    override fun bind(holder: MessageHolder) {
        super.bind(holder)
        holder.mTvTime.text = dateFormat(message.publicAt)
        holder.mTvTitle.text = message.title
        holder.mTvContent.text = message.description
        holder.mVmBg.setOnClickListener(listener)
    }

    /**
     * Expects publicAt as "yyyy-MM-dd HH:mm:ss". An earlier year shows only the year. The day
     * before today shows "昨天", and earlier days show "MM-dd". Anything else shows "HH:mm".
     */
    private fun dateFormat(publicAt: String): String {
        // Strings shorter than 19 characters are returned unchanged, so the later substrings up to
        // index 16 cannot go out of range.
        if(publicAt.length <19){
            return publicAt
        }
        // The first ten characters of this value are parsed with the yyyy-MM-dd pattern, so it
        // must start in that form.
        val currentTime = currentTime()
        val currentYear = currentTime.substring(0, 4)
        // Whole days between the message's date and today.
        val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        // The millisecond difference is divided by 86,400,000 and rounded, so a day that is 23 or
        // 25 hours long still counts as 1. A publish date after today gives a negative count and
        // falls through to HH:mm.
        val days = Math.round((dayFormat.parse(currentTime.substring(0, 10))!!.time - dayFormat.parse(publicAt.substring(0, 10))!!.time) / 86_400_000.0)

        val year = publicAt.substring(0, 4)
        // The year is checked before the day count, so a message from last year shows only its
        // year even if it was yesterday.
        return if(year.toInt() < currentYear.toInt()){
            publicAt.substring(0,4)
        }else{
            if(days == 1L){
                "昨天"
            }else if (days > 1L){
                // Characters 5 to 9 are the MM-dd part. The other branch takes characters 11 to
                // 15, the HH:mm part.
                publicAt.substring(5,10)
            }else{
                publicAt.substring(11,16)
            }
        }
    }

    /**
     * Of the six views found here, bind uses only the time, title, content text and background
     * container.
     */
    class MessageHolder: EpoxyHolder() {
        lateinit var mTvTime: AppCompatTextView

        lateinit var mVmBg: ConstraintLayout

        lateinit var mTvTitle: AppCompatTextView

        lateinit var mIvNext: ImageView

        lateinit var mVmRedTips: View

        lateinit var mTvContent: AppCompatTextView

        override fun bindView(itemView: View) {
            mTvTime = itemView.findViewById(R.id.tv_time)
            mVmBg = itemView.findViewById(R.id.vm_content_bg)
            mTvTitle = itemView.findViewById(R.id.tv_message_title)
            mIvNext = itemView.findViewById(R.id.iv_message_next)
            mVmRedTips = itemView.findViewById(R.id.iv_message_tips)
            mTvContent = itemView.findViewById(R.id.tv_message_content)
        }

    }
}
