/*
 * Receives WeChat SDK callbacks. onCreate builds the IWXAPI for the app id and passes the
 * launching intent to handleIntent with this activity as handler. onNewIntent does the same for
 * later intents after replacing the stored intent. The SDK then calls onResp for responses or
 * onReq for requests. Both end by finishing the activity, so it does not stay open afterwards. A
 * response of type 2 only closes it, and other responses open MainActivity. A ShowMessageFromWX
 * request is logged field by field and opens PaymentMethodActivity with RETURN_WX set to true.
 */
package org.velsatia.eticket.wxapi

import android.content.Intent
import android.os.Bundle

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.weixin.view.WXCallbackActivity

import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.mvvm.view.activity.MainActivity
import org.velsatia.eticket.mvvm.view.activity.PaymentMethodActivity

class WXEntryActivity : WXCallbackActivity(), IWXAPIEventHandler {

    /**
     * Null until onCreate assigns it, which is why onNewIntent uses a safe call.
     */
    var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appId = "YOUR_WECHAT_APP_ID"
        api = WXAPIFactory.createWXAPI(this, appId)
        api!!.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the latest intent delivered to this activity.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        "微信onResp，${resp?.type}".logI("WXEntryActivity")

        // A null response or any type other than 2 opens MainActivity; type 2 only finishes.
        if (!(resp != null && resp.type == 2)) {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }

        finish()
    }

    override fun onReq(baseReq: BaseReq?) {
        "微信onReq，$baseReq".logI("WXEntryActivity")

        when (baseReq) {
            is GetMessageFromWX.Req -> "微信请求GetMessageFromWX，$baseReq".logI("WXEntryActivity")

            is ShowMessageFromWX.Req -> {
                val req: ShowMessageFromWX.Req = baseReq

                val lang = req.lang
                val country = req.country
                val message_title = req.message.title
                val message_mediaTagName = req.message.mediaTagName
                val message_description = req.message.description
                val message_messageAction = req.message.messageAction
                val message_messageExt = req.message.messageExt
                // thumbData is a byte array, so toString logs its identity string rather than its
                // bytes.
                val message_thumbData = req.message.thumbData.toString()
                val message_type = req.message.type
                val message_sdkVer = req.message.sdkVer
                val type = req.type
                val openId = baseReq.openId
                val transaction = baseReq.transaction

                ("lang=$lang," +
                        "country=$country," +
                        "message.title=$message_title," +
                        "message.mediaTagName=$message_mediaTagName," +
                        "message.description=$message_description," +
                        "message.messageAction=$message_messageAction," +
                        "message.messageExt=$message_messageExt," +
                        "message.thumbData=$message_thumbData," +
                        "message.type=$message_type," +
                        "message.sdkVer=$message_sdkVer," +
                        "type=$type," +
                        "openId=$openId," +
                        "transaction=$transaction").logI("WXEntryActivity")

                val intent = Intent(this, PaymentMethodActivity::class.java)
                // Gives the opened activity a way to tell it was started from this WeChat request.
                intent.putExtra(RETURN_WX, true)
                startActivity(intent)
            }

            is LaunchFromWX.Req -> "微信请求LaunchFromWX，$baseReq".logI("WXEntryActivity")
        }

        // Runs for every request type, including unmatched ones that do nothing else.
        finish()
    }
}
