/*
 * Shows a "month-day" string as a formatted label in an Epoxy row, stripping any single leading
 * zero from each part.
 */
package org.velsatia.eticket.epoxymodel

import android.widget.TextView
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.airbnb.epoxy.ModelProp
import org.velsatia.eticket.R
import org.velsatia.eticket.app.EApplication

@EpoxyModelClass(layout = R.layout.item_day)
abstract class DayViewEpoxyModel : EpoxyModelWithHolder<DayViewEpoxyModel.DayHolder>() {

    @ModelProp
    lateinit var day: String

    override fun bind(holder: DayHolder) {
        // `day` needs at least one '-', or the index below throws; for example "03-07" gives mon
        // "03" and dd "07".
        val strings = day.split("-")

        var mon = strings[0]
        var dd = strings[1]

        // "03" becomes "3"; only the second character is kept.
        if (mon.startsWith("0")) {
            mon = mon.substring(1, 2)
        }

        if (dd.startsWith("0")) {
            dd = dd.substring(1, 2)
        }
        // Formats through the application-wide context's string resource.
        holder.mDay.text =
            EApplication.getInstance().getString(
                R.string.month_day,
                mon,
                dd
            )

    }

    class DayHolder : BaseEpoxyHolder() {
        val mDay: TextView by bind(R.id.tv_day)
    }

}
