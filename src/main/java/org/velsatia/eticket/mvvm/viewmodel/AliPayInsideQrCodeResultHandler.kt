/*
 * Handles an Alipay bus-code generation result for a TravelQrCodeViewModel. A success code with a
 * non-empty result string is turned into a QR code through the view model's mAliPayInside. The
 * card config and refresh time from that call are cached on the view model before the code is
 * shown. Any other outcome goes to the retry view or to the view model's error handler.
 */
package org.velsatia.eticket.mvvm.viewmodel

import com.alipay.android.phone.inside.api.result.OperationResult
import com.alipay.android.phone.inside.api.result.buscode.BusGenCode
import io.reactivex.functions.Consumer as g
import org.velsatia.eticket.alipay.StatisticsHelper
import org.velsatia.eticket.extentions.logI

internal class AliPayInsideQrCodeResultHandler(private val viewModel: TravelQrCodeViewModel) : g<OperationResult<BusGenCode>> {
    override fun accept(result: OperationResult<BusGenCode>) {
        logI("支付宝生码返回code:${result.code.value}-------result:${result.result}")
        if (result.code == BusGenCode.SUCCESS) {
            // A null or empty result counts as an invalid code, even when the code is a success.
            if (result.result?.isNotEmpty() == true) {
                viewModel.mAliPayInside.getQrCode(result.result).subscribe({ pair ->
                    pair?.let {
                        // 缓存支付宝返回的配置信息
                        viewModel.mAliPayCardConfig = it.first.cardConfig
                        // 码的刷新时间取自配置信息
                        viewModel.mDefaultRefreshTime = it.first.cardConfig.QR_AR_SEC.toLong()
                        StatisticsHelper.upload("qrcode_by_alipay")
                        viewModel.setQrCode(pair.second, viewModel.mDefaultRefreshTime)
                    }
                }) {
                    // If getQrCode fails, its message is shown as a toast and then the retry view
                    // is shown.
                    viewModel.toastMsg.setValue(it.message)
                    viewModel.showRetryView()
                }
            } else {
                // 从支付宝拿到的码无效
                viewModel.showRetryView()
            }
        } else {
            viewModel.handleAliPayInsideGenerateCodeError(result.code, result)
        }
    }
}
