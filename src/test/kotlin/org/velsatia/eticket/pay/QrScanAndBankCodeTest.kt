/*
 * Covers two parts of paying with a QR code: the QR scanner page, and the bank SDK that makes ride
 * codes. The scanner test feeds CaptureActivity synthetic NV21 preview frames through
 * Robolectric's camera shadow, then waits on the main looper for a decode result. The bank test
 * builds an SM2 key pair with Bouncy Castle and passes it to CCBQRCodeMaker. It then takes the
 * online code apart, checks its signature two separate ways, and counts the numbered offline codes
 * that one seed gives.
 */
package org.velsatia.eticket.pay

import android.app.Activity
import android.hardware.Camera
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.lorvatix.mobile.signutil.SignUtil
import com.symetor.qrcodesdk.maker.CCBQRCodeMaker
import com.symetor.qrcodesdk.maker.SharedPreferUtil
import org.bouncycastle.asn1.gm.GMNamedCurves
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.crypto.params.ECPublicKeyParameters
import org.bouncycastle.crypto.signers.PlainDSAEncoding
import org.bouncycastle.crypto.signers.SM2Signer
import org.bouncycastle.util.encoders.Hex
import org.bridato.qrcode_scanner.android.CaptureActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigInteger
import java.security.SecureRandom

@RunWith(RobolectricTestRunner::class)
class QrScanAndBankCodeTest {

    @Test
    fun cameraFrameWithQrCodeReturnsItsUrl() {
        val activity = Robolectric.buildActivity(CaptureActivity::class.java).setup().get()
        // The camera is a private field, so it is reached by reflection.
        val camera = CaptureActivity::class.java.getDeclaredField("camera")
            .apply { isAccessible = true }.get(activity) as Camera
        // The preview size is set to match the 640x480 frames fed below.
        camera.parameters = camera.parameters.apply { setPreviewSize(640, 480) }

        // a blank frame decodes to nothing: the page keeps scanning
        feed(camera, frame(640, 480, null))
        // A done check that never succeeds makes waitFor run its full 3 s of looper idling, which
        // gives the decoder time to report a result if it had one.
        waitFor { false }
        assertFalse(activity.isFinishing)

        val url = "https://eticket.example/op/page/#/activity?id=42"
        feed(camera, frame(640, 480, url))
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(url, shadowOf(activity).resultIntent.getStringExtra("url"))
    }

    @Test
    fun bankRideCodeIsSignedAndTheSeedServesTenOfflineCodes() {
        // The SDK's stored data must be initialised with a context before the maker is used.
        SharedPreferUtil.getInstance().initSdkData(RuntimeEnvironment.getApplication())
        val curve = GMNamedCurves.getByName("sm2p256v1")
        // d is random in 1..2^255, which keeps it nonzero and below the sm2p256v1 order.
        val d = BigInteger(255, SecureRandom()).add(BigInteger.ONE)
        val q = curve.g.multiply(d).normalize()
        // 96 bytes as 192 hex characters: d, then the public X, then Y, each padded to 32 bytes by
        // fixed.
        val key = Hex.toHexString(fixed(d) + fixed(q.affineXCoord.toBigInteger()) + fixed(q.affineYCoord.toBigInteger()))
        val seed = "0A1B2C3D4E5F60718293A4B5C6D7E8F9"
        val maker = CCBQRCodeMaker.getInstance()

        val online = Hex.decode(maker.getOnLineQRCodeStr("QR_code_seed=$seed&Prikey=$key&UUID=U1"))
        // The signed part is 20 bytes: 16 bytes of seed, then a 4-byte big-endian time in seconds.
        val signed = online.copyOfRange(0, 20)
        assertEquals(seed, Hex.toHexString(signed, 0, 16).uppercase())
        val now = (System.currentTimeMillis() / 1000).toInt()
        // The embedded time must be within 5 seconds of the clock when the code was made.
        assertTrue(Math.abs(BigInteger(1, signed.copyOfRange(16, 20)).toInt() - now) < 5)
        // After byte 20, the code holds r and s as ASCII hex; decoding gives the 64 raw bytes that
        // PlainDSAEncoding expects.
        val rs = Hex.decode(String(online.copyOfRange(20, online.size), Charsets.US_ASCII))
        val verifier = SM2Signer(PlainDSAEncoding.INSTANCE).apply {
            init(false, ECPublicKeyParameters(q, ECDomainParameters(curve.curve, curve.g, curve.n, curve.h)))
            update(signed, 0, signed.size)
        }
        assertTrue(verifier.verifySignature(rs))
        // SignUtil receives the same signature still as ASCII text: 64 characters for r (bytes 20
        // to 84), then 64 for s (bytes 84 to 148).
        assertTrue(SignUtil.verifySm2Signature(signed, online.copyOfRange(20, 84), online.copyOfRange(84, 148)))

        // GenerateNum counts up 1..10 for the same UUID.
        for (i in 1..10) {
            assertEquals("$i", JSONObject(maker.getOutLineQRCodeStr("U1")).getString("GenerateNum"))
        }
        assertEquals("", maker.getOutLineQRCodeStr("U1"))

        // a key that is not d || X || Y of one key pair signs nothing
        assertEquals("", maker.getOnLineQRCodeStr("QR_code_seed=$seed&Prikey=${key.substring(0, 128)}${"00".repeat(32)}&UUID=U2"))
    }

    /**
     * toByteArray can be 33 bytes long with a leading sign byte, or shorter than 32; takeLast
     * drops the sign byte, and zeros pad on the left, so a 31-byte value gains one zero in front.
     */
    private fun fixed(v: BigInteger): ByteArray = v.toByteArray().takeLast(32).toByteArray().let { ByteArray(32 - it.size) + it }

    /**
     * Passes the bytes to the activity's preview callback as if the camera had produced them.
     */
    private fun feed(camera: Camera, data: ByteArray) = shadowOf(camera).invokePreviewCallback(data)

    private fun waitFor(done: () -> Boolean) {
        // Polls for at most 3000 ms in 20 ms steps; the idle after the loop runs tasks posted
        // since the last check.
        val end = System.currentTimeMillis() + 3000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** An NV21 frame: white luminance with the QR code (if any) drawn black in the middle. */
    private fun frame(w: Int, h: Int, text: String?): ByteArray {
        // NV21 size is w*h luma plus w*h/2 chroma: 640x480 gives 307200 + 153600 = 460800 bytes.
        // Luma 0xFF is white, and chroma 0x80 carries no colour.
        val data = ByteArray(w * h * 3 / 2) { if (it < w * h) 0xFF.toByte() else 0x80.toByte() }
        if (text != null) {
            val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
            // A 300x300 code centred in 640x480 starts at x0 = 170 and y0 = 90.
            val x0 = (w - 300) / 2
            val y0 = (h - 300) / 2
            // Only luma is written; dark modules are set to 0, so they read as black.
            for (y in 0 until 300) for (x in 0 until 300) if (m[x, y]) data[(y0 + y) * w + x0 + x] = 0
        }
        return data
    }
}
