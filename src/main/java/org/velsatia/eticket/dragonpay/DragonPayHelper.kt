/*
 * Launches the bank payment screens for face-pay registration, face-data update, payment
 * confirmation and arrears lookup, and queries the arrears state. Each launcher builds an Intent
 * through createCCBIntent, which adds the shared host and port. It then fills in an action type
 * and a parameter bean from UserManager and the merchant, POS and branch ids. Finally it starts
 * the screen for a result under its own request code: 200 by default, 201, 202 or 203. Those ids
 * are lateinit and only assigned in init, which also starts the SDK while Constants.eSafe is null,
 * so an instance must exist before any launcher runs.
 */
package org.velsatia.eticket.dragonpay

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.velsatia.eticket.activity.ArrearageDetailActivity
import org.velsatia.eticket.activity.MaskActivity
import org.velsatia.eticket.activity.XieYiActivity
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.bean.UpdateImageInfoReqParams
import org.velsatia.eticket.bean.YFWParams
import org.velsatia.eticket.extentions.currentTime
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.utils.ArrearageData
import org.velsatia.eticket.utils.Constants

class DragonPayHelper {
    companion object {
        const val DRAGON_PAY_OPEN_SU =10000
        const val ARREARS_TYPE_DRAGON = "1"
        const val ARREARS_TYPE_WALLET = "2"
        /**
         * Host and port are picked by the same literal comparison, so they must be changed
         * together to stay a matching pair; DragonPayQrCode and checkState read them as well.
         */
        val CCB_HOST = ("product" == "product").thenWithReturn { "https://mpc.symetor.com" }.elseWithReturn { "http://203.0.113.10" }
        val CCB_PORT = ("product" == "product").thenWithReturn { "443" }.elseWithReturn { "8883" }
    }

    private val mChannelID = "zhengzhou"

    /**
     * Assigned only in the init block; reading any of these three before init has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMerchantId: String
    private lateinit var mPostId: String
    private lateinit var mBranchId: String

    /**
     * The result comes back to the activity's onActivityResult under requestType, which is 200
     * unless the caller passes another code, and the action type sent is faceType.
     */
    @SuppressLint("CheckResult")
    fun registerFacePay(activity: FragmentActivity, requestType: Int = 200, faceType: Int = 1, signTypeV: Int, custNamev: String? = "", idNoV: String, serialNumber: String? = null) {
        "注册刷脸支付---------------------serialNumber = $serialNumber".logI()
        createCCBIntent(activity, XieYiActivity::class.java).apply {
            putExtra("ACTION_TYPE", faceType)
            val yfwParams = YFWParams().apply {
                channelID = mChannelID                 //签到相关 渠道号
                custid = UserManager.instance.userId           //身份证号
                sign_MblPh_No = UserManager.instance.loginInfo?.phone ?: "" //预留手机号
                openSign = "1"                              //是否开通刷脸支付签约 1/0 是/否
                custName = custNamev                       //姓名
                signType = signTypeV.toString()
                idType = "1010"                               //身份证
                idNo = idNoV                                     //身份证号与custid保持一致
                // token is set only for a non-empty serial; null or "" leaves it at whatever
                // YFWParams holds by default.
                if (serialNumber != null && serialNumber.isNotEmpty()) {
                    token = serialNumber
                }

            }
            putExtra("FACE_REGIST_PARAMS", yfwParams)
        }.also {
            activity.startActivityForResult(it, requestType)
        }
    }

    /**
     * The when subject is the literal "product", so only the second branch assigns the ids; the
     * dev branch runs only if that literal is changed to "dev".
     */
    init {
        "DragonPayHelper init product".logI("dragon")
        // build flavor
        when("product"){

             "dev" ->{
                 mMerchantId = "DEV_MERCHANT_ID"
                 mPostId = "DEV_POS_ID"
                 mBranchId = "410000000"
            }
            "product" ->{
                        mMerchantId = "MERCHANT_ID"  //THIS IS FORMAL
                         mPostId = "POS_ID"
                        mBranchId = "410000000"
            }
        }
        "DragonPayHelper mBranchId:$mBranchId   mMerchantId:$mMerchantId ".logI("dragon")
        // Runs for every instance, but the call is skipped once Constants.eSafe holds a value.
        if (Constants.eSafe == null) {
            Constants.initSDK(EApplication.instance as Application)
        }
    }

