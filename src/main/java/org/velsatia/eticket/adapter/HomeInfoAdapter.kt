/*
 * Shows articles in a RecyclerView, each row with its title, formatted creation time, a rounded
 * cover image and a play icon for videos. Row clicks are passed by position to the listener set
 * through setOnItemClickListener. The listener is read when the click happens, so one set after
 * binding still receives clicks.
 */
package org.velsatia.eticket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.velsatia.eticket.R
import org.velsatia.eticket.data.Article
import org.velsatia.eticket.extentions.dpToPx
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.formatToShow
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.image.MyAppGlideModule

@Suppress("unused")
class HomeInfoAdapter(val mData: ArrayList<Article>, val context: Context) :
    RecyclerView.Adapter<HomeInfoAdapter.HomeInfoViewHolder>() {

    private var mListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    class HomeInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mItemView: View = itemView
        var mTitle: TextView = itemView.findViewById(R.id.item_tv_title_home)
        var mTime: TextView = itemView.findViewById(R.id.item_tv_time_home)
        var mImg: ImageView = itemView.findViewById(R.id.item_iv_home)
        var mImgPlay: ImageView = itemView.findViewById(R.id.iv_play)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeInfoViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_home_activity, parent, false)
        return HomeInfoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: HomeInfoViewHolder, position: Int) {
        val article = mData[position]
        holder.mItemView.setOnClickListener {
            // The position is the one captured at bind time and is not refreshed if items move
            // without a rebind.
            mListener?.onItemClick(position)
        }

        holder.mTitle.text = article.title
        // The formatted time arrives through a callback, which writes it into the row's time view.
        article.createdAt.formatToShow(true) {
            holder.mTime.text = it
        }
        // Only the first cover is shown, so cover must hold at least one entry. The corner radius
        // is 8dp converted to pixels.
        MyAppGlideModule.loadRoundImage(holder.mImg.context, article.cover[0], 8.dpToPx(), holder.mImg)
        // The play icon is visible only when isVideo equals the string "1"; any other value,
        // including null, hides it.
        holder.mImgPlay.visibility = "1".let { it == article.isVideo }.thenWithReturn {
            View.VISIBLE
        }.elseWithReturn {
            View.GONE
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }
}
