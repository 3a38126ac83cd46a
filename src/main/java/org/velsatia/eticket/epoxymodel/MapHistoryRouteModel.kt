/*
 * Shows one saved route from a history list as a clickable row. It reuses the place-history row
 * layout and title view, but builds the title from the route's start and end names. As with the
 * place model, bind writes nothing when the item is null. The holder finds the views once, and the
 * click listener is set only when one was supplied.
 */
package org.velsatia.eticket.epoxymodel

import android.view.View
import android.widget.TextView

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder

import org.velsatia.eticket.R
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.data.MapRoute

@EpoxyModelClass(layout = R.layout.item_map_history_poi)
abstract class MapHistoryRouteModel : EpoxyModelWithHolder<MapHistoryRouteModel.MapHistoryRouteHolder>() {

    @EpoxyAttribute var mHistoryItem: MapRoute? = null
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash) var listener: View.OnClickListener? = null

    override fun bind(holder: MapHistoryRouteHolder) {
        mHistoryItem?.let {
            listener?.let {
                holder.mItem.setOnClickListener(it)
            }

            // Fills the history_route string with the start title as the first argument and the
            // end title as the second.
            holder.mTitle.text = EApplication.instance.getString(R.string.history_route, it.startTitle, it.endTitle)
        }
    }

    class MapHistoryRouteHolder : EpoxyHolder() {

        lateinit var mItem: View

        lateinit var mTitle: TextView

        override fun bindView(itemView: View) {
            mItem = itemView
            mTitle = itemView.findViewById(R.id.tv_history_poi_title)
        }
    }
}
