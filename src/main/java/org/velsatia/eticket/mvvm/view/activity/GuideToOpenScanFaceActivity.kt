/*
 * Guides the user through turning on face payment. Tapping the open button requests camera
 * permission through RxPermissions. It then either asks the view model to decrypt the user's
 * certificate details or, if person info is already cached, starts registration through
 * DragonPayHelper. Decrypted data arrives through the personInfo observer, whose certNo length
 * decides between scanning, an unsupported dialog or a toast. Successful results in
 * onActivityResult refresh user info, and the resulting updateInfo emission closes the page with
 * RESULT_OK.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.dragonpay.DragonPayHelper
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.mvvm.viewmodel.GuideToOpenScanFaceViewModel

/**
 * @Description:    引导开启人脸支付页面
 */
class GuideToOpenScanFaceActivity : ImmersiveActivity<GuideToOpenScanFaceViewModel>() {
    /**
     * Holds the camera permission subscription; it is reassigned on every openFace call, including
     * retries from the notice dialog.
     */
    private lateinit var mUpdateDialogDisposable: Disposable
    /**
     * Comes from the launching intent's "serialNumber" extra and is passed unchanged to
     * registerFacePay; it is null if the extra is absent.
     */
    private var serialNumber: String? = null
    private val mDragonPayHelper by lazy { DragonPayHelper() }
    /**
     * Stays null until personInfo delivers a map; openFace uses null to decide whether decryption
     * must run first.
     */
    private var mPersonInfo: Map<String, String>? = null
    private var mAnimTag = false

    override fun providerLayoutId(): Int {
        return R.layout.activity_guide_open_scan_face
    }

    override fun providerViewModel(): Class<GuideToOpenScanFaceViewModel>? = GuideToOpenScanFaceViewModel::class.java

    override fun getBundleData() {
        serialNumber = intent?.getStringExtra("serialNumber")
    }

    override fun initWidget() {
        // One listener serves both views; the when matches the clicked view against fresh lookups
        // of the same ids.
        setOnClickListener(findViewById<Button>(R.id.btn_open_face), findViewById<ImageView>(R.id.view_guide_back)) { v ->
            when (v) {
                findViewById<Button>(R.id.btn_open_face) -> openFace()
                findViewById<ImageView>(R.id.view_guide_back) -> onBackPressed()
            }
        }
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.let {
            // Any updateInfo emission, whatever its value, closes the page.
            it.updateInfo.observe(this, Observer {
                onBackPressed()
            })
            it.personInfo.observe(this, Observer { map ->
                mPersonInfo = map
                //判断本人证件号码是否有效
                val certNo = mPersonInfo!!["certNo"]
                logI("用户身份证号码  长度:${certNo?.length}", "decrypt")
                // A missing "certNo" key throws here, while an empty string shows the real-info
                // error toast instead.
                val hasCertNo = certNo!!.length > 0
                if (hasCertNo) {
                    // Only lengths 18 or 15 pass. A 17-character number opens the unsupported
                    // dialog, whose button finishes the activity.
                    val isValid = certNo.length == 18 || certNo.length == 15
                    if (!isValid) {
                        mNoSupportDialog.show()
                    }
                    if (isValid) {
                        doScanFace()
                    }
                }
                if (!hasCertNo) {
                    showMToast(R.string.real_info_error, Toast.LENGTH_LONG)
                }
            })

        }
    }

    internal fun openFace() {
        mUpdateDialogDisposable = RxPermissions(this).requestEach(Manifest.permission.CAMERA)
                .subscribe { permission ->
                    if (permission.granted) {
                        //尚未获取身份信息时先解密
                        val user = UserManager.instance.user
                        // Right after decrypt, mPersonInfo is still null, so scanning starts later
                        // from the personInfo observer, not from the next check.
                        if (mPersonInfo == null) {
                            mViewModel?.decrypt(user!!.certDetail!!)
                        }
                        if (mPersonInfo != null) {
                            doScanFace()
                        }
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        mPermissionNoticeDialog.show()
                    } else {
                        // If permission is denied with no rationale, the user is sent toward the
                        // app's permission settings.
                        mPermissionSettingDialog.show()
                    }
                }
    }

