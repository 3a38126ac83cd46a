/*
 * Adapts Glide to the image loader base class c_2 by overriding its display and download hooks.
 * Both methods first turn the incoming url into a path with getPath and then hand that path to
 * Glide. Display loads straight into the ImageView with placeholder, error and size options.
 * Download loads into a custom target and passes the result on as a Bitmap built by toBitmap.
 */
package org.velsatia.eticket.image

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import android.graphics.Bitmap
import android.graphics.Canvas
import com.bumptech.glide.Glide as GlideApp
import com.meiqia.meiqiasdk.imageloader.MQImageLoader as c_2

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException

class MQGlideImageLoader : c_2() {
    override fun displayImage(
        activity: Activity?,
        view: ImageView?,
        url: String?,
        placeholder: Int,
        errorRes: Int,
        width: Int,
        height: Int,
        listener: c_2.MQDisplayImageListener?
    ) {
        val path = getPath(url);
        // Both activity and view are force-unwrapped, so a null for either throws a
        // NullPointerException. The request is bound to the activity's lifecycle.
        GlideApp.with(activity!!)
            .load(path)
            .apply(RequestOptions()
                    .placeholder(placeholder)
                    .error(errorRes)
                    .override(width, height)
            )
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean): Boolean {
                    listener?.apply {
                        onSuccess(view, path)
                    }
                    // Returning false leaves Glide to put the drawable into the view as usual;
                    // returning true would stop that.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean): Boolean {

                    // Returning false lets Glide show the errorRes drawable in the view.
                    return false
                }
            })
            .into(view!!)
    }

    override fun downloadImage(context: Context?, url: String?, listener: c_2.MQDownloadImageListener?) {
        val path = getPath(url);
        // The application context keeps the download from being tied to any activity's lifecycle.
        // A null context still throws at the !! unwrap.
        GlideApp.with(context!!.applicationContext)
            .load(path)
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    if (listener != null) {
                        listener.onSuccess(path, toBitmap(resource))
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    if (listener != null) {
                        listener.onFailed(path)
                    }
                }
            })
    }

    /**
     * Draws a drawable into a new ARGB_8888 bitmap of its intrinsic size. Each side is raised to
     * at least 1 because drawables without an intrinsic size report -1, and createBitmap rejects a
     * width or height below 1. Such a drawable becomes a 1x1 bitmap.
     */
    private fun toBitmap(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Bounds must match the canvas, or draw would use the drawable's current bounds, which may
        // be empty and paint nothing.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
