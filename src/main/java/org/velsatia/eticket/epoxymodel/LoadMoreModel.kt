/*
 * A full-width, wrap-height row view for Epoxy that inflates the load-more layout into itself when
 * it is constructed.
 */
package org.velsatia.eticket.epoxymodel

import android.content.Context
import android.widget.LinearLayout

import com.airbnb.epoxy.ModelView

import org.velsatia.eticket.R

@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class LoadMoreModel (context: Context) : LinearLayout(context) {

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.item_loadmore, this)
    }


}
