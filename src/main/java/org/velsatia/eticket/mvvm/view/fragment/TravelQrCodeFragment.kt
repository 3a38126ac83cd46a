/*
 * Drives the ride-code tab from the LiveData in the view model's mPropertyData. Each emission
 * either switches which of four layouts shows (code, retry, error, please-login), fills in text,
 * or opens a dialog or screen. The host calls onMResume and onMPause as the tab gains and loses
 * focus. These set the app-wide page flag and screen brightness, pass the state to the view model,
 * and record mIsVisible, which onActivityResult reads. Codes are drawn here with ZXing from the
 * string the view model posts.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.android.synthetic.main.fragment_ride_qr_code.*
import org.velsatia.eticket.R
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.PaymentMethodArgs
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.db.InjectorUtils
import org.velsatia.eticket.dragonpay.DragonPayHelper
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.liveeventbus.LiveEventBus
import org.velsatia.eticket.mvvm.view.activity.Fragment2ActivityLifecycle
import org.velsatia.eticket.mvvm.view.activity.MainActivity
import org.velsatia.eticket.mvvm.view.activity.ScanFaceRideActivity
import org.velsatia.eticket.mvvm.view.activity.WalletActivity
import org.velsatia.eticket.mvvm.viewmodel.TravelQrCodeViewModel

/**
 * 乘车码页面（MainActivity的第三个tab）：按默认支付方式生成乘车码，每60秒刷新；
 * 无支付方式、欠费、补缴等情况显示对应的提示布局
 */
class TravelQrCodeFragment : BaseFragment<TravelQrCodeViewModel>(), Fragment2ActivityLifecycle {

    companion object {
        fun newInstance(): TravelQrCodeFragment = TravelQrCodeFragment()
    }

    var mAliPayAccountDoesNotMatch: Dialog? = null
    var mAliPayInside8000Dialog: Dialog? = null
    var mAliPayInsideAuthorizationErrorDialog: Dialog? = null

    /**
     * Created through NoPaymentMethodDialogProvider only on first use, which is when the scan-ride
     * check fails.
     */
    private val mNoPaymentMethodDialog by lazy(NoPaymentMethodDialogProvider(this))
    private val mDragonPayHelper by lazy(DragonPayHelperProvider)

    /**
     * Set by the showErrorLayout observer and read by onErrorButtonClick. It stays 0 until an
     * error layout has been shown, and 0 opens the payment-method screen.
     */
    private var mErrorBtnType = 0
    private var mIsVisible = false

    override fun providerLayoutId(): Int = R.layout.fragment_ride_qr_code

    override fun providerViewModel(): Class<TravelQrCodeViewModel> = TravelQrCodeViewModel::class.java

    override fun providerFactory(): ViewModelProvider.Factory =
        InjectorUtils.provideQrCodeViewModel(requireContext())

    override fun initWidget() {
        // A single listener serves all five views and tells them apart by identity. Refresh and
        // retry behave the same: they clear the seed-error flag, then ask for a manual refresh.
        setOnClickListener(tv_refresh, ll_retry, tv_error_btn, tv_go_login, tv_scan_face_ride, listener = View.OnClickListener {
            when (it) {
                tv_refresh, ll_retry -> mViewModel?.run {
                    setGetSeedErrorValue(false)
                    manualRefresh()
                }
                tv_error_btn -> onErrorButtonClick()
                tv_go_login -> login()
                tv_scan_face_ride -> mViewModel?.checkCanOpenScanRide()
            }
        })
    }

