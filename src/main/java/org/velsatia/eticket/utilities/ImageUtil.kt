/*
 * Decodes image files into bitmaps sampled down toward a 720x1280 target and turned upright by
 * their EXIF orientation, decodes base64 image text, and writes bitmaps to the gallery as JPEG.
 * compressImage reads only the bounds first, passes them to calculateInSampleSize, then decodes
 * the pixels and rotates through getImageDegree. One lazily built instance is shared through
 * getInstance.
 */
package org.velsatia.eticket.utilities

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.provider.MediaStore
import android.util.Base64

import java.io.IOException

/**
 * 图片压缩：
 * 1、先用原图的宽高除以要求的宽高，超出要求时才缩小
 * 2、比较缩放的宽和高，取较小(先占满的)为最终缩放比例
 * 3、计算最终缩放大小
 */
class ImageUtil {

    fun compressImage(srcPath: String): Bitmap? {
        val newOpts = BitmapFactory.Options()
        // This is a bounds-only pass that allocates no pixels and only fills outWidth and
        // outHeight, so the bitmap returned here is null.
        newOpts.inJustDecodeBounds = true
        var bitmap = BitmapFactory.decodeFile(srcPath, newOpts)
        newOpts.inSampleSize = calculateInSampleSize(newOpts, 720, 1280)
        // This must be reset, or the second decode would again return no pixels.
        newOpts.inJustDecodeBounds = false

        bitmap = BitmapFactory.decodeFile(srcPath, newOpts) ?: return null

        //校正旋转范围
        val degree = getImageDegree(srcPath)
        if (degree != 0) {
            // 旋转角度
            val w = bitmap.width
            val h = bitmap.height
            val matrix = Matrix()
            matrix.postRotate(degree.toFloat())
            // Builds a new bitmap through the matrix; for 90 or 270 degrees its width and height
            // come out swapped.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
        }
        return bitmap
    }

    private fun getImageDegree(imagePath: String): Int {
        var degree = 0

        try {
            val exifInterface = ExifInterface(imagePath)
            // Only the three plain rotations map to a degree; flipped, transposed, undefined or
            // missing tags leave 0.
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
        } catch (e: IOException) {
            // Unreadable EXIF data is treated as no rotation, so the image is still returned, just
            // unturned.
            e.printStackTrace()
        }

        return degree
    }

    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1 //1为不缩放

        if (height > reqHeight || width > reqWidth) {
            // For example, a 3000x4000 image gives round(4000/1280)=3 and round(3000/720)=4, so
            // the sample size is 3. Rounding a short side can also give 0, which BitmapFactory
            // treats like 1.
            val halfHeight = Math.round(height.toFloat() / reqHeight)
            val halfWidth = Math.round(width.toFloat() / reqWidth)
            inSampleSize = if (halfHeight < halfWidth) halfHeight else halfWidth  //取较小者
        }

        return inSampleSize
    }

    /** Decodes an H5 base64 image (with or without its "data:image/...;base64," prefix); null when it is no image. */
    fun base64ToBitMap(base64: String): Bitmap? {
        return try {
            // substringAfter keeps text without the prefix whole, and malformed base64 throws, so
            // the method returns null.
            val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /** Saves bitmap as a JPEG in the phone's gallery (MediaStore images); false when there is none or it can't be written. */
    fun saveImageToGallery(context: Context, bitmap: Bitmap?): Boolean {
        if (bitmap == null) return false
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "velsatia_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        return try {
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            context.contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) } ?: false
        } catch (e: Exception) {
            false
        }
    }

    companion object {
        private val holder: ImageUtil by lazy { ImageUtil() }

        @JvmStatic
        fun getInstance(): ImageUtil = holder
    }
}
