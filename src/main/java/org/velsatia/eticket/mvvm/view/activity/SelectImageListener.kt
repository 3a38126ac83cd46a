/*
 * Handles the image-source dialog's three actions by delegating to the web activity. Close and
 * album go straight through. The camera choice first requests the CAMERA permission and only then
 * takes a photo.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.widget.Toast
import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.toast
import org.velsatia.eticket.mvvm.view.fragment.SelectImageDialog

class SelectImageListener(private val provider: SelectImageDialogProvider) : SelectImageDialog.SelectImageDialogListener {
    override fun onDiaglogClose() {
        provider.activity.diaglogClose()
    }

    override fun onAlbumClick() {
        provider.activity.choosePhoto()
    }

    /**
     * The subscription result is dropped on purpose, so the lint warning about an unused result is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    override fun onTakePictureClick() {
        // The request emits a Boolean: true when the permission is granted and false when it is
        // denied.
        provider.activity.mPermission.request(Manifest.permission.CAMERA)
                .subscribe {
                    if (it) {
                        provider.activity.takePhoto()
                    } else {
                        // On denial no photo is taken and a long toast explains that camera
                        // permission is needed.
                        provider.activity.toast(R.string.error_permission_camera, Toast.LENGTH_LONG)
                    }
                }
    }
}
