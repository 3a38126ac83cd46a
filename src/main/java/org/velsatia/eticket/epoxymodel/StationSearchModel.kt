/*
 * Renders a station search result with its name, a line label tinted by line number and an
 * optional arrow; the holder caches four views, and bind refills them and recolors the label
 * background each time.
 */
package org.velsatia.eticket.epoxymodel

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyAttribute.Option.DoNotHash
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import org.velsatia.eticket.R
import org.velsatia.eticket.data.Station
import org.velsatia.eticket.extentions.getLineColor

@EpoxyModelClass(layout = R.layout.item_station_search)
abstract class StationSearchModel : EpoxyModelWithHolder<StationSearchModel.StationHolder>() {

    @EpoxyAttribute
    lateinit var station: Station

    @EpoxyAttribute(DoNotHash)
    lateinit var listener: View.OnClickListener

    @EpoxyAttribute
    var hasInfo: Boolean = false

    override fun bind(holder: StationHolder) {
        holder.mItemView.setOnClickListener(listener)
        holder.mStationName.text = station.stationName
        // The arrow follows hasInfo alone; unlike StationModel there are no facility icons.
        holder.mIvArrow.visibility = if (hasInfo) View.VISIBLE else View.GONE
        holder.mLine.text = station.lineName
        // mutate gives this view its own drawable state, so setColor does not change other views
        // that share the same background; the cast fails at runtime unless the background is a
        // GradientDrawable.
        val lineBgDrawable = holder.mLine.background.mutate() as GradientDrawable
        lineBgDrawable.setColor(station.lineNo.getLineColor())
    }

    class StationHolder : EpoxyHolder() {

        override fun bindView(itemView: View) {
            mItemView = itemView
            mStationName = itemView.findViewById(R.id.tv_station_search_name)
            mLine = itemView.findViewById(R.id.iv_station_search_line)
            mIvArrow = itemView.findViewById(R.id.iv_station_search_arrow)
        }

        lateinit var mItemView : View

        lateinit var mStationName : TextView

        lateinit var mLine: TextView

        lateinit var mIvArrow : View
    }
}
