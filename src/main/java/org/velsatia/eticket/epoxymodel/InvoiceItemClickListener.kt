/*
 * Callback that receives a tapped invoice row's order number and checked state.
 */
package org.velsatia.eticket.epoxymodel

interface InvoiceItemClickListener {

    fun onClick(orderNum:String,isChecked:Boolean)

}
