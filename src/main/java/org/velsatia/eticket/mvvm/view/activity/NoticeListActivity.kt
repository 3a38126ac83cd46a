/*
 * Shows notices in a list screen built on BaseListActivity and backed by NoticeListViewModel.
 * loadData clears mData and asks the view model for page 1, and loadMore asks it for more notices.
 * subscribeUi observes mNotices and hands each emitted list to setDatas. The Epoxy controller adds
 * one NoticeModel_ per notice. Tapping an item records a click event and opens the notice's link
 * or content in a web screen.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.TypedEpoxyController
import org.velsatia.eticket.R
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.data.Notice
import org.velsatia.eticket.epoxymodel.NoticeModel_
import org.velsatia.eticket.mvvm.viewmodel.NoticeListViewModel

class NoticeListActivity : BaseListActivity<NoticeListViewModel, Notice>() {

    override fun providerViewModel(): Class<NoticeListViewModel> =
        NoticeListViewModel::class.java

    /**
     * A refresh runs the base refresh first and then loadData, which empties mData and requests
     * page 1 again.
     */
    override fun refresh() {
        super.refresh()
        loadData()
    }

    override fun providerController(): TypedEpoxyController<List<Notice>> =
        object : TypedEpoxyController<List<Notice>>() {
            override fun buildModels(data: List<Notice>?) {
                // Items are keyed by their list position, and a null list adds no models.
                data?.forEachIndexed { index, notice ->
                    NoticeModel_().id(index).notice(notice)
                        .listener { _, _, _, _ ->
                            uploadClickEvent(
                                "地铁公告_${notice.title}_click",
                                "subway_bulletin_list"
                            )

                            // A detailType of 0 uses the notice's url; any other value uses
                            // content. Either one falls back to an empty string when null, so
                            // detailType 2 with content "abc" gives "abc".
                            val url = if (notice.detailType == 0) notice.url ?: "" else notice.content
                                ?: ""

                            // Stay time is uploaded for the opened page, tagged with the notice
                            // title and the subway_bulletin_detail event id.
                            WebArgs(
                                url,
                                R.string.menu_notification,
                                "",
                                "",
                                "",
                                -1,
                                false,
                                shouldUploadStayTime = true,
                                eventDsc = "地铁公告_${notice.title}",
                                eventId = "subway_bulletin_detail"
                            ).launch(this@NoticeListActivity)
                        }
                        .addTo(this)
                }
            }
        }


    override fun initWidget() {
        super.initWidget()
        findViewById<TextView>(R.id.view_empty).setText(R.string.empty_notice)
    }

    override fun loadData() {
        // Clears the held items before asking for page 1, so a reload starts from an empty list.
        mData.clear()
        mViewModel?.getNoticeList(1)
    }

    override fun subscribeUi() {
        super.subscribeUi()
        // The activity is the lifecycle owner, so updates are only delivered while it is active.
        mViewModel?.mNotices?.observe(this, Observer {
            setDatas(it)
        })
    }

    /**
     * Unlike loadData, this leaves mData untouched.
     */
    override fun loadMore() {
        mViewModel?.getMoreNotices()
    }


    override fun uploadStayTime(): Pair<String, String> = Pair("地铁公告", "subway_bulletin")

    override fun providerItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun providerTitle(): Int = R.string.menu_notification

    override fun setHomeAsUpEnabled(): Boolean = true
}
