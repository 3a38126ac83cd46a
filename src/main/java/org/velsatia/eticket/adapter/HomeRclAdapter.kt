/*
 * Binds HomeRclBean entries into tab views, each showing a white icon and a title taken from
 * resource ids. Every tab is sized to a fifth of the screen width and 77dp tall with a 17dp top
 * margin, so five tabs span the width. Rows bound before a listener is set get no click handler,
 * and position 4 also shows a tips image.
 */
package org.velsatia.eticket.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.dpToPx
import org.velsatia.eticket.extentions.getScreenSize
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.visible
import org.velsatia.eticket.widget.VectorImageText

/**
 * @Description: 首页顶部rcl
 */
class HomeRclAdapter(val datas: ArrayList<HomeRclBean>, val context: Context) :
    RecyclerView.Adapter<HomeRclAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }

    /**
     * Computed once, on first use, from the screen width at that moment; e.g. 1080 px wide gives
     * 216 px per tab.
     */
    private val mItemWidth by lazy {
        context.getScreenSize().widthPixels / 5
    }

    interface OnItemClickListener {
        fun itemClick(position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mVitTab: VectorImageText = itemView.findViewById(R.id.vit_tab)
        var mIvFrerTips: AppCompatImageView = itemView.findViewById(R.id.iv_free_tips)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated without a parent, so the XML layout params of the root view are not applied.
        val view = LayoutInflater.from(context).inflate(R.layout.item_home_rcl, null)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val bean = datas[position]
        holder.mVitTab.setTextColorAndImage(Color.WHITE, bean.imgRes)
        holder.mVitTab.setTitle(bean.textRes)

        val params = ConstraintLayout.LayoutParams(mItemWidth, 77.dpToPx())
        params.topMargin = 17.dpToPx()
        holder.mVitTab.layoutParams = params
        // The listener is captured at bind time, so one set later reaches only rows bound
        // afterwards.
        mListener?.let { listener ->
            holder.mVitTab.setOnClickListener {
                logI("position = $position", "HomeRclAdapter")
                listener.itemClick(position)
            }
        }
        // Both branches set visibility so a view recycled from position 4 does not keep the tips
        // image at another position.
        if (4 == position) {
            holder.mIvFrerTips.visible()
        } else {
            holder.mIvFrerTips.visibility = View.GONE
        }
    }

}
