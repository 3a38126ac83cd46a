/*
 * Shows an order list on BaseListActivity with OrderViewModel as its view model. loadData does not
 * call the view model; it passes two locally built Order values straight to setDatas. The Epoxy
 * controller adds one OrderModel_ per order, keyed by its position. The order objects themselves
 * are not set on the models.
 */
package org.velsatia.eticket.mvvm.view.activity

import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.TypedEpoxyController
import org.velsatia.eticket.R
import org.velsatia.eticket.data.Order
import org.velsatia.eticket.epoxymodel.OrderModel_
import org.velsatia.eticket.mvvm.viewmodel.OrderViewModel

class OrderActivity : BaseListActivity<OrderViewModel, Order>() {

    override fun providerViewModel(): Class<OrderViewModel> = OrderViewModel::class.java

    override fun loadData() {
        // Both orders have time 0, with prices 2323 and 343 and states 4 and 5.
        setDatas(arrayListOf(Order(time = 0L, price = 2323f, state = 4), Order(time = 0L, price = 343f, state = 5)))
    }

    override fun initWidget() {
        super.initWidget()
    }

    override fun providerController(): TypedEpoxyController<List<Order>> =
        object : TypedEpoxyController<List<Order>>() {
            override fun buildModels(data: List<Order>?) {
                data?.forEachIndexed { index, order ->
                    OrderModel_().id(index)
                        .listener { _, view, _, _ ->

                        }
                        .addTo(this)
                }
            }
        }


    override fun providerTitle(): Int = R.string.order

    /**
     * Uses the line colour resource as the list background.
     */
    override fun setListViewBackGroundColor(): Int = R.color.line

    override fun providerItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun setHomeAsUpEnabled(): Boolean = true

}
