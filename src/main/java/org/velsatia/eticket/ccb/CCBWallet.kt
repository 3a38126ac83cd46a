/*
 * Opens bank wallet pages by building a URL under DragonPayHelper.CCB_HOST and starting
 * CCBH5CustomActivity with it in the "url" extra. handleCCBAction runs an action only after
 * CCBWalletSDK.initContext has succeeded once in the process. The page methods do not check this
 * themselves, so callers wrap them in handleCCBAction.
 */
package org.velsatia.eticket.ccb

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.symetor.ccbwalletsdk.CCBWalletSDK
import org.velsatia.eticket.CCBH5CustomActivity
import org.velsatia.eticket.dragonpay.DragonPayHelper

/**
 * 建行电子钱包：开通、充值、提现、卡管理、理财、明细，均在建行H5容器(CCBH5CustomActivity)中打开
 */
class CCBWallet(private val activity: Activity) {

    private var mListener: ((String?) -> Unit)? = null

    /**
     * SDK初始化结果（null为成功）
     */
    fun setListener(listener: (String?) -> Unit) {
        mListener = listener
    }

    /**
     * 确保SDK已初始化后执行操作
     */
    fun handleCCBAction(action: () -> Unit) {
        // The listener is called only when initialisation is attempted. After a success, later
        // calls go straight to the action. A failure leaves the flag false, so the next call tries
        // again.
        if (!sInitialized) {
            val error = try {
                CCBWalletSDK.initContext(activity.applicationContext)
                sInitialized = true
                null
            } catch (e: Exception) {
                e.message ?: e.toString()
            }
            mListener?.invoke(error)
            // On failure the action is skipped, and the listener has already received the message.
            if (error != null) return
        }
        action()
    }

    fun openCard(phone: String) = open("openCard", "mobile" to phone)

    fun recharge(svcId: String, accNo: String) = open("recharge", SVC_ID to svcId, ACC_NO to accNo)

    fun withdrawCash(svcId: String, accNo: String) = open("withdrawCash", SVC_ID to svcId, ACC_NO to accNo)

    fun goDetail(svcId: String, accNo: String) = open("detail", SVC_ID to svcId, ACC_NO to accNo)

    fun cardManage(svcId: String) = open("cardManage", SVC_ID to svcId)

    fun goFund() = open("fund")

    private fun open(page: String, vararg params: Pair<String, String>) {
        val builder = Uri.parse(DragonPayHelper.CCB_HOST).buildUpon().appendEncodedPath("wallet/$page")
        params.forEach { builder.appendQueryParameter(it.first, it.second) }
        activity.startActivity(Intent(activity, CCBH5CustomActivity::class.java).putExtra(EXTRA_URL, builder.build().toString()))
    }

    companion object {
        const val EXTRA_URL = "url"
        private const val SVC_ID = "Svc_ID"
        private const val ACC_NO = "Cptl_AccNo"
        /**
         * Lives in the companion, so one successful initialisation is shared by every CCBWallet
         * instance.
         */
        private var sInitialized = false
    }
}
