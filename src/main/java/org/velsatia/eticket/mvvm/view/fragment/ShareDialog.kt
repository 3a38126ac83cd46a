/*
 * Bottom sheet that shares a link card, with title, description and thumbnail, to one of five
 * social platforms through the Umeng share SDK. Content comes either from newInstance, which
 * carries a thumbnail bitmap, or from setShareContent, which carries a thumbnail URL and a type.
 * mShareType picks which of the two share() uses. Each platform tap runs share(), uploads one
 * statistics event and dismisses the sheet, and shareListener shows the SDK's outcome as a toast.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.toastShort
import org.velsatia.eticket.statistics.StatisticsHandler
import org.velsatia.eticket.widget.VectorImageText

class ShareDialog : BaseBottomSheetDialogFragment() {
    companion object {
        fun newInstance(shareUrl: String, title: String, image: Bitmap, desc: String): ShareDialog {
            return ShareDialog().apply {
                mShareUrl = shareUrl
                mTitle = title
                mImage = image
                mDesc = desc
            }
        }
    }

    /**
     * 0 means share() builds the thumbnail from mImage, and any other value means it builds it
     * from mImageUrl; newInstance leaves it at 0.
     */
    private var mShareType: Int = 0
    private var mShareUrl: String = ""
    private var mTitle: String = ""
    private var mImage: Bitmap? = null
    private var mImageUrl: String = ""
    private var mDesc: String = ""

    /**
     * With the default type of 0, share() still reads mImage, which only newInstance sets, so a
     * caller passing an image URL must also pass a non-zero type for that URL to be used.
     */
    fun setShareContent(shareUrl: String, title: String, imageUrl: String, desc: String, type: Int = 0) {
        mShareUrl = shareUrl
        mTitle = title
        mImageUrl = imageUrl
        mDesc = desc
        mShareType = type
    }

    private lateinit var mWechat: VectorImageText
    private lateinit var mWXCircle: VectorImageText
    private lateinit var mSina: VectorImageText
    private lateinit var mQQ: VectorImageText
    private lateinit var mQZone: VectorImageText
    private lateinit var mCancel: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is applied in onCreate because DialogFragment reads it when it builds the
        // dialog, which happens later.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // A recreated sheet takes its content back from the saved state. The thumbnail bitmap is
        // not saved (it can pass the saved-state size limit), so a restored sheet shares without it.
        savedInstanceState?.run {
            mShareType = getInt("shareType")
            mShareUrl = getString("shareUrl", "")
            mTitle = getString("title", "")
            mImageUrl = getString("imageUrl", "")
            mDesc = getString("desc", "")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("shareType", mShareType)
        outState.putString("shareUrl", mShareUrl)
        outState.putString("title", mTitle)
        outState.putString("imageUrl", mImageUrl)
        outState.putString("desc", mDesc)
    }

    override fun initView() {
        super.initView()
        mDialogView.run {
            mWechat = findViewById(R.id.wechat_share)
            mWXCircle = findViewById(R.id.wx_circle_share)
            mSina = findViewById(R.id.sina_share)
            mQQ = findViewById(R.id.qq_share)
            mQZone = findViewById(R.id.q_zone_share)
            mCancel = findViewById(R.id.cancel_share)
        }

        setListener(arrayOf(mWechat, mWXCircle, mSina, mQQ, mQZone, mCancel), object : View.OnClickListener {
            override fun onClick(v: View) {
                // Each branch starts the share for its platform and yields the event label and id
                // handed to uploadEvent; the cancel button falls to the else branch, so it too
                // sends an event before the sheet closes.
                val p = when {
                    v == mWechat -> {
                        share(SHARE_MEDIA.WEIXIN)
                        Pair("分享_微信_click", "share_wechat")
                    }
                    v == mWXCircle -> {
                        share(SHARE_MEDIA.WEIXIN_CIRCLE)
                        Pair("分享_朋友圈_click", "share_wechat_friends")
                    }
                    v == mSina -> {
                        share(SHARE_MEDIA.SINA)
                        Pair("分享_微博_click", "share_sina")
                    }
                    v == mQQ -> {
                        share(SHARE_MEDIA.QQ)
                        Pair("分享_QQ_click", "share_qq")
                    }
                    v == mQZone -> {
                        share(SHARE_MEDIA.QZONE)
                        Pair("分享_QQ空间_click", "share_qqzone")
                    }
                    else -> Pair("分享_微信_click", "share_wechat")
                }
                StatisticsHandler.uploadEvent(1, null, 0L, p.first, p.second)
                dismiss()
            }
        })
    }

    private fun share(type: SHARE_MEDIA) {
        val web = UMWeb(mShareUrl)
        web.title = mTitle
        // For example, content set by setShareContent(url, title, imageUrl, desc, 1) takes the
        // else branch, and the SDK builds the thumbnail from imageUrl instead of a bitmap.
        if (mShareType == 0) {
            val image = UMImage(context, mImage)
            image.compressStyle = UMImage.CompressStyle.QUALITY
            web.setThumb(image)
        } else {
            val image = UMImage(context, mImageUrl)
            image.compressStyle = UMImage.CompressStyle.QUALITY
            web.setThumb(image)
        }
        web.description = mDesc
        // ShareAction is bound to the host activity rather than to this sheet, and the share's
        // outcome comes back through shareListener instead of a return value.
        ShareAction(activity)
                .withText(mDesc)
                .setPlatform(type)
                .withMedia(web)
                .setCallback(shareListener)
                .share()
    }

    /**
     * This listener is created with the fragment, so it exists before any click can call share();
     * onStart is empty, so only a finished, cancelled or failed share shows a toast.
     */
    private val shareListener = object : UMShareListener {
        override fun onResult(platform: SHARE_MEDIA?) {
            toastShort("分享成功")
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
            toastShort("分享取消")
        }

        override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
            toastShort("分享失败，请重试。")
        }

        override fun onStart(platform: SHARE_MEDIA?) {
        }
    }


    override fun providerLayout(): Int {
        return R.layout.dialog_share
    }

}
