/*
 * Backs a list widget of ride-card buttons, each row a TextView showing the card's name. setData
 * replaces the cards and clears the selection, setSelect moves the single selected flag onto the
 * clicked card and records its index, and getCurrentItem reads that index. Row views are reused
 * through a ViewHolder kept in each view's tag.
 */
package org.velsatia.eticket.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.dpToPx
import org.velsatia.eticket.mall.data.RideCard

/**
 * 生成按钮的adapter
 */

class CardAdapter(var context: Context) : BaseAdapter() {
    /**
     * -1 means no card is selected, and getCurrentItem cannot return a card until setSelect has
     * run.
     */
    var selectPosition = -1
    var inflater: LayoutInflater = LayoutInflater.from(context)
    val datas = ArrayList<RideCard>()

    fun getCurrentItem(): RideCard {
        return datas[selectPosition]
    }

    /**
     * New data clears selectPosition, so a card must be selected again before getCurrentItem.
     */
    fun setData(cards: List<RideCard>) {
        selectPosition = -1
        datas.clear()
        datas.addAll(cards)
        notifyDataSetChanged()
    }

    fun setSelect(clickPosition: Int) {
        // Unsetting the previous card's flag keeps at most one card selected; e.g. selecting 2
        // after 0 clears card 0 before marking card 2.
        if (selectPosition >= 0)
            datas[selectPosition].card.selected = false
        datas[clickPosition].card.selected = true
        selectPosition = clickPosition
        notifyDataSetChanged()
    }


    @SuppressLint("NewApi")
    override fun getView(position: Int, conver: View?, parent: ViewGroup?): View {
        var convertView = conver
        var holder: ViewHolder?
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mall_item_ride_button, null)
            // Padding is applied only when the view is first inflated, so recycled rows keep it.
            convertView?.setPadding(0, 8.dpToPx(), 0, 7.dpToPx())
            holder = ViewHolder()
            // The layout root itself must be a TextView, because the row is cast to one here.
            holder.mTvContent = convertView as TextView
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        holder.mTvContent.text = datas[position].card.cardName
        return convertView

    }

    override fun getItem(position: Int): RideCard {
        return datas[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return datas.size
    }

    inner class ViewHolder {
        lateinit var mTvContent: TextView
    }

}
