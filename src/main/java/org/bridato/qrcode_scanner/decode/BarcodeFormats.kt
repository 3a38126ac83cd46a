package org.bridato.qrcode_scanner.decode

import com.google.zxing.BarcodeFormat
import java.util.EnumSet

/**
 * 扫码识别的码制
 */
object BarcodeFormats {
    /** 二维码 */
    @JvmField
    val BASE_FORMATS: Set<BarcodeFormat> = EnumSet.of(BarcodeFormat.QR_CODE)

    /** 其它二维码制 */
    @JvmField
    val EXTRA_FORMATS: Set<BarcodeFormat> = EnumSet.of(BarcodeFormat.DATA_MATRIX, BarcodeFormat.AZTEC, BarcodeFormat.PDF_417)

    /** 一维码（在设置中开启） */
    @JvmField
    val OPTIONAL_FORMATS: Set<BarcodeFormat> = EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR)
}
