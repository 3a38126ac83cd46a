/*
 * Shows a year string as a list row; bind only copies year into the holder's TextView.
 */
package org.velsatia.eticket.epoxymodel

import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import org.velsatia.eticket.R

@EpoxyModelClass(layout = R.layout.item_year)
abstract class YearViewEpoxyModel : EpoxyModelWithHolder<YearViewEpoxyModel.YearHolder>() {

    @EpoxyAttribute
    lateinit var year: String

    override fun bind(holder: YearHolder) {
        holder.mYear.text = year

    }

    class YearHolder : BaseEpoxyHolder() {
        /**
         * Looked up through BaseEpoxyHolder's bind delegate by the tv_year id.
         */
        val mYear: TextView by bind(R.id.tv_year)
    }
}
