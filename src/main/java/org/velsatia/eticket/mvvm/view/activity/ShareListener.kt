/*
 * Reacts to the outcome of a share. Success, cancel and error each show a short toast, and errors
 * are also logged with the platform and exception message. The start of a share is ignored.
 */
package org.velsatia.eticket.mvvm.view.activity

import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.toastShort

class ShareListener : UMShareListener {
    override fun onResult(p0: SHARE_MEDIA?) {
        toastShort("分享成功")
    }

    override fun onCancel(p0: SHARE_MEDIA?) {
        toastShort("分享取消")
    }

    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
        "分享失败:SHARE_MEDIA:${p0}    ${p1?.message}".logI("ccb")
        toastShort("分享失败，请重试。")
    }

    override fun onStart(p0: SHARE_MEDIA?) {
    }
}
