/*
 * Registers the app's Glide module and gathers static helpers that build Glide requests for views.
 * Most helpers go through createGlideRequest, which picks a placeholder from an integer code and
 * turns on full disk caching. They then add crop, rounding or circle transforms before loading
 * into an ImageView. The private loadImage applies the shared finishing steps: center crop for
 * non-round images, caching and a 200 ms cross-fade. Other helpers set a view background, attach a
 * listener, or preload into the cache and report success.
 */
package org.velsatia.eticket.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Glide as GlideApp
import com.bumptech.glide.RequestBuilder as GlideRequest
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import org.velsatia.eticket.R

/**
 * Configuration class for Glide's generated API.
 */
@GlideModule
class MyAppGlideModule : AppGlideModule() {
    /**
     * Left empty, so Glide keeps its default builder settings.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {
    }

    companion object {
        /**
         * Sets the loaded drawable as the view's background, so any View and not only an ImageView
         * can receive it. Nothing is done on failure.
         */
        fun loadUrl(context: Context, url: String, v: View) {
            GlideApp.with(context).asDrawable()
                .load(url).centerCrop()
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        v.setBackgroundDrawable(resource)
                    }
                })
        }

        /**
         * ALL caches both the original data and the transformed result on disk.
         */
        fun loadAd(context: Context, url: String, v: ImageView) {
            GlideApp.with(context).asDrawable()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(v)
        }

        /**
         * @param res 传入一个图片的res id
         */
        fun loadImage(context: Context, @DrawableRes res: Int, v: ImageView) {
            createGlideRequest(context, res).into(v)
        }

        fun load(context: Context, url: String, v: ImageView) {
            loadView(context, url, v, false)
        }

        /**
         * 下载圆角的图片
         * @param imageUrl 需要下载的原始图片地址
         * @param radius 圆角的半径
         */
        fun loadRoundImage(
            context: Context,
            imageUrl: String,
            radius: Int,
            v: ImageView,
            placeholder: Int = -1
        ) {
            // CenterCrop runs before RoundedCorners, so the corners are cut from the already
            // cropped image. With the default placeholder of -1, the shared default placeholder is
            // shown.
            createGlideRequest(context, imageUrl, placeholder).apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(radius))).into(v)
        }

        private fun loadView(context: Context, url: String, v: ImageView, isRound: Boolean) {
            val request = createGlideRequest(context, url)
            // loadImage is told isRound so that it skips centerCrop, which would otherwise replace
            // this circle crop.
            if (isRound) {
                request.apply(RequestOptions.circleCropTransform())
            }
            loadImage(request, v, isRound)
        }

        /**
         * Placeholder codes work as follows: a positive id is used as given, -1 (the default)
         * selects ic_big_placeholder, and any other value such as 0 or -2 sets no placeholder. The
         * result of the placeholder call is not kept, so this counts on Glide's builder changing
         * in place.
         */
        private fun createGlideRequest(context: Context, url: String, placeholder: Int = -1): GlideRequest<Drawable> {
            val request: GlideRequest<Drawable> = GlideApp.with(context).load(url)
            if (placeholder > 0) {
                request.placeholder(placeholder)
            } else if (placeholder == -1) {
                request.placeholder(R.drawable.ic_big_placeholder)
            }
            return request.diskCacheStrategy(DiskCacheStrategy.ALL)
        }

        /**
         * This overload takes a drawable resource id and adds no placeholder or cache options.
         */
        private fun createGlideRequest(context: Context, @DrawableRes res: Int): GlideRequest<Drawable> {
            return GlideApp.with(context).load(res)
        }

        fun loadAvatar(context: Context, url: String, v: ImageView) {
            // -2 matches neither placeholder branch, so avatars load with no placeholder.
            val request = createGlideRequest(context, url, -2)
            request.apply(RequestOptions.circleCropTransform())
            loadImage(request, v, true)
        }

        private fun loadImage(request: GlideRequest<Drawable>, v: ImageView, isRound: Boolean) {
            if (!isRound) {
                request.centerCrop()
            }
            // The 200 ms cross-fade runs between the placeholder and the loaded image.
            request.diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions().crossFade(200))
                .into(v)
        }

        fun loadImageWithoutAnimation(context: Context, url: String, v: ImageView, listener: RequestListener<Drawable>) {
            createGlideRequest(context, url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .addListener(listener)
                .dontAnimate()
                .into(v)
        }

        /**
         * Preloads the image into Glide's caches at preW by preH without showing it, and calls
         * onSuccess once it is ready. The returned Target lets the caller cancel or clear the
         * preload.
         */
        fun loadUrlImageOnSuccess(context: Context, url: String, placeholder: Int = -1, onSuccess: () -> Unit, preW: Int, preH: Int): Target<Drawable> {
            return createGlideRequest(context, url, placeholder).addListener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    onSuccess()
                    // Returning false keeps Glide's normal handling of the loaded resource.
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    return false
                }
            }).preload(preW, preH)
        }

    }
}
