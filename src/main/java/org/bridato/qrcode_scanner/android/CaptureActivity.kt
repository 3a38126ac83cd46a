/*
 * Shows the camera preview and passes one frame at a time to a DecodeThread. The thread reports
 * success or failure to the main-thread handler, which either finishes with the text or asks for
 * the next frame. onResume opens the camera and starts the thread, and onPause releases both and
 * drops pending results, so scanning only runs while the page is in front. Frames come from
 * one-shot callbacks, so one frame is in flight at a time.
 */
package org.bridato.qrcode_scanner.android

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.Toast

import com.google.zxing.ResultPointCallback

import org.bridato.qrcode_scanner.decode.DecodeHandler
import org.bridato.qrcode_scanner.decode.DecodeThread
import org.velsatia.eticket.R

/**
 * 扫码页面：相机预览帧交给DecodeThread识别，识别成功后以RESULT_OK返回，extra "url"为码的内容
 */
@Suppress("DEPRECATION")
class CaptureActivity : Activity(), SurfaceHolder.Callback, Camera.PreviewCallback {

    private var scanSettings: ScanSettings? = null
    private var camera: Camera? = null
    private var decodeThread: DecodeThread? = null

    /** 主线程：接收识别结果 */
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // A failed decode loops back to requestPreviewFrame, so scanning repeats frame by
            // frame until a code is read or the page pauses.
            when (msg.what) {
                DecodeHandler.DECODE_SUCCEEDED -> handleDecode(msg.obj as String)
                DecodeHandler.DECODE_FAILED -> requestPreviewFrame()
            }
        }
    }

    fun getScanSettings(): ScanSettings? = scanSettings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture)
        scanSettings = ScanSettings(this)
        findViewById<SurfaceView>(R.id.preview_view).holder.addCallback(this)
    }

    override fun onResume() {
        super.onResume()
        decodeThread = DecodeThread(this, ResultPointCallback { }).also { it.start() }
        camera = try {
            Camera.open()
        } catch (e: RuntimeException) {
            null
        }
        if (camera == null) {
            Toast.makeText(this, R.string.scan_camera_error, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val holder = findViewById<SurfaceView>(R.id.preview_view).holder
        // The surface may already exist on resume. Otherwise surfaceCreated attaches the display
        // once it appears.
        if (holder.surface?.isValid == true) {
            try {
                camera?.setPreviewDisplay(holder)
            } catch (e: Exception) {
            }
        }
        camera?.startPreview()
        requestPreviewFrame()
    }

    override fun onPause() {
        camera?.let {
            // Clears the one-shot callback before release so no frame is delivered for a released
            // camera.
            it.setOneShotPreviewCallback(null)
            it.stopPreview()
            it.release()
        }
        camera = null
        decodeThread?.let {
            // Asks the decode thread to quit and waits at most 500 ms. Removing queued results
            // afterwards keeps a late success from finishing the page after it has paused.
            it.getHandler()?.obtainMessage(DecodeHandler.QUIT)?.sendToTarget()
            try {
                it.join(500L)
            } catch (e: InterruptedException) {
            }
        }
        decodeThread = null
        handler.removeMessages(DecodeHandler.DECODE_SUCCEEDED)
        handler.removeMessages(DecodeHandler.DECODE_FAILED)
        super.onPause()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            camera?.setPreviewDisplay(holder)
        } catch (e: Exception) {
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    /** 取下一帧预览 */
    private fun requestPreviewFrame() {
        camera?.setOneShotPreviewCallback(this)
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera) {
        val size = camera.parameters.previewSize
        val decodeHandler = decodeThread?.getHandler()
        // A missing frame, preview size or decoder handler still re-requests a frame, so the loop
        // keeps going.
        if (data == null || size == null || decodeHandler == null) {
            requestPreviewFrame()
            return
        }
        // Width and height travel in arg1 and arg2 and the raw preview bytes in obj, as
        // DecodeHandler expects.
        decodeHandler.obtainMessage(DecodeHandler.DECODE, size.width, size.height, data).sendToTarget()
    }

    private fun handleDecode(text: String) {
        setResult(RESULT_OK, Intent().putExtra("url", text))
        finish()
    }
}