    //权限授予的申明对话框
    private val mPermissionNoticeDialog: Dialog by lazy {
        createNormalDialog(this@GuideToOpenScanFaceActivity, R.string.permissions_dialog_title,
                R.string.permissions_dialog_content, R.string.give_permissions, DialogInterface.OnClickListener { dialog, _ ->
            // try again
            openFace()
        }, R.string.exit, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }, false, false)
    }

    //前往权限设置的对话框
    private val mPermissionSettingDialog: Dialog by lazy {
        createNormalDialog(this@GuideToOpenScanFaceActivity, R.string.permissions_dialog_title,
                R.string.permissions_dialog_camera_notice, R.string.give_permissions, DialogInterface.OnClickListener { dialog, _ ->
            // go to app settings
            dialog.dismiss()
            goPermissionSetting()
        }, R.string.exit, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }, false, false)
    }

    //是否支持的提示窗
    private val mNoSupportDialog by lazy {
        // The dialog is not cancelable, and its only button also finishes the activity, so an
        // unsupported ID ends the flow.
        createNormalDialog(this@GuideToOpenScanFaceActivity, -1, R.string.no_support, R.string.i_know, DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            finish()
        }, 0, null,false,false )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<LottieAnimationView>(R.id.iv_guide_bg).let {
            it.playAnimation()
        }
    }

    private fun doScanFace() {
        logI(serialNumber, "serialNumber")
        // entrance is 0 when the default payment method equals "5003", otherwise 1, and is passed
        // as signTypeV.
        val entrance = (UserManager.instance.defaultPaymentMethod == "5003").thenWithReturn { 0 }.elseWithReturn { 1 }
        // Needs mPersonInfo set with a "certNo" entry; both callers check that mPersonInfo is
        // non-null first.
        mDragonPayHelper.registerFacePay(this@GuideToOpenScanFaceActivity,
                signTypeV = entrance, custNamev = mPersonInfo!!["certName"], idNoV = mPersonInfo!!["certNo"]!!,
                serialNumber = serialNumber)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val code = data?.getStringExtra("errorCode")
        val message = data?.getStringExtra("errorMg")
        logI("龙支付详情界面 ErrorCode:$code  requestCode:$requestCode    resultCode:$resultCode   msg:$message")
        // A resultCode of -1 is Activity.RESULT_OK.
        when (resultCode) {
            -1 -> {
                when (requestCode) {
                    0 -> {
                        // With RESULT_OK, requestCode 0 finishes the page only when no default pay
                        // account exists.
                        if(UserManager.instance.defaultPayAccount==null){
                            finish()
                        }
                    }
                    200 -> {
                        mViewModel?.getUserInfo(true)
                    }
                }
            }
            100 -> {
                // With result 100, only code "FACECZFA9996" on request 200 counts as success and
                // refreshes user info. Otherwise, a non-empty message is shown.
                val detailScanSucceed = ("FACECZFA9996" == code) && (requestCode == 200)
                if (detailScanSucceed) {
                    mViewModel?.getUserInfo(true)

                }
                if (detailScanSucceed.not() && !TextUtils.isEmpty(message)) {
                    showMToast(message!!, Toast.LENGTH_LONG)
                }
            }
            // Results 400 and 99 only show the returned message as a toast; an empty message is
            // ignored.
            400, 99 -> {
                if (!TextUtils.isEmpty(message)) {
                    showMToast(message!!, Toast.LENGTH_LONG)
                }
            }
            else -> {
                // Any other result code, including 0, goes to showDragonErrorMsg with the raw
                // message and code.
                showDragonErrorMsg(message, code)
            }
        }
    }

    override fun onBackPressed() {
        // This runs before super, so the caller sees RESULT_OK on every exit path that goes
        // through here.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

}
