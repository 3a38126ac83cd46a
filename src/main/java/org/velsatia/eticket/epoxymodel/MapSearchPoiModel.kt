/*
 * Shows one point-of-interest search result as a list row. The holder looks up the row view and
 * its title and description text views once, and bind fills them from mPoiItem. The title runs
 * through changeKeywordColor with the current search key. mPoiItem is lateinit, so it must be set
 * before bind runs.
 */
package org.velsatia.eticket.epoxymodel

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.amap.api.services.core.PoiItem
import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.changeKeywordColor

@EpoxyModelClass(layout = R.layout.item_map_search_poi)
abstract class MapSearchPoiModel : EpoxyModelWithHolder<MapSearchPoiModel.MapSearchPoiHolder>() {
    /**
     * DoNotHash keeps a new listener instance from changing the model's hash, so swapping
     * listeners alone does not make Epoxy treat the row as changed.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash) var listener: View.OnClickListener? = null
    @EpoxyAttribute var mKey: String? = null
    @EpoxyAttribute lateinit var mPoiItem: PoiItem

    /**
     * Parsed once per model instance and passed with mKey to changeKeywordColor for the title.
     */
    private val mKeyColor = Color.parseColor("#C29008")

    override fun bind(holder: MapSearchPoiHolder) {
        listener?.run {
            holder.mItem.setOnClickListener(this)
        }
        holder.mTitle.text = mPoiItem.title.changeKeywordColor(mKey, mKeyColor)
        holder.mDesc.text = mPoiItem.snippet
    }


    class MapSearchPoiHolder : EpoxyHolder() {
        lateinit var mItem: View
        lateinit var mTitle: TextView
        lateinit var mDesc: TextView

        override fun bindView(itemView: View) {
            mItem = itemView
            mTitle = itemView.findViewById(R.id.tv_search_poi_title)
            mDesc = itemView.findViewById(R.id.tv_search_poi_desc)
        }
    }
}
