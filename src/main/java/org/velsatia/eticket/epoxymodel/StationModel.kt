/*
 * Binds a station row showing its name plus optional elevator, toilet and arrow icons; the holder
 * finds the five views once, and bind derives each icon's visibility from hasInfo and the station
 * fields on every bind.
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
import org.velsatia.eticket.data.Station

@EpoxyModelClass(layout = R.layout.item_station)
abstract class StationModel : EpoxyModelWithHolder<StationModel.StationHolder>() {

    @EpoxyAttribute
    lateinit var station: Station

    @EpoxyAttribute(DoNotHash)
    lateinit var listener: View.OnClickListener

    @EpoxyAttribute
    var hasInfo: Boolean = false

    override fun bind(holder: StationHolder) {
        holder.mItemView.setOnClickListener(listener)
        holder.mStationName.text = station.stationName
        // Each icon needs hasInfo plus a non-null, non-empty field: with hasInfo true and toilet
        // empty, only the toilet icon is GONE; with hasInfo false all three are GONE whatever the
        // fields hold. Setting both branches each time keeps recycled rows from showing stale
        // icons.
        holder.mIvElevator.visibility = if (hasInfo && !station.elevator.isNullOrEmpty()) View.VISIBLE else View.GONE
        holder.mIvToilet.visibility = if (hasInfo && !station.toilet.isNullOrEmpty()) View.VISIBLE else View.GONE
        holder.mIvArrow.visibility = if (hasInfo) View.VISIBLE else View.GONE
    }


    class StationHolder : EpoxyHolder() {

        override fun bindView(itemView: View) {
            mItemView = itemView
            mStationName = itemView.findViewById(R.id.tv_station_name)
            mIvElevator = itemView.findViewById(R.id.iv_station_elevator)
            mIvToilet = itemView.findViewById(R.id.iv_station_toilet)
            mIvArrow = itemView.findViewById(R.id.iv_station_arrow)
        }

        lateinit var mItemView : View

        lateinit var mStationName : TextView

        lateinit var mIvElevator : View

        lateinit var mIvToilet : View

        lateinit var mIvArrow : View
    }
}
