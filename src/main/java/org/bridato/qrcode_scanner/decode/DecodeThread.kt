/*
 * Runs barcode decoding on its own looper thread. The constructor builds a hint table from the
 * activity's scan settings: barcode formats, UTF-8 text and the result-point callback. run()
 * prepares a Looper, creates a DecodeHandler with those hints, and then opens a latch. Callers
 * must start() the thread before getHandler(), or they block until interrupted.
 */
package org.bridato.qrcode_scanner.decode

import android.os.Handler
import android.os.Looper

import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.ResultPointCallback

import java.util.Hashtable
import java.util.Vector
import java.util.concurrent.CountDownLatch

import org.bridato.qrcode_scanner.android.CaptureActivity

/**
 * This thread does all of the decoding on a separate thread
 */
class DecodeThread(private val activity: CaptureActivity,
                   resultPointCallback: ResultPointCallback)

    : Thread() {

    private val hints= Hashtable<DecodeHintType, Any>()
    private var handler: Handler? = null
    private val handlerLatch= CountDownLatch(1)

    /**
     * Waits for run() to assign the handler. An interrupt is swallowed, so the result can then be
     * null.
     */
    fun getHandler(): Handler? {
        try {
            handlerLatch.await()
        } catch (ie: InterruptedException) {
        }
        return handler
    }

    override fun run() {
        Looper.prepare()
        handler = DecodeHandler(activity, hints)
        // The latch opens only after the handler is assigned, so released waiters see it. loop()
        // does not return until the looper quits.
        handlerLatch.countDown()
        Looper.loop()
    }

    init {
        val decodeFormats = Vector<BarcodeFormat>()
        // This throws if the activity has no scan settings. Optional formats go first when
        // enabled, and base and extra formats are always added.
        val scanSettings = activity.getScanSettings()!!

        if (scanSettings.isOptionalFormatsEnabled()) {
            decodeFormats.addAll(BarcodeFormats.OPTIONAL_FORMATS)
        }
        decodeFormats.addAll(BarcodeFormats.BASE_FORMATS)
        decodeFormats.addAll(BarcodeFormats.EXTRA_FORMATS)
        hints[DecodeHintType.POSSIBLE_FORMATS] = decodeFormats
        hints[DecodeHintType.CHARACTER_SET] = "UTF-8"
        hints[DecodeHintType.NEED_RESULT_POINT_CALLBACK] = resultPointCallback
    }

}
