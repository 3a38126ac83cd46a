/*
 * Runs the screen where a user turns face-scan riding on, refreshes their face data or turns it
 * off. On create it asks the view model for user info, and the updateUserInfo observer picks which
 * of five stacked layouts to show from whether a face-pay account exists and from the default
 * payment method. One shared button changes its action through mBtnType, which updateUi sets.
 * Turning on or updating first asks for the camera permission, decrypts the ID details through the
 * view model if they are not loaded yet, and then hands off to DragonPayHelper; onActivityResult
 * reads the outcome and fetches user info again. The isGetingUserInfo flag tells the observer
 * whether a response belongs to the first load or to a later open attempt, and isClose switches
 * the screen into its closed-success state.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer

import io.reactivex.disposables.Disposable

import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.MainArgs
import org.velsatia.eticket.dragonpay.DragonPayHelper
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.startActivity
import org.velsatia.eticket.extentions.startActivityWithBundleForResult
import org.velsatia.eticket.mvvm.viewmodel.ScanFaceRideViewModel

class ScanFaceRideActivity : BaseActivity<ScanFaceRideViewModel>() {
    /**
     * Set true just before PaymentMethodActivityForScanRide is started, so onResume shows the
     * open-success state instead of a plain refresh.
     */
    private var mShouldShowOpenSu = false
    /**
     * Stays -1 until updateUi assigns a type; a click on btn_operate while it is -1 matches no
     * branch and does nothing.
     */
    private var mBtnType = -1
    /**
     * Read from the intent extra "formWallet"; it decides whether onBackPressed returns a result
     * and whether the success dialog offers a back-to-wallet button.
     */
    var isFromWallet = false
    private var mErrorDialog: Dialog? = null

    //刷脸搭乘界面，多个布局切换显示
    private lateinit var mLayoutArray: Array<View>

    /**
     * The layout constants are indexes into mLayoutArray, so they must match the order of the
     * views built in initWidget.
     */
    private var mLayoutNotOpen = 0 // 未开通刷脸搭乘界面

    private val mBtnTypeChangePaymentMethod = 1 // 去修改按钮
    private val mBtnTypeFinish = 2 // 完成按钮
    private val mBtnTypeOpen = 3 // 立即开通按钮

    private val mBtnTypeBackQrCode = 4 // 刷脸搭乘关闭界面恢复二维码按钮

    private val mLayoutHasOpen = 1 // 已开通刷脸搭乘界面
    private val mLayoutUnavailable = 2 // 刷脸搭乘不可用界面


    private val mLayoutOpenSu = 3 // 刷脸成功开通
    private val mLayoutCloseSu = 4 // 关闭刷脸搭乘成功



    override fun providerLayoutId(): Int = R.layout.activity_scan_face_ride
    override fun getBundleData() {
        intent?.run {
            // The screen starts in closed mode only when the "type" extra is exactly 4; the same
            // flag is passed negated to getUserInfo.
            isClose = getIntExtra("type", -1) == 4
            isFromWallet = getBooleanExtra("formWallet", false)
        }
    }

    private var isClose: Boolean = false

    override fun providerToolbar(): Toolbar? = findViewById(R.id.top_toolbar)

    override fun providerTitle(): Int = R.string.scan_face_ride

    override fun setHomeAsUpEnabled(): Boolean = true

    private val mDragonPayHelper by lazy { DragonPayHelper() }

    override fun providerViewModel(): Class<ScanFaceRideViewModel> =
        ScanFaceRideViewModel::class.java

    /**
     * A result for this request code makes onActivityResult fetch user info again, so the observer
     * can check whether face pay is now open.
     */
    private val SCAN_FACE_REQUEST_CODE: Int = 200

    private val SCAN_FACE_REQUEST_CODE_UPDATE: Int = 202

    /**
     * Stays -1 unless the user leaves from the error dialog, which sets -10; it is only sent back
     * when isFromWallet is set.
     */
    private var mActivityResult = -1;

    private var isOpenScanFace = false

    override fun onBackPressed() {
        if (isFromWallet) {
            setResult(mActivityResult)
        }
        finish()
    }
    /**
     * 关闭刷脸搭乘
     */
    private val mCloseDialog by lazy {
        createNormalDialog(
            this, -1,
            R.string.close_scan_face_ride_notice, R.string.confirm, { dialog, _ ->
                dialog.dismiss()
                // The outcome arrives through the closeScanFace observer, which switches the
                // screen into closed mode.
                mViewModel?.closeFacePay()
            }, R.string.cancel, { dialog, _ ->
                dialog.dismiss()
            }, false,
            true
        )
    }

    /**
     * 开通刷脸成功时显示
     */
    private val mOpenSuDialog by lazy {
        createNormalDialog(
            this, R.string.open_su, R.string.open_su_dialog_content,
            R.string.i_known, { dialog, _ ->
                dialog.dismiss()
                updateUi()
            }, if (isFromWallet) R.string.back_wallet else -1, { dialog, _ ->
                dialog.dismiss()
                if (isFromWallet) {
                    setResult(RESULT_OK)
                    finish()
                }
            }, false, false
        )
    }

    /**证件号码不支持刷脸时显示*/
    private val mNoSupportDialog by lazy {
        createNormalDialog(
            this, -1, R.string.no_support, R.string.i_know,
            { dialog, _ ->
                dialog.dismiss()
                // An ID number that cannot use face scan ends the whole screen, not just the
                // dialog.
                finish()
            }, 0, null, false,
            false
        )
    }


    /**
     * onResume 时是否刷新界面
     */
    private var isShouldUpdateUi: Boolean = false

    /**
     * Holds the camera-permission subscription so onDestroy can dispose of it.
     */
    private var mUpdateDialogDisposable: Disposable? = null

    /**
     * Shown when the camera permission was denied but may still be asked for; its confirm button
     * runs the permission request again.
     */
    private val mPermissionNoticeDialog by lazy {
        createNormalDialog(
            this@ScanFaceRideActivity,
            R.string.permissions_dialog_title,
            R.string.permissions_dialog_content,
            R.string.give_permissions,
            { _, _ ->
                openOrUpdateFace()
            },
            R.string.exit,
            { dialog, _ ->
                dialog.dismiss()
            },
            false,
            false
        )
    }

    //引导去设置的权限对话框。
    private val mPermissionSettingDialog by lazy {
        // Shown when the camera permission was denied and the system will not ask again, so the
        // only way forward is the app settings page.
        createNormalDialog(
            this@ScanFaceRideActivity,
            R.string.permissions_dialog_title,
            R.string.permissions_dialog_camera_notice,
            R.string.give_permissions,
            { dialog, _ ->
                dialog.dismiss()
                goPermissionSetting()
            },
            R.string.exit,
            { dialog, _ ->
                dialog.dismiss()
            },
            false,
            false
        )
    }

    /**
     * Builds a new dialog on each call; Retry goes through updateUserInfo, which sets
     * isGetingUserInfo again so the next response is treated as a first load.
     */
    private fun showErrorDialog(){
        mErrorDialog = createNormalDialog(
            this, -1, R.string.error_get_user_info,
            R.string.retry, { dialog, _ ->
                dialog.dismiss()
                updateUserInfo()
            }, R.string.exit, { dialog, _ ->
                dialog.dismiss()
                mActivityResult = -10
                onBackPressed()
            }, false,
            false
        )

        logI("获取用户信息失败显示dialog:$isGetingUserInfo", "ccb")

        mErrorDialog?.show()
    }

    // 申请相机权限后开通或更新人脸
    private fun openOrUpdateFace() {
        // requestEach emits one Permission result for each permission asked for; only CAMERA is
        // asked for here.
        mUpdateDialogDisposable =
            com.tbruyelle.rxpermissions2.RxPermissions(this@ScanFaceRideActivity)
                .requestEach(
                    Manifest.permission.CAMERA
                )
                .subscribe { permission ->
                    if (permission.granted) {
                        val user = UserManager.getInstance().user
                        // If the ID details are not decrypted yet, decrypt asks for them and the
                        // personInfo observer calls doScanFace; otherwise scanning starts at once.
                        if (mPersonInfo ==
                            null
                        ) {
                            mViewModel?.decrypt(user!!.certDetail!!)
                        } else {
                            doScanFace()
                        }
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        mPermissionNoticeDialog.show()
                    } else {
                        mPermissionSettingDialog.show()
                    }
                }
    }

    private fun doScanFace() {
        // isOpenScanFace is true when the open button started the flow, which leads to
        // registration, and false when the update link started it, which only refreshes face data.
        if (isOpenScanFace) {
            // For example, a default payment method of "5003" gives signTypeV 0, and any other
            // value gives 1.
            val verifyType =
                if (UserManager.getInstance().defaultPaymentMethod == "5003") 0 else 1
            mDragonPayHelper.registerFacePay(
                this@ScanFaceRideActivity,
                signTypeV = verifyType, custNamev = mPersonInfo!!["certName"],
                idNoV = mPersonInfo!!["certNo"]!!
            )
        } else {
            mDragonPayHelper.updateFaceInfo(this)
        }

    }

    override fun initWidget() {
        // The array order sets the layout indexes: 0 not open, 1 has open, 2 unavailable, 3 open
        // success, 4 close success.
        mLayoutArray = arrayOf(
            findViewById<View>(R.id.ll_not_open) as LinearLayout,
            findViewById(R.id.cl_has_open),
            findViewById<View>(R.id.ll_unavailable) as LinearLayout,
            findViewById<View>(R.id.ll_open_su) as LinearLayout,
            findViewById<View>(R.id.ll_close_su) as LinearLayout
        )

        // 初始化点击事件
        val viewOnClick = View.OnClickListener { view ->
            if (view == findViewById<Button>(R.id.btn_operate)) {
                if (mBtnType == mBtnTypeChangePaymentMethod) {
                    // Returning from the payment method screen makes onResume redraw through
                    // updateUi, not through the success path.
                    isShouldUpdateUi = true
                    mShouldShowOpenSu = false
                    startActivityWithBundleForResult(
                        PaymentMethodActivity::class.java,
                        null, 0
                    )
                } else if (mBtnType == mBtnTypeFinish) {
                    updateUi()
                } else if (mBtnType == mBtnTypeOpen) {
                    uploadClickEvent("刷脸乘车_未开通_click", "by_bus_noface_click")

                    isOpenScanFace = true
                    openOrUpdateFace() //开通刷脸搭乘
                } else if (mBtnType == mBtnTypeBackQrCode) {
                    // Opens the main screen and closes this one.
                    MainArgs(2).launchWithFinish(this@ScanFaceRideActivity)
                }
            } else if (view == findViewById<AppCompatTextView>(R.id.tv_update_face)) {
                uploadClickEvent("刷脸乘车_已开通_更新人脸信息_click", "update_face")
                isOpenScanFace = false
                openOrUpdateFace() //更新人脸
            } else if (view == findViewById<AppCompatTextView>(R.id.tv_close_scan_face)) {
                uploadClickEvent("刷脸乘车_已开通_关闭刷脸乘车_click", "close_face")
                mCloseDialog.show()
            }
        }
        setOnClickListener(
            arrayOf(
                findViewById<View>(R.id.btn_operate),
                findViewById<View>(R.id.tv_update_face),
                findViewById<View>(R.id.tv_close_scan_face)
            ), viewOnClick
        )
    }


    override fun onDestroy() {
        super.onDestroy()
        (mUpdateDialogDisposable?.run {
            if (!isDisposed) {
                dispose()
                mUpdateDialogDisposable = null
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        logI("ScanFaceRideActivity onCreate---------------", "user")
        // Starts the first load; the result arrives in the updateUserInfo observer while
        // isGetingUserInfo is true.
        updateUserInfo()
    }

    private var isGetingUserInfo = false


    private fun updateUserInfo(){
        isGetingUserInfo = true
        mViewModel?.getUserInfo(!isClose)
    }

    override fun onResume() {
        super.onResume()
        logI("ScanFaceRideActivity onResume---------------", "user")
        if (isShouldUpdateUi) {
            isShouldUpdateUi = false
            // mShouldShowOpenSu is cleared before showOpenSu so that a later resume does not show
            // the success dialog again.
            if (!mShouldShowOpenSu) {
                updateUi()
            } else {
                mShouldShowOpenSu = false
                showOpenSu()
            }
        }
    }

    // 设置显示布局UI
    private fun setViewVisibility(visibility: Int) {
        // Shows only the layout whose index matches; for example 1 makes cl_has_open visible and
        // sets the other four to GONE.
        var i = 0
        val len = mLayoutArray.size
        while (i < len) {
            mLayoutArray[i].visibility = if (visibility == i) View.VISIBLE else View.GONE
            i++
        }
    }

    // 刷新刷脸搭乘UI界面
    fun updateUi(){
        logI("ScanFaceRideActivity updateUi---------------")
        // Closed mode always shows the close-success layout and turns the shared button into a
        // return-to-QR-code action.
        if (isClose) {
            setViewVisibility(mLayoutCloseSu)
            val reset = findViewById<Button>(R.id.btn_operate)
            reset.visibility = View.VISIBLE
            reset.setText(R.string.back_qr_code)
            mBtnType = mBtnTypeBackQrCode
        } else {
            val hasOpenScanFace = UserManager.getInstance().hasOpenScanFacePay()
            // A non-null account means face pay is already open, so the shared button is hidden
            // but still takes up its space.
            if (hasOpenScanFace != null) {
                setViewVisibility(mLayoutHasOpen)
                findViewById<View>(R.id.btn_operate).visibility = View.INVISIBLE
                setPaymentMethod()
            } else {
                val method: String = UserManager.getInstance().defaultPaymentMethod

                val reset = findViewById<Button>(R.id.btn_operate)
                // 根据默认支付方式判断能否开通刷脸乘车
                when (method) {
                    "5001", "5100" -> {
                        setViewVisibility(mLayoutUnavailable)
                        mBtnType = mBtnTypeChangePaymentMethod
                        setBtnText(R.string.go_modify)
                    }

                    "5002", "5003", "6000" -> {
                        setViewVisibility(mLayoutNotOpen)
                        setBtnText(R.string.open_now)
                        mBtnType = mBtnTypeOpen
                    }
                }
                reset.visibility = View.VISIBLE
            }
        }
    }

    // 设置支付方式
    private fun setPaymentMethod() {
        val method: String = UserManager.getInstance().defaultPaymentMethod
        val tvPaymentMethod = findViewById<AppCompatTextView>(R.id.tv_payment_method)
        // The icon and the label come from the same code; any code not listed falls back to the
        // Dragon Pay icon and name.
        val drawable: Int = when (method) {
            "5001" -> R.drawable.ic_alipay_small
            "5002" -> R.drawable.ic_wechat_small
            "5100" -> R.drawable.svg_ic_cloud_pay_small
            "6000" -> R.drawable.svg_wallet_small
            else -> R.drawable.svg_ic_dragonpay_payment_small
        }
        tvPaymentMethod.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
        val resource: Int = when (method) {
            "5001" -> R.string.alipay
            "5002" -> R.string.wechat
            "5100" -> R.string.cloudpay
            "6000" -> R.string.wallet
            else -> R.string.dragon_pay
        }
        tvPaymentMethod.setText(resource)
    }

    private var mPersonInfo: Map<String, String>? = null

    override fun subscribeUi() {
        super.subscribeUi()
        // Without a view model no observers are registered.
        val scanFaceViewModel: ScanFaceRideViewModel = mViewModel ?: return
        scanFaceViewModel.closeScanFace.observe(this, Observer{

                // The screen stays open and updateUi shows the close-success layout.
                isClose = true
                updateUi()

        })

        scanFaceViewModel.personInfo.observe(this, Observer { personInfo ->
            mPersonInfo = personInfo
            // The length of the ID number decides the outcome: 0 shows an error toast, 15 or 18
            // starts the scan, and any other length, say 16, shows the unsupported dialog.
            val certNo = mPersonInfo!!["certNo"]
            logI("用户身份证号码  长度:" + certNo?.length, "decrypt")
            when (certNo!!.length) {
                0 -> showMToast(R.string.real_info_error, Toast.LENGTH_LONG)
                18, 15 -> doScanFace()
                else -> mNoSupportDialog.show()
            }

        })

        scanFaceViewModel.updateUserInfo.observe(this, Observer{ userInfo ->

            if (userInfo != null) {
                val payAccounts = UserManager.getInstance().hasOpenScanFacePay(userInfo)
                val hasOpenFacePay = payAccounts != null
                logI("龙支付是否开通了:payaccounts:$payAccounts       hasOpenScanFacePay$hasOpenFacePay")
                // A first-load response only picks the layout; any later response is checked as
                // the result of an open attempt.
                if (isGetingUserInfo) {
                    isGetingUserInfo = false
                    if (hasOpenFacePay) {
                        setViewVisibility(mLayoutHasOpen)
                        findViewById<View>(R.id.btn_operate).visibility = View.INVISIBLE
                        setPaymentMethod()
                    }
                    if (!hasOpenFacePay) {
                        updateUi()
                    }
                } else {

                    //更新后
                    val update = hasOpenFacePay && isOpenScanFace
                    if (update) {
                        isOpenScanFace = false
                        val isDefaltWallet: Boolean =
                            UserManager.getInstance()
                                .defaultPaymentMethod == "6000"
                        // A default of "6000", which setPaymentMethod shows as the wallet, shows
                        // success here; any other default first opens
                        // PaymentMethodActivityForScanRide, and onResume shows success after the
                        // return.
                        if (isDefaltWallet) {
                            showOpenSu()
                        } else {
                            isShouldUpdateUi = true
                            mShouldShowOpenSu = true
                            startActivity(
                                PaymentMethodActivityForScanRide::class.java
                            )
                        }
                    }

                    if (!update) {
                        // Every later response that is not a successful open shows the open-failed
                        // toast, including one where the account is open but isOpenScanFace is
                        // false.
                        showMToast(R.string.open_fail)
                    }
                }

            } else {
                logI("获取用户信息失败:isGetingUserInfo:" + isGetingUserInfo, "ccb")
                // A null user info on the first load offers retry or exit; during an open attempt
                // it only shows a toast.
                if (isGetingUserInfo) {
                    showErrorDialog()
                }
                if (!isGetingUserInfo) {
                    showMToast(R.string.open_fail)
                }
            }

        })
    }

    private fun showOpenSu() {
        setViewVisibility(mLayoutHasOpen)
        findViewById<View>(R.id.btn_operate).visibility = View.INVISIBLE
        setPaymentMethod()
        mOpenSuDialog.show()
        // Clearing the flag keeps onResume from redrawing over the success dialog.
        isShouldUpdateUi = false
    }

// 设置按钮的显示文本
    private fun setBtnText(resId: Int) {
        val button = findViewById<Button>(R.id.btn_operate)
        button.setText(resId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The extras are read for every result, and either one may be null when no data came back.
        val errorCode = data?.getStringExtra("errorCode")
        val msg = data?.getStringExtra("errorMg")

        logI(
            "龙支付详情界面 ErrorCode:" + errorCode + "  requestCode:" + requestCode
                    + "    resultCode:" + resultCode + "   msg:" + msg
        )
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Request code 0 comes from the change-payment-method button; if there is still no
                // default pay account afterwards, the screen closes.
                0 -> if (UserManager.getInstance().defaultPayAccount == null) {
                    finish()
                }
                // isGetingUserInfo stays false here, so the observer handles the response as a
                // possible successful open.
                SCAN_FACE_REQUEST_CODE -> mViewModel?.getUserInfo(true)
                SCAN_FACE_REQUEST_CODE_UPDATE -> if (msg != null) {
                    showMToast(msg)
                }
            }
        } else {
            when (resultCode) {
                100 -> {
                    // This one error code on the registration request is treated like success and
                    // fetches user info again; other code-100 results only show their message.
                    if ("FACECZFA9996" == errorCode && requestCode == SCAN_FACE_REQUEST_CODE) {
                        mViewModel?.getUserInfo(true)
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            showMToast(msg!!, Toast.LENGTH_LONG)
                        }
                    }
                }

                99, 400 -> if (!TextUtils.isEmpty(msg)) {
                    showMToast(msg!!, Toast.LENGTH_LONG)
                }

                else -> showDragonErrorMsg(msg, errorCode)
            }
        }
    }

    /**
     * The stay-time labels depend on whether a face-pay account exists when this is called.
     */
    override fun uploadStayTime(): Pair<String, String> = Pair(
        if (UserManager.getInstance().hasOpenScanFacePay() != null) "乘车_刷脸乘车_已开通" else "乘车_刷脸乘车_未开通", if (UserManager.getInstance().hasOpenScanFacePay() != null) "open_face" else "no_face"
    )
}
