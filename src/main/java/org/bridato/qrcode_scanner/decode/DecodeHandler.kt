/*
 * Decodes preview frames on the looper of the thread that constructs it, and the constructor
 * throws if that thread has none. Each DECODE message yields exactly one DECODE_SUCCEEDED or
 * DECODE_FAILED to the activity's handler, which drives the next frame request. QUIT stops
 * handling and ends the looper.
 */
package org.bridato.qrcode_scanner.decode

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

import java.util.Hashtable

import org.bridato.qrcode_scanner.android.CaptureActivity

/**
 * Runs on the DecodeThread: decodes one preview frame (YUV, luminance plane first) per DECODE
 * message and reports DECODE_SUCCEEDED (obj = the text) or DECODE_FAILED to the activity's handler.
 */
class DecodeHandler(private val activity: CaptureActivity,
                    hints: Hashtable<DecodeHintType, Any>) : Handler(Looper.myLooper()!!) {

    private val multiFormatReader = MultiFormatReader().apply { setHints(hints) }
    /**
     * Once QUIT has set this false, any message still delivered is ignored.
     */
    private var running = true

    override fun handleMessage(message: Message) {
        if (!running) {
            return
        }
        when (message.what) {
            DECODE -> decode(message.obj as ByteArray, message.arg1, message.arg2)
            QUIT -> {
                running = false
                Looper.myLooper()?.quit()
            }
        }
    }

    private fun decode(data: ByteArray, width: Int, height: Int) {
        // Reads only the luminance plane, the first width times height bytes, for example 921,600
        // for a 1280 by 720 frame.
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        val text = try {
            multiFormatReader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
        } catch (re: ReaderException) {
            null
        } finally {
            // Reset in finally so reader state from this frame never carries to the next, whether
            // or not it decoded.
            multiFormatReader.reset()
        }
        val handler = activity.handler
        if (text != null) {
            Message.obtain(handler, DECODE_SUCCEEDED, text).sendToTarget()
        } else {
            Message.obtain(handler, DECODE_FAILED).sendToTarget()
        }
    }

    companion object {
        const val DECODE = 1
        const val QUIT = 2
        const val DECODE_SUCCEEDED = 3
        const val DECODE_FAILED = 4
    }
}