    override fun subscribeUi() {
        super.subscribeUi()
        // A forced refresh posted on the bus clears the shown code before the view model fetches
        // anew. Every observer uses viewLifecycleOwner, so it is dropped with the view.
        LiveEventBus.get().with("get_qr_code_force", Boolean::class.java).observe(viewLifecycleOwner, Observer {
            mViewModel?.run {
                cleanQrCode()
                setForceGetQrCode()
            }
        })
        // Without a view model only the bus observer above is registered.
        val data = mViewModel?.mPropertyData ?: return
        data.qrCodeData.observe(viewLifecycleOwner, Observer { showQrCode(it) })
        data.showLoadingViewState.observe(viewLifecycleOwner, Observer {
            pb_qr_loading.visibility = if (it) View.VISIBLE else View.GONE
        })
        // Every emission shows the retry layout; only the value 1 adds a toast.
        data.showReTryView.observe(viewLifecycleOwner, Observer {
            showLayout(ll_retry)
            if (it == 1) {
                showMToast(R.string.retry_by_click_screen)
            }
        })
        data.showErrorLayout.observe(viewLifecycleOwner, Observer {
            // The four values are button text, message, image and button type, in that order; the
            // type decides what the error button opens.
            tv_error_btn.setText(it.first)
            tv_error_msg.setText(it.second)
            iv_error.setImageResource(it.third)
            mErrorBtnType = it.fourth
            showLayout(ll_error)
        })
        data.showErrorType.observe(viewLifecycleOwner, Observer {
            // 0 hides the error layout only if it is showing; other values change nothing here.
            if (it == 0 && ll_error.visibility == View.VISIBLE) {
                ll_error.visibility = View.GONE
            }
        })
        data.currentPaymentMethod.observe(viewLifecycleOwner, Observer {
            // The four codes listed pick their own label, and any other value shows the wallet
            // label.
            tv_payment_method.setText(
                when (it) {
                    "5001" -> R.string.pay_method_ali_pay
                    "5002" -> R.string.pay_method_we_chat
                    "5003" -> R.string.pay_method_dragon_pay
                    "5100" -> R.string.pay_method_cloud_pay
                    else -> R.string.pay_method_wallet
                }
            )
        })
        data.canScreenShot.observe(viewLifecycleOwner, Observer {
            activity?.window?.run {
                // false sets FLAG_SECURE on the whole activity window, which blocks screenshots.
                // true clears it. The flag persists after the tab is left until a later value
                // changes it.
                if (it) clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                else addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        })
        data.mAliPayInsideQrCodeError.observe(viewLifecycleOwner, Observer {
            // A missing card asks again for auth data with fixed arguments and no dialog. Any
            // other error shows a dialog whose confirm button passes the error's second value on.
            if (it.first == TravelQrCodeViewModel.ERROR_TYPE_NO_CARD) {
                mViewModel?.getAliPayBizAuthData(false, true)
            } else {
                mAliPayInsideAuthorizationErrorDialog = createNormalDialog(activity, -1,
                    R.string.error_ali_pay_authorization, R.string.go_binding, DialogInterface.OnClickListener { _, _ ->
                        mViewModel?.getAliPayBizAuthData(it.second)
                    }, R.string.cancel, AuthorizationErrorEmptyListener, true, true)
                mAliPayInsideAuthorizationErrorDialog?.show()
            }
        })
        data.aliPayNotMatchAccount.observe(viewLifecycleOwner, Observer {
            // Only true shows the dialog; false is ignored.
            if (it) {
                mAliPayAccountDoesNotMatch = createNormalDialog(activity, -1,
                    R.string.ali_pay_account_not_match, R.string.i_know, AliPayAccountDismissListener,
                    -1, null, true, true)
                mAliPayAccountDoesNotMatch?.show()
            }
        })
        data.show8000Error.observe(viewLifecycleOwner, Observer {
            mAliPayInside8000Dialog = createNormalDialog(activity, -1,
                R.string.error_generate_code, R.string.i_know, Show8000DismissListener, -1, null, true, true)
            mAliPayInside8000Dialog?.show()
        })
        data.mError8002Url.observe(viewLifecycleOwner, Observer {
            activity?.let { act -> WebArgs(it).launch(act) }
        })
        data.canOpenScanRide.observe(viewLifecycleOwner, Observer {
            // The view model only reports that the check ran. Whether the user has a card decides
            // between the scan-ride screen and the no-payment dialog.
            if (UserManager.getInstance().hasCard()) {
                startActivity(Intent(activity, ScanFaceRideActivity::class.java))
            } else {
                mNoPaymentMethodDialog.show()
            }
        })
        data.showOffer.observe(viewLifecycleOwner, Observer { offer ->
            tv_offer.visibility = View.VISIBLE
            tv_offer.text = offer.title
            // The title shows even without a URL; with a null URL the tap does nothing.
            tv_offer.setOnClickListener {
                offer.url?.let { url -> activity?.let { act -> WebArgs(url, strTitle = offer.title, isOfferInfo = true).launch(act) } }
            }
        })
        data.mallData.observe(viewLifecycleOwner, Observer { ride ->
            ll_mall.visibility = View.VISIBLE
            // Falls back to a generic label when the current card or its inner card is missing.
            tv_mall_days.text = ride.currentCard?.card?.name ?: getString(R.string.mall_ride_card)
            ride.errorInfo?.let { tv_mall_days.setOnClickListener(MallInformationClickListener(it, this)) }
        })
        data.noMallData.observe(viewLifecycleOwner, Observer {
            // Any non-zero value hides the mall row, and 0 leaves it as it is.
            if (it != 0) ll_mall.visibility = View.GONE
        })
    }

    private fun showLayout(layout: View) {
        // Exactly one of the four layouts is visible after this call.
        arrayOf<View>(ll_qr_code, ll_retry, ll_error, ll_please_login).forEach {
            it.visibility = if (it == layout) View.VISIBLE else View.GONE
        }
        // The spinner only belongs with the code layout, so switching to any other layout stops
        // it.
        if (layout != ll_qr_code) {
            pb_qr_loading.visibility = View.GONE
        }
    }

    private fun showQrCode(code: String?) {
        // An empty or null code clears the image but keeps the current layout.
        if (code.isNullOrEmpty()) {
            iv_qr_code_content.setImageDrawable(null)
            return
        }
        iv_qr_code_content.setImageBitmap(createQrCodeBitmap(code, resources.getDimensionPixelSize(R.dimen.qr_code_size)))
        showLayout(ll_qr_code)
        pb_qr_loading.visibility = View.GONE
    }

    private fun createQrCodeBitmap(content: String, size: Int): Bitmap {
        // MARGIN 1 keeps a one-module quiet zone around the code. The matrix is the requested size
        // in pixels.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size,
            mapOf(EncodeHintType.CHARACTER_SET to "ISO-8859-1", EncodeHintType.MARGIN to 1))
        // Pixels are laid out row by row. With size 3, index 5 is column 2 (5 % 3) of row 1 (5 /
        // 3), read as matrix[2, 1].
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }

