/*
 * Holds one screen's observable state as a group of MutableLiveData fields, which a producer can
 * set and observers can watch, covering the QR code string, screenshot and scan permissions,
 * loading, retry and error layouts, the payment method, offers and ride data.
 */
package org.velsatia.eticket.mvvm.viewmodel

import android.util.Pair
import androidx.lifecycle.MutableLiveData
import org.velsatia.eticket.data.AliPayInsideError8000
import org.velsatia.eticket.data.Offer
import org.velsatia.eticket.mall.data.RideData

/**
 * Each field defaults to a fresh MutableLiveData with no value set, so observers receive nothing
 * until a value is posted, and each instance gets its own holders.
 */
data class TravelQrCodeViewModelData(
    //是否可以打开扫码乘车
    val canOpenScanRide: MutableLiveData<Boolean> = MutableLiveData(),
    // 是否可以截图
    val canScreenShot: MutableLiveData<Boolean> = MutableLiveData(),
    val qrCodeData: MutableLiveData<String> = MutableLiveData(),
    val mError8002Url: MutableLiveData<String> = MutableLiveData(),
    val mAliPayInsideQrCodeError: MutableLiveData<Pair<Int, Boolean>> = MutableLiveData(),
    val showReTryView: MutableLiveData<Int> = MutableLiveData(),
    val showQrCodeLayout: MutableLiveData<Boolean> = MutableLiveData(),
    val showErrorLayout: MutableLiveData<FourData<Int, Int, Int, Int>> = MutableLiveData(),
    val show8000Error: MutableLiveData<AliPayInsideError8000> = MutableLiveData(),
    val aliPayNotMatchAccount: MutableLiveData<Boolean> = MutableLiveData(),
    val currentPaymentMethod: MutableLiveData<String> = MutableLiveData(),
    val showLoadingViewState: MutableLiveData<Boolean> = MutableLiveData(),
    val showOffer: MutableLiveData<Offer> = MutableLiveData(),
    val mallData: MutableLiveData<RideData> = MutableLiveData(),
    val noMallData: MutableLiveData<Int> = MutableLiveData(),
    val showErrorType: MutableLiveData<Int> = MutableLiveData()
)
