/*
 * Makes a whole order row clickable: the holder keeps only the inflated root view, and bind sets
 * the listener on it, with no other data bound.
 */
package org.velsatia.eticket.epoxymodel

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyAttribute.Option.DoNotHash
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import org.velsatia.eticket.R

@EpoxyModelClass(layout = R.layout.item_order)
abstract class OrderModel : EpoxyModelWithHolder<OrderModel.OrderHolder>() {

    /**
     * Lateinit, so the listener must be set before the model is bound.
     */
    @EpoxyAttribute(DoNotHash)
    lateinit var listener: View.OnClickListener

    override fun bind(holder: OrderHolder) {
        holder.mItemView.setOnClickListener(listener)
    }

    class OrderHolder : EpoxyHolder() {

        override fun bindView(itemView: View) {
            mItemView = itemView
        }

        lateinit var mItemView: View
    }
}
