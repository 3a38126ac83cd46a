package org.velsatia.eticket.image

import android.content.Context
import android.os.Looper
import com.bumptech.glide.Glide
import java.io.File
import java.math.BigDecimal
import org.velsatia.eticket.extentions.handleAsync

/** Size and clearing of Glide's image disk cache (the settings screen's "clear cache"). */
class GlideCacheUtil {

    /** The disk cache size for display, e.g. "0M", "0.01M", "3.2M". */
    fun getCacheSize(context: Context): String {
        val dir = Glide.getPhotoCacheDir(context) ?: return formatSize(0.0)
        return formatSize(folderSize(dir).toDouble())
    }

    /** Glide's disk cache must be cleared off the main thread. */
    fun clearImageDiskCache(context: Context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleAsync { Glide.get(context).clearDiskCache() }
        } else {
            Glide.get(context).clearDiskCache()
        }
    }

    private fun folderSize(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { folderSize(it) } ?: 0L else file.length()

    /** In megabytes, as the settings screen writes "0M" after clearing. */
    private fun formatSize(size: Double): String =
        BigDecimal(size / 1024 / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + "M"
}
