/*
 * Shows one metro line as a selectable name in an Epoxy list: the holder looks up the name
 * TextView once, and bind pushes the line name, selected flag and click listener onto it on every
 * bind.
 */
package org.velsatia.eticket.epoxymodel

import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyAttribute.Option.DoNotHash
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import org.velsatia.eticket.R
import org.velsatia.eticket.data.MetroLineInfo

@EpoxyModelClass(layout = R.layout.item_metro_line)
abstract class MetroLineModel : EpoxyModelWithHolder<MetroLineModel.MetroLineHolder>() {

    @EpoxyAttribute
    lateinit var mMetroLineInfo: MetroLineInfo

    @EpoxyAttribute
    var selected: Boolean = false

    /**
     * Excluded from hashing, so a fresh listener instance alone does not make Epoxy treat the row
     * as changed.
     */
    @EpoxyAttribute(DoNotHash)
    var listener: View.OnClickListener?= null


    override fun bind(holder: MetroLineHolder) {
        holder.mLineName.setOnClickListener(listener)
        holder.mLineName.text = mMetroLineInfo.name
        holder.mLineName.isSelected = selected
    }

    class MetroLineHolder : EpoxyHolder() {

        override fun bindView(itemView: View) {
            mLineName = itemView.findViewById(R.id.tv_around_line_name)
        }

        lateinit var mLineName: TextView

   }
}
