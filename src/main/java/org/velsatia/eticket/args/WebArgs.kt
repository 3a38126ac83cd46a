package org.velsatia.eticket.args

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import org.velsatia.eticket.R
import org.velsatia.eticket.mvvm.view.activity.ActivityArgs
import org.velsatia.eticket.mvvm.view.activity.WebActivity

/**
 * [WebActivity]需要的参数
 *
 * @param url               网页url
 * @param resTitle          资源id值
 * @param strTitle          字符串
 * @param imageUrl          图片url
 * @param desc              详情描述
 * @param id                主键id
 * @param enableShare       是否允许分享
 * @param fromType          数据类型
 * @param isBack2Home       是否跳转到首页
 * @param detailType        学点详情的类型
 * @param isOfferInfo       是否是定调的offerInfo
 * @param shouldUploadStayTime 是否要上传停留时间
 * @param eventDsc          需要上传时间时，传的事件描述
 * @param eventId           需要上传时间时，传的事件Id
 */
data class WebArgs(
    var url: String = "",

    var resTitle: Int = -1,

    var strTitle: String = "",

    var imageUrl: String = "",

    var desc: String = "",

    var id: Int = -1,

    var enableShare: Boolean = false,

    var fromType: String = "article",

    var isBack2Home: Boolean = false,

    var detailType: Int = 0,

    // 定调中的offerInfo
    var isOfferInfo: Boolean = false,

    // 是否需要大数据计时
    var shouldUploadStayTime: Boolean = false,
    var eventDsc: String? = null,
    var eventId: String? = null,

    // offerInfo页面跳转的类型
    var skipType: Int = 0,

    // 是否隐藏title栏
    var isHideTitleBar: Boolean = false
) : ActivityArgs {

    /**
     * Every extra is written on each call, defaults included, so a receiver never sees a missing
     * key for these fields. Keys are partly constants and partly literals; each must match the one
     * read in deserializeFrom.
     */
    override fun intent(activity: Context): Intent {
        return Intent(activity, WebActivity::class.java).apply {
            putExtra(CONTENT_URL, url)
            putExtra(RES_TITLE, resTitle)
            putExtra(STRING_TITLE, strTitle)
            putExtra(IMAGE_URL, imageUrl)
            putExtra(DESC, desc)
            putExtra(ID, id)
            putExtra(ENABLE_SHARE, enableShare)
            putExtra(FROM_TYPE, fromType)
            putExtra("isBack2Home", isBack2Home)
            putExtra(DETAIL_TYPE, detailType)
            putExtra("isOfferInfo", isOfferInfo)
            putExtra("shouldUploadStayTime", shouldUploadStayTime)
            putExtra("eventDsc", eventDsc)
            putExtra("eventId", eventId)
            putExtra("skipType", skipType)
            putExtra("hideTitleBar", isHideTitleBar)
        }
    }

    /**
     * Replaces the generated data-class toString with this hand-written form.
     */
    override fun toString(): String {
        return "WebArgs(url='$url', resTitle=$resTitle, strTitle='$strTitle', imageUrl='$imageUrl', desc='$desc', id=$id, enableShare=$enableShare, fromType='$fromType', isBack2Home=$isBack2Home, detailType=$detailType, isOfferInfo=$isOfferInfo, shouldUploadStayTime=$shouldUploadStayTime, eventDsc=$eventDsc, eventId=$eventId)"
    }

    companion object {

        /**
         * Inverse of intent(). A missing title extra falls back to R.string.web_title_default
         * rather than the constructor's -1, but intent() always writes resTitle, so the fallback
         * only applies to intents built elsewhere. Missing fields take the same
         * defaults as the constructor.
         */
        fun deserializeFrom(intent: Intent): WebArgs {
            return WebArgs(
                url = intent.getStringExtra(CONTENT_URL) ?: "",
                resTitle = intent.getIntExtra(RES_TITLE, R.string.web_title_default),
                strTitle = intent.getStringExtra(STRING_TITLE) ?: "",
                imageUrl = intent.getStringExtra(IMAGE_URL) ?: "",
                desc = intent.getStringExtra(DESC) ?: "",
                id = intent.getIntExtra(ID, -1),
                enableShare = intent.getBooleanExtra(ENABLE_SHARE, false),
                fromType = intent.getStringExtra(FROM_TYPE) ?: "article",
                isBack2Home = intent.getBooleanExtra("isBack2Home", false),
                detailType = intent.getIntExtra(DETAIL_TYPE, 0),
                isOfferInfo = intent.getBooleanExtra("isOfferInfo", false),
                shouldUploadStayTime = intent.getBooleanExtra("shouldUploadStayTime", false),
                eventDsc = intent.getStringExtra("eventDsc"),
                eventId = intent.getStringExtra("eventId"),
                skipType = intent.getIntExtra("skipType", 0),
                isHideTitleBar = intent.getBooleanExtra("hideTitleBar", false)
            )
        }
    }

}

/**
 * Extra keys shared by intent() and deserializeFrom. Renaming one changes what both sides use, but
 * intents built elsewhere with the old literal would no longer match. The resTitle key is "title",
 * not "resTitle".
 */
private const val CONTENT_URL = "content_url"
private const val RES_TITLE = "title"
private const val STRING_TITLE = "strTitle"
private const val IMAGE_URL = "imageUrl"
private const val DESC = "desc"
private const val ID = "id"
private const val ENABLE_SHARE = "enableShare"
private const val FROM_TYPE = "fromType"
private const val DETAIL_TYPE = "detailType"