    /**
     * 提示布局按钮：2 去开通/设置默认支付方式，3 微信补缴，4 龙支付欠费，5 云闪付补缴，6 钱包补缴
     */
    private fun onErrorButtonClick() {
        // Nothing happens when the fragment is not attached.
        val act = activity ?: return
        // Any value other than 3, 4 or 6 opens the payment-method screen.
        when (mErrorBtnType) {
            3 -> mViewModel?.goWXMiniProgram()
            4 -> mDragonPayHelper.goArrearsPage(null, this, DragonPayHelper.ARREARS_TYPE_DRAGON)
            6 -> startActivity(Intent(act, WalletActivity::class.java))
            else -> PaymentMethodArgs().launch(act)
        }
    }

    fun showMallAccountErrorDialog() {
        // The dialog is created and shown without keeping a reference; dismissal is left to the
        // listener.
        createNormalDialog(activity, -1, R.string.mall_account_error, R.string.i_know,
            MallAccountErrorDismissListener, -1, null, true, true)?.show()
    }

    fun showMallErrorDialog() {
        createNormalDialog(activity, -1, R.string.mall_error, R.string.i_know,
            MallErrorDismissListener, -1, null, true, true)?.show()
    }

    override fun onMResume() {
        mIsVisible = true
        // Set before the login check, so the app flag and maximum brightness also apply on the
        // please-login layout.
        EApplication.instance.setQrCodePageShow(true)
        (activity as? MainActivity)?.setScreenMaxBrightness(true)
        // A logged-out user gets the login layout, and the view model is not resumed.
        if (!UserManager.getInstance().hasLogin()) {
            showLayout(ll_please_login)
            iv_please_login.setImageResource(PleaseLoginImageResProvider())
            return
        }
        mViewModel?.run {
            setState(false)
            onResume()
            getOffer()
            getMallData(lifecycle)
        }
    }

    /**
     * Undoes each onMResume step. The view model is paused even if onMResume returned early for a
     * logged-out user.
     */
    override fun onMPause() {
        mIsVisible = false
        EApplication.instance.setQrCodePageShow(false)
        (activity as? MainActivity)?.setScreenMaxBrightness(false)
        mViewModel?.run {
            setState(true)
            onPause()
        }
    }

    /**
     * Back always goes to the host activity.
     */
    override fun onMBackPress(): Boolean = false

    /**
     * MainActivity转发的结果：龙支付欠费页(203)返回后上报高危面容并刷新乘车码
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 203 reports the face restriction. The refresh below then
        // runs whatever the request was.
        if (requestCode == 203 && resultCode == Activity.RESULT_OK) {
            mViewModel?.faceAstrict()
        }
        // The refresh runs only while the tab is visible (per mIsVisible), so a result arriving
        // while another tab is active does not resume it.
        if (UserManager.getInstance().hasLogin() && mIsVisible) {
            mViewModel?.onResume()
        }
    }
}
