/*
 * Shows one saved place from a history list as a single clickable title row. Epoxy generates the
 * concrete model, and JourneyHolder-style caching is done by MapHistoryPoiHolder, which finds the
 * views once. When the item is null, bind writes nothing to the holder, so the view keeps whatever
 * it showed before.
 */
package org.velsatia.eticket.epoxymodel

import android.view.View
import android.widget.TextView

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder

import org.velsatia.eticket.R
import org.velsatia.eticket.data.MyPoiItem

@EpoxyModelClass(layout = R.layout.item_map_history_poi)
abstract class MapHistoryPoiModel : EpoxyModelWithHolder<MapHistoryPoiModel.MapHistoryPoiHolder>() {

    @EpoxyAttribute var mHistoryItem: MyPoiItem? = null
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash) var listener: View.OnClickListener? = null

    override fun bind(holder: MapHistoryPoiHolder) {
        mHistoryItem?.let {
            // Inside this block `it` refers to the listener; after the block, `it` on the title
            // line again refers to the place item.
            listener?.let {
                holder.mItem.setOnClickListener(it)
            }

            holder.mTitle.text = it.title
        }
    }

    class MapHistoryPoiHolder : EpoxyHolder() {

        lateinit var mItem: View

        lateinit var mTitle: TextView

        override fun bindView(itemView: View) {
            mItem = itemView
            mTitle = itemView.findViewById(R.id.tv_history_poi_title)
        }
    }
}
