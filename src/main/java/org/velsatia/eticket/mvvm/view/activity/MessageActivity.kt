/*
 * Shows a paged list of messages. refresh and loadData clear the list and ask the view model for
 * page 1, loadMore asks it for more, and each emission of messageListData is handed to setDatas.
 * The Epoxy controller turns each row into a model whose click opens the row's link in a web page
 * titled with the row's title.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.TypedEpoxyController
import org.velsatia.eticket.R
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.data.MessageListRows
import org.velsatia.eticket.epoxymodel.MessageEpoxyModel_
import org.velsatia.eticket.mvvm.viewmodel.MessageViewModel

/**
 * 消息
 */
class MessageActivity : BaseListActivity<MessageViewModel, MessageListRows>() {

    override fun providerViewModel(): Class<MessageViewModel> {
        return MessageViewModel::class.java
    }

    override fun refresh() {
        super.refresh()
        loadData()
    }

    override fun loadData() {
        // Clearing first means the kept rows start empty before page 1 arrives, so old entries do
        // not mix with the fresh first page.
        mData.clear()
        mViewModel?.getMessageList(1)
    }

    override fun providerController(): TypedEpoxyController<List<MessageListRows>> {
        return object : TypedEpoxyController<List<MessageListRows>>() {
            override fun buildModels(data: List<MessageListRows>?) {
                // The row's list index is its Epoxy id, so ids follow position rather than
                // content; a null list builds no models at all.
                data?.forEachIndexed { position, rows ->
                    MessageEpoxyModel_().id(position).message(rows).listener { _, _, _, _ ->
                        val link = rows.content?.link ?: ""
                        WebArgs(link, strTitle = rows.title).launch(this@MessageActivity)
                    }.addTo(this)
                }
            }
        }
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<TextView>(R.id.view_empty).setText(R.string.empty_notice)
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.apply {
            messageListData.observe(this@MessageActivity, Observer {
                setDatas(it)
            })
        }
    }

    override fun loadMore() {
        mViewModel?.getMoreMessage()
    }


    override fun setHomeAsUpEnabled(): Boolean = true

    override fun providerTitle(): Int = R.string.message

    override fun providerItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun setListViewBackGroundColor(): Int {
        return R.color.line
    }

}
