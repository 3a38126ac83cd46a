/*
 * A Glide target that receives the loaded share thumbnail and uses it to build the share dialog.
 * The dialog is stored on the activity, not shown here. Empty title and description fields fall
 * back to defaults.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.graphics.Bitmap
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import org.velsatia.eticket.R
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.mvvm.view.fragment.ShareDialog

class ShareBitmapTarget(private val args: WebArgs, private val activity: WebActivity) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
        // The page URL doubles as the share link.
        val shareUrl = args.url
        // An empty title falls back to the default share title string resource.
        val title = if (args.strTitle.isEmpty()) activity.getString(R.string.share_default_title) else args.strTitle
        // An empty description falls back to the URL. For example, a blank desc with url "x" gives
        // the description "x".
        activity.mShareDialog = ShareDialog.newInstance(shareUrl, title, bitmap,
                if (args.desc.isEmpty()) args.url else args.desc)
    }
}