    /**
     * Action type 3 and request code 202; only channel, user id and phone are sent, and phone may
     * be null here, unlike the "" fallback in the other launchers.
     */
    @SuppressLint("CheckResult")
    fun updateFaceInfo(activity: FragmentActivity) {
        "更新脸部信息---------------------".logI()
        createCCBIntent(activity, MaskActivity::class.java).apply {
            putExtra("ACTION_TYPE", 3)
            val yfwParams = UpdateImageInfoReqParams().apply {
                channelID = mChannelID
                custId = UserManager.instance.userId/*证件号*/
                mobile = UserManager.instance.loginInfo?.phone/*手机号*/
            }
            putExtra("FACE_UPDATE_PARAMS", yfwParams)
        }.also {
            activity.startActivityForResult(it, 202)
        }
        createCCBIntent(activity, MaskActivity::class.java)
    }

    /**
     * Every launcher goes through here, so all screens receive the same host and port extras; the
     * caller's apply block then adds its own extras to this Intent.
     */
    private fun <T> createCCBIntent(activity: Context, cls: Class<T>) = Intent(activity, cls).also {
        it.apply {
            putExtra("CCB_HOST", CCB_HOST)
            putExtra("CCB_PORT", CCB_PORT)
        }
    }

    /**
     * Arrears payment confirmation with action type 2 and request code 201; name and idNum become
     * the account short name and credential number, and updateTime is taken at the moment of the
     * call.
     */
    fun openDragonPay(activity: FragmentActivity, name: String, idNum: String) {
        "电话号码:${UserManager.instance.loginInfo?.phone}".logI()
        createCCBIntent(activity, MaskActivity::class.java).apply {
            putExtra("ACTION_TYPE", 2)
            val yfwParams = YFWParams().apply {
                channelID = mChannelID               //签到接口相关  所有模块通用
                custid = UserManager.instance.userId                     //身份证号 所有模块通用
                crdt_No = idNum
                cst_AccNo_ShrtNm = name
                crdt_TpCd = "1010"                                    //所有模块通用
                sign_MblPh_No = UserManager.instance.loginInfo?.phone ?: ""                //所有模块通用
                commonSite = ""                                     //所有模块通用
                updateTime = currentTime()                          //所有模块通用
                mERCHANTID = mMerchantId                     //所有模块通用
                bRANCHID = mBranchId                                        //所有模块通用
                openSign = "1"                                      //是否开通刷脸支付签约 1/0 是/否 所有模块通用
                pOSID = mPostId                                          //POS机号 所有模块通用
                txn_Fcn_No = "03"                                //交易功能号 01支付 02充值 03 欠费
                cCBTraceId = ""                                //扣款流水号（充值欠费有）
                pay_Type = "01"//补缴类型 01 单笔补交 02 全额补交
            }
            putExtra("PAYMENT_CONFIRM_PARAMS", yfwParams)
        }.also {
            activity.startActivityForResult(it, 201)
        }
    }

    /**
     * Accepts an activity or a fragment; when both are given the activity wins, so the result
     * arrives in the activity's onActivityResult under 203, not the fragment's.
     */
    fun goArrearsPage(activity: FragmentActivity?,fragment: Fragment?=null,arrearsType:String) {
        "查询欠费类型:$arrearsType".logI("query")
        // Throws NullPointerException when activity is null and the fragment is null or has no
        // context.
        val context=(activity?:fragment?.context)!!
        createCCBIntent(context, ArrearageDetailActivity::class.java).apply {
            putExtra("ACTION_TYPE", 4)
            putExtra("ARREARAGE_arrearage_Crdt_No", UserManager.instance.userId)
            putExtra("ARREARAGE_MERCHANTID", mMerchantId)
            putExtra("ARREARAGE_BRANCHID", mBranchId)
            putExtra("ARREARAGE_POSID", mPostId)
            // The companion defines ARREARS_TYPE_DRAGON and ARREARS_TYPE_WALLET for this value;
            // the string is passed through unchecked.
            putExtra("ARREARAGE_arrearage_Wallet_Type", arrearsType)
        }.also {
            if (activity != null) {
                activity.startActivityForResult(it, 203)
            } else {
                fragment?.startActivityForResult(it, 203)
            }
        }
    }

    /**
     * Always asks for the wallet type with the same ids, host and port the launchers use; the
     * outcome arrives through callBack, not a return value.
     */
    fun checkState(callBack: ArrearageData.OnStateCallback) {
        ArrearageData.arrearageState(ARREARS_TYPE_WALLET, mMerchantId, mBranchId, mPostId, UserManager.instance.userId, CCB_HOST, CCB_PORT,callBack)
    }
}
