/*
 * Reads scanner options from a private SharedPreferences file. The optional-formats flag returns
 * false while the key is absent.
 */
package org.bridato.qrcode_scanner.android

import android.content.Context

/**
 * 扫码设置（保存在SharedPreferences中）
 */
class ScanSettings(context: Context) {

    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * 是否同时识别一维码等可选格式
     */
    fun isOptionalFormatsEnabled(): Boolean = preferences.getBoolean(KEY_OPTIONAL_FORMATS, false)

    companion object {
        const val PREFS_NAME = "qrcode_scanner_settings"
        const val KEY_OPTIONAL_FORMATS = "optional_formats"
    }
}
