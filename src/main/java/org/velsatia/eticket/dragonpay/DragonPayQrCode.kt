/*
 * Produces a payment QR code as an RxJava Observable, using DragonPayHelper's host and port and
 * the merchant, POS and branch ids set in init. Construction starts the SDK while Constants.eSafe
 * is null and then fixes the ids, which generateQrCode reads on each subscription.
 */
package org.velsatia.eticket.dragonpay

import android.app.Application
import io.reactivex.Observable
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.bean.QRCodeResult
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.utils.Constants
import org.velsatia.eticket.utils.QRCodeUtil

class DragonPayQrCode {

    private val mChannelID = "zhengzhou"

    private lateinit var mMerchantId: String
    private lateinit var mPostId: String
    private lateinit var mBranchId: String

    companion object {
     const val DRAGON_PAY_QR_CODE_SU="0000"
     const val DRAGON_PAY_QR_CODE_DEBT="0003"
     const val DRAGON_PAY_QRCODE_UNKNOWN="9999"
    }

    /**
     * Unlike DragonPayHelper, the SDK check runs before the ids are assigned; the literal
     * "product" subject again means only the production branch runs.
     */
    init {
        if (Constants.eSafe == null) {
            Constants.initSDK(EApplication.instance as Application)
        }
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
    }

    /**
     * Each subscription calls QRCodeUtil.generate anew and emits one result and then completes; an
     * exception from generate reaches the subscriber as onError through Observable.create.
     */
    fun generateQrCode():Observable<QRCodeResult>{
        return Observable.create<QRCodeResult> {
            // Skips generation if the subscriber disposed before this body ran.
            if(!it.isDisposed){
                // Elapsed milliseconds around generate are logged under the "dragon" tag; the user
                // id passed may be null when UserManager has no user.
                val startTime=System.currentTimeMillis()
                val qrCodeResult = QRCodeUtil.generate(
                    DragonPayHelper.CCB_HOST, //联调环境 CCB_HOST 开关
                    DragonPayHelper.CCB_PORT,
                    mMerchantId,
                    mPostId,
                    mBranchId,
                    UserManager.instance.user?.userId)
                "龙支付生码时间:${System.currentTimeMillis() - startTime}".logI("dragon")
                it.onNext(qrCodeResult)
                it.onComplete()
            }
        }.transformThread()

    }
}
