/*
 * Loads notices page by page into mNotices, replacing each previous page with the new page's list.
 * A blocking dialog appears only while nothing has loaded yet. The dialog and the refresh icon are
 * cleared on completion and on thrown failures. Like the journey list, mCurrentPage is moved back
 * by one on any failure so that getMoreNotices retries the page that failed.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData

import java.util.ArrayList

import org.velsatia.eticket.R
import org.velsatia.eticket.data.Notice
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.PageData
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.mvvm.model.NoticeListModel

class NoticeListViewModel : BaseViewModel() {

    private val mModel = NoticeListModel(loginOverTime)

    var mNotices: MutableLiveData<ArrayList<Notice>> = MutableLiveData()
    private var mCurrentPage: Int = 1

    /**
     * pageSize applies to this call only; getMoreNotices always uses the default of 10.
     */
    fun getNoticeList(page: Int, pageSize: Int = 10) {
        mCurrentPage = page
        // The dialog is shown only for the first load; later refreshes and extra pages rely on the
        // refresh icon instead.
        if (mNotices.value == null) {
            setDialogShow(true)
        }
        mModel.getNoticeList(page, pageSize)
            .subscribe(object : MConsumer<ResponseData<PageData<Notice>>>() {
                override fun onSuccess(data: ResponseData<PageData<Notice>>) {
                    mNotices.value = data.content?.list
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    // errorMsg can be null, and it is passed on unchanged.
                    toastMsg.value = errorMsg
                    if (mCurrentPage != 1) {
                        mCurrentPage--
                    }
                    "获取通知列表失败，${errorMsg}".logE("NoticeListViewModel")
                }

                override fun onComplete() {
                    setDialogShow(false);
                    showRefreshIcon.value = false;
                }

            }, object : ErrorConsumer {
                // Covers thrown failures, so the dialog and the icon are cleared here as well as
                // in onComplete.
                override fun error(t: Throwable) {
                    setDialogShow(false);
                    showRefreshIcon.value = false;
                    toastResId.value = R.string.error_server
                    if (mCurrentPage != 1) {
                        mCurrentPage--
                    }
                    "获取通知列表失败，${t.message}".logE("NoticeListViewModel")
                }
            })
            .addTo(autoDisposable)
    }

    fun getMoreNotices() {
        // Advanced first; a failed load of the new page moves it back.
        mCurrentPage++
        getNoticeList(mCurrentPage)
    }

}
