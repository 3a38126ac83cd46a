/*
 * Shows one image full screen as the target of a shared-element transition. onCreate postpones the
 * enter transition and starts it only once Glide has loaded the image and the view is about to
 * draw. It also starts it at once when loading fails or no image exists. The image is the path
 * from the "mRealImagePath" extra, or else the current user's avator. Tapping the image or
 * pressing back reverses the transition.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ViewTreeObserver

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.image.MyAppGlideModule
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel
import org.velsatia.eticket.widget.PinchImageView

class BigImageActivity : BaseActivity<BaseViewModel>() {
    private var localImagePath: String? =null
    override fun getBundleData() {
        super.getBundleData()
        // A missing extra leaves this null, so the user's avator is used.
        localImagePath = this.intent.getStringExtra("mRealImagePath")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the animation so the shared element moves onto the loaded image rather than an
        // empty view.
        postponeEnterTransition()
        UserManager.instance.user.let {
            // Nothing is loaded unless a local path was passed in or a user with a non-empty
            // avator exists.
            if (!localImagePath.isNullOrEmpty() || !it?.avator.isNullOrEmpty()) {
                // A local path takes priority; the double-bang on avator is reached only when the
                // check above found it non-empty.
                val imagePath =
                        if (localImagePath.isNullOrEmpty())
                            it!!.avator!!
                        else
                            localImagePath!!
                MyAppGlideModule.loadImageWithoutAnimation(this, imagePath, findViewById<PinchImageView>(R.id.iv_big), object : RequestListener<Drawable> {
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        scheduleStartPostponedTransition()
                        // Returning false lets Glide still put the drawable into the view.
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        // Starts at once so the screen does not stay waiting on a failed load.
                        startPostponedEnterTransition()
                        return false
                    }

                })
            } else {
                startPostponedEnterTransition()
            }
        }
    }

    /**
     * Schedules the shared element transition to be started immediately
     * after the shared element has been measured and laid out within the
     * activity's view hierarchy.
     */
    private fun scheduleStartPostponedTransition() {
        findViewById<PinchImageView>(R.id.iv_big).viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener removes itself so the transition starts only once, and returning
                // true lets this frame draw.
                findViewById<PinchImageView>(R.id.iv_big).viewTreeObserver.removeOnPreDrawListener(this)
                startPostponedEnterTransition()
                return true
            }
        })
    }

    override fun initWidget() {
        findViewById<PinchImageView>(R.id.iv_big).setOnClickListener {
            // Closes with the reverse shared-element animation.
            supportFinishAfterTransition()
        }
    }

    override fun onBackPressed() {
        supportFinishAfterTransition()
    }

    override fun isSetInnerLayoutFullScreen(): Boolean {
        return true
    }

    override fun providerLayoutId(): Int {
        return R.layout.activity_big_image
    }
}
