/*
 * Shows the user's payment accounts for scan rides and lets them open or prioritise each one. The
 * account list from UserManager, and later from the view model's LiveData, goes through
 * setPayAccounts, which stores one account per payment code and paints its status row. A tap
 * either starts opening an account (when none exists) or, for an inactive one, caches its code and
 * shows a dialog whose confirm action sends that account's id to setDefaultPayAccount. Coming back
 * from WeChat triggers a short polling loop in onResume and the mHasWXPayment observer, using
 * isFromWX and wxRepeatCount.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_payment_method_for_scan_face_ride.*
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.IdentityInformationArgs
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.data.Offer
import org.velsatia.eticket.data.PayAccount
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.startActivity
import org.velsatia.eticket.mvvm.view.fragment.DialogSelectPaymentForScanRide
import org.velsatia.eticket.mvvm.viewmodel.PaymentMethodViewModel
import org.velsatia.eticket.widget.ItemInfoView

class PaymentMethodActivityForScanRide : BaseActivity<PaymentMethodViewModel>() {

    override fun providerToolbar(): Toolbar? = findViewById(R.id.top_toolbar)

    override fun setHomeAsUpEnabled() = false

    override fun providerLayoutId(): Int = R.layout.activity_payment_method_for_scan_face_ride

    override fun providerTitle(): Int = R.string.payment_method

    override fun providerViewModel(): Class<PaymentMethodViewModel> =
        PaymentMethodViewModel::class.java

    /**
     * Each of these holds the account with the matching code from the last list given to
     * setPayAccounts, or null if there is none; null or non-null decides what a tap on that row
     * does.
     */
    private var mWXPayAccount: PayAccount? = null
    private var mDragonPayAccount: PayAccount? = null
    private var mWalletPayAccount: PayAccount? = null

    private var isFromWX = false
    /**
     * Retries still allowed for the WeChat payment query; zero also means no polling is running.
     */
    private var wxRepeatCount = 0 //微信查询支付轮询次数

    override fun initWidget() {

        val login = UserManager.getInstance().user
        // Draws the cached accounts right away, before the view model delivers a fresh list.
        setPayAccounts(login?.payAccount)

        with(View.OnClickListener {
            when {
                it == tv_next -> finish()
                it == cl_wallet -> {
                    sendStatistics("me_wallet")
                    // A missing wallet account opens WalletActivity; an existing one prompts only
                    // when it is neither active nor locked, so taps on active or locked accounts
                    // do nothing.
                    when (mWalletPayAccount) {
                        null -> startActivity(WalletActivity::class.java)
                        else -> if (!mWalletPayAccount!!.active && !mWalletPayAccount!!.locked)
                            showDialog("6000")
                    }
                }
                else -> when (it) {
                    cl_we_chat -> {
                        sendStatistics("payment_wechat")
                        // WeChat has no locked state here, so any inactive account prompts.
                        when (mWXPayAccount) {
                            null -> mViewModel?.getWXPaySignPara()
                            else -> if (!mWXPayAccount!!.active)
                                showDialog("5002")
                        }
                    }
                    cl_dragon -> {
                        sendStatistics("payment_longpay")
                        when (mDragonPayAccount) {
                            null -> openDragonPay()
                            else -> if (!mDragonPayAccount!!.active && !mDragonPayAccount!!.locked)
                                showDialog("5003")
                        }
                    }
                }
            }
        }) {
            setOnClickListener(cl_dragon, cl_we_chat, tv_next, cl_wallet, listener = this)
        }
        srl_refresh.setColorSchemeResources(R.color.colorPrimary)
        // Pull-to-refresh reloads accounts; the spinner is stopped by the showRefreshIcon
        // observer.
        srl_refresh.setOnRefreshListener { mViewModel?.getPayAccounts(false) }
    }

    private fun openDragonPay() {
        // The 10000 request code comes back through onActivityResult, which looks only at
        // resultCode.
        IdentityInformationArgs().launch(this@PaymentMethodActivityForScanRide, 10000)
    }

    /**
     * Built once and reused for every priority prompt; its callback reads mCachePayment, so
     * showDialog must set the code before showing it.
     */
    private val mPriorityDialog by lazy {
        DialogSelectPaymentForScanRide.newInstance(object :
            DialogSelectPaymentForScanRide.OnSelectButtonClickListener {
            override fun onSetPriorityButtonClick() {
                if (UserManager.getInstance().hasOpenScanFacePay() != null && mCachePayment == "5001")
                    mAliPayNoSupportScanFaceDialog.show()
                else
                    switchDefaultPaymentMethod()
            }

        })
    }


    /**
     * Only called from branches where the matching account is non-null, which the !! in
     * switchDefaultPaymentMethod relies on.
     */
    private fun showDialog(payment: String) {
        mCachePayment = payment
        mPriorityDialog.show(supportFragmentManager, "")
    }


    /**
     * Code chosen in the last prompt; also copied into mPayment when mDefaultPayAccount emits.
     */
    private var mCachePayment: String = ""   //缓存选择的支付方式

    /**
     * Maps the cached code to the stored account's id, e.g. after showDialog("5002") it sends
     * mWXPayAccount's id; an unmatched code sends -1.
     */
    internal fun switchDefaultPaymentMethod() {
        mViewModel?.setDefaultPayAccount(
            when (mCachePayment) {
                "6000"    -> mWalletPayAccount!!.id
                "5002"    -> mWXPayAccount!!.id
                "5003"    -> mDragonPayAccount!!.id
                else      -> -1
            }
        )
    }

    /**
     * 关闭支付宝自动支付
     */
    private fun showCloseAutoPayDialog() {
        // Confirming asks the view model to close automatic payment before dismissing; cancelling
        // only dismisses. The two false flags come last.
        createNormalDialog(
            this,
            R.string.close_auto_pay,
            R.string.ensure_close_ali_auto_pay_hint,
            R.string.ensure_close,
            DialogInterface.OnClickListener { dialog, _ ->
                mViewModel?.closeAliPayAutoPay()
                dialog.dismiss()
            }, R.string.cancel,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }, false, false
        ).show()
    }


    /**
     * 支付宝不支持扫脸提示Dialog
     */
    internal val mAliPayNoSupportScanFaceDialog by lazy {
        createNormalDialog(
            this,
            R.string.is_switch_confirm,
            R.string.ali_pay_not_support_scan_face_notice,
            R.string.switch_confirm,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                // Dismissed first, then the default switch runs with the code still cached in
                // mCachePayment.
                switchDefaultPaymentMethod()
            }, R.string.cancel,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }, true, true
        )
    }

    override fun onResume() {
        super.onResume()

        // isFromWX is set by onNewIntent, which runs before onResume when the activity is brought
        // back. The zero check keeps a repeated onResume from restarting a poll that is already
        // running.
        if (isFromWX) {
            if (wxRepeatCount == 0) {
                // Two retries after this query allow at most three queries in total.
                wxRepeatCount = 2
                mViewModel?.queryWXPayment()
            }
        } else {
            // On a normal resume, hides the loading dialog, stops the spinner and reloads
            // accounts.
            mViewModel?.run {
                setDialogShow(false)
                srl_refresh.isRefreshing = false
                getPayAccounts(false)
            }
        }

        // Offers are requested on every resume, WeChat return or not.
        mViewModel?.getOffer()
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.run {
            // Both account streams end up in savePayAccounts, which also shows layout_pay_method
            // again after an error hid it.
            mPayAccounts.observe(this@PaymentMethodActivityForScanRide, Observer {
                mPayment = UserManager.getInstance().defaultPaymentMethod
                savePayAccounts(it)
            })
            mDefaultPayAccount.observe(this@PaymentMethodActivityForScanRide, Observer {
                mPayment = mCachePayment
                savePayAccounts(it)
            })

            showRefreshIcon.observe(this@PaymentMethodActivityForScanRide, Observer {
                if (srl_refresh.isRefreshing)
                    srl_refresh.isRefreshing = false
            })

            mGetPayAccountError.observe(this@PaymentMethodActivityForScanRide, Observer {
                if (it)
                    layout_pay_method.visibility = View.GONE
            })
            aliPayOpenSu.observe(this@PaymentMethodActivityForScanRide, Observer {
                showPaymentMethodSuccessDialog(R.string.ali_pay_open_su)
            })
            mHasWXPayment.observe(this@PaymentMethodActivityForScanRide, Observer {
                if (!isFromWX)
                    return@Observer
                // Trace with wxRepeatCount 2: false leads to 1 and a second query, false leads to
                // 0 and a third, and a third false shows the error and clears isFromWX. A true
                // result at any point shows success and resets both fields.
                when {
                    it             -> {
                        mViewModel?.setDialogShow(false)
                        showPaymentMethodSuccessDialog(R.string.wx_payment_success)
                        isFromWX = false
                        wxRepeatCount = 0
                    }
                    wxRepeatCount > 0 -> {
                        --wxRepeatCount
                        mViewModel?.queryWXPayment()
                    }
                    else           -> {
                        mViewModel?.setDialogShow(false)
                        toastResId.setValue(R.string.error_wx_state)
                        isFromWX = false
                    }
                }
            })
            offers.observe(this@PaymentMethodActivityForScanRide, Observer {
                // Offers whose payMethod matches none of the three codes are ignored.
                it.forEach { offer ->
                    when (offer.payMethod) {
                        "5002" -> showOffer(ll_offer_we_chat, tv_offer_we_chat, offer)
                        "6000" -> showOffer(ll_wallet, tv_wallet, offer)
                        "5003" -> showOffer(
                            ll_offer_dragon,
                            tv_offer_dragon,
                            offer
                        )
                    }
                }
            })
        }
    }

    private fun showOffer(layout: LinearLayout, contentView: TextView, offer: Offer) {
        layout.visibility = View.VISIBLE
        contentView.text = offer.title
        // Only offers with a non-empty url make the row clickable, so offer.url!! cannot be null
        // inside the listener.
        if (!TextUtils.isEmpty(offer.url))
            layout.setOnClickListener {
                WebArgs(
                    url = offer.url!!,
                    strTitle = offer.title,
                    isOfferInfo = true
                ).launch(this)

            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val errorMg = data?.getStringExtra("errorMg")
        val errorStr = data?.getStringExtra("errorCode")
        logI("支付方式界面 ErrorCode:${errorStr}  requestCode:${requestCode}    resultCode:${resultCode}   msg:$errorMg")
        // Any other result, including a cancelled one with null data, goes to showDragonErrorMsg
        // with extras that may be null.
        when (resultCode) {
            10000 -> showPaymentMethodSuccessDialog(R.string.open_dragon_pay_su)   //开通成功
            else  -> showDragonErrorMsg(errorMg, errorStr)
        }


        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Code of the last active account painted by showPayMethod; resetAccount clears it.
     */
    private var mPayment = ""

    private fun savePayAccounts(it: ArrayList<PayAccount>?) {

        layout_pay_method.visibility = View.VISIBLE

        setPayAccounts(it)
    }

    private fun resetAccount() {
        mWXPayAccount = null
        mDragonPayAccount = null
        mWalletPayAccount = null
        mPayment = ""
    }

    private fun setPayAccounts(it: ArrayList<PayAccount>?) {
        // Clearing first makes accounts missing from the new list fall back to unauthorized and
        // null references, so a null or empty list leaves every row unauthorized.
        resetAccount()
        resetPayMethods(item_wallet, item_we_chat, item_dragon_pay)

        if (it.isNullOrEmpty())
            return
        // If two entries share a code, the later one replaces the earlier one in the field and on
        // the row.
        it.forEach {
            when (it.payMethod) {
                "6000" -> {
                    mWalletPayAccount = it
                    showPayMethod(item_wallet, it.active, it.payMethod, it.locked)
                }
                "5002" -> {
                    mWXPayAccount = it
                    showPayMethod(item_we_chat, it.active, it.payMethod)
                }
                "5003" -> {
                    mDragonPayAccount = it
                    showPayMethod(item_dragon_pay, it.active, it.payMethod, it.locked)
                }
            }
        }
    }

    private fun resetPayMethods(vararg v: ItemInfoView) {
        v.forEach {
            it.rightText = getString(R.string.payment_unauthorized)
            it.setRightTextColor(it.resources.getColor(R.color.text999999))
        }
    }

    /**
     * isLockStatus defaults to false, which is what the WeChat row always gets.
     */
    private fun showPayMethod(
        v: ItemInfoView, isActive: Boolean, payment: String,
        isLockStatus: Boolean = false
    ) {

        if (isActive) {
            mPayment = payment
        }

        // Locked wins over active: active=true, locked=true shows payment_locked in grey; active
        // alone shows payment_authorized_first in red; otherwise payment_authorized in blue.
        val (content, colorResource) = when {
            isLockStatus   -> Pair(R.string.payment_locked, R.color.text999999)
            else -> when {
                isActive -> Pair(R.string.payment_authorized_first, R.color.red)
                else     -> Pair(R.string.payment_authorized, R.color.blue016CD5)
            }
        }

        v.rightText = getString(content)
        v.setRightTextColor(v.resources.getColor(colorResource))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A missing "return_wx" extra sets isFromWX to false, so a later onResume does a normal
        // reload.
        intent?.let { i ->
            isFromWX = i.getBooleanExtra("return_wx", false)
        }
    }

    internal fun showPaymentMethodSuccessDialog(msg: Int) {
        // Takes only a title resource; zero is passed for the message and the second button label,
        // and null for its listener.
        createNormalDialog(
            this, msg, 0, R.string.i_know,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }, 0, null, false, false
        ).show()
    }
}
