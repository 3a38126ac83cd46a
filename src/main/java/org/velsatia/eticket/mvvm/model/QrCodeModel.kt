/*
 * Wraps the server calls and the local work behind QR-code data. getMallRequestSign and
 * getQrCodeCipherText2 subscribe themselves: they hand results to the caller's MConsumer and
 * ErrorConsumer and tie the subscription to an AutoDisposable. The other methods return an
 * Observable for the caller to subscribe to. createCodeContent builds the code text locally from a
 * QrCodeSeed through a lazily prepared SmUtil, with no network call. Calls that go through
 * transformThreadAndFlatMapLogin share the BaseModel's mLoginOverTime LiveData.
 */
package org.velsatia.eticket.mvvm.model

import android.util.Base64

import androidx.lifecycle.MutableLiveData as p

import io.reactivex.Observable as ab
import io.reactivex.ObservableOnSubscribe as ae

import org.zone.smutil.SmUtil
import org.velsatia.eticket.data.MallRequestBody
import org.velsatia.eticket.data.QrCodeSeed
import org.velsatia.eticket.data.User
import org.velsatia.eticket.extentions.AutoDisposable
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData

class QrCodeModel(val loginOverTime: p<Int>) : BaseModel(loginOverTime) {
    var mCurrentQrCodeTime = 0L
    /**
     * The SmUtil is built and prepared with a() only on first use, so that setup runs once per
     * model and never for instances that don't generate codes.
     */
    private val smUtil by lazy {
        SmUtil().apply {
            a()
        }
    }

    fun getMallRequestSign(networkErrorHandle: () -> Unit,
                           bizContent: String,
                           autoDisposable: AutoDisposable,
                           su: MConsumer<ResponseData<Map<String, MallRequestBody>>>,
                           error: ErrorConsumer) {
        HttpRepository.getInstance()
                .getApiClassWithNetwork(networkErrorHandle) {
                    val disposable = it.mallRequestSign(bizContent)
                            .transformThreadAndFlatMapLogin(mLoginOverTime)
                            .subscribe(su, error)
                    // Registering with autoDisposable lets the caller's lifecycle dispose the
                    // request; getQrCodeCipherText2 follows the same pattern.
                    disposable.addTo(autoDisposable)
                }
    }

    fun getQrCodeCipherText2(payAccountId: Int,
                             networkErrorHandle: () -> Unit,
                             autoDisposable: AutoDisposable,
                             su: MConsumer<ResponseData<Map<String, String>>>,
                             error: ErrorConsumer) {
        HttpRepository.getInstance()
                .getApiClassWithNetwork(networkErrorHandle) {
                    val disposable = it.getQrCodeContent(payAccountId)
                            .transformThreadAndFlatMapLogin(mLoginOverTime)
                            .subscribe(su, error)
                    disposable.addTo(autoDisposable)
                }
    }

    fun getPayAccounts(): ab<ResponseData<User>> {
        return HttpRepository.getInstance()
                .getApiClass()
                .getPayAccounts()
                .transformThreadAndFlatMapLogin(mLoginOverTime)
    }

    fun createCodeContent(qrCodeSeed: QrCodeSeed): ab<String> {
        return ab.create(ae<String> { emitter ->
            run {
                // A subscriber that has already disposed gets nothing, and the decoding is
                // skipped.
                if(!emitter.isDisposed) {
                    try {
                        // Both fields are Base64 without line breaks; malformed text makes decode
                        // throw, which the catch below turns into onError.
                        val key = Base64.decode(qrCodeSeed.key, Base64.NO_WRAP)
                        val seed = Base64.decode(qrCodeSeed.seed, Base64.NO_WRAP)
                        val qrCodeContent = smUtil.a(key, seed)
                        "生成二维码长度:${qrCodeContent.length}".logI("qrcode")
                        // Exactly one value is emitted before completion, so subscribers can treat
                        // the result as a single value.
                        emitter.onNext(qrCodeContent)
                        emitter.onComplete()
                    } catch (e: Exception) {
                        // The original exception object is not passed on; only its message is
                        // kept, behind a fixed prefix.
                        emitter.onError(Throwable("generateQrCode error:${e.message}"))
                    }
                }
            }
        }).transformThread()
    }

    /**
     * Unlike the other server calls here, this one applies only transformThread, without the login
     * flat-map step.
     */
    fun checkCanOpenScanRide(): ab<ResponseData<String>> {
        return HttpRepository.getInstance()
                .getApiClass()
                .checkCanOpenScanRide()
                .transformThread()
    }
}
