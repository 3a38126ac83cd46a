/*
 * Asks for camera permission on creation and, once it is granted, starts CaptureActivity with
 * request code 10. A successful result carries a "url" extra that is opened through WebArgs before
 * this screen finishes, and any other result just finishes it. If the permission is denied without
 * a rationale, a non-cancelable dialog offers the settings page, and the flag it sets makes
 * onResume request again on return. The permission subscription is held in disposable and released
 * in onDestroy.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.Disposable

import org.bridato.qrcode_scanner.android.CaptureActivity
import org.velsatia.eticket.R
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel

/**
 * 扫码页面，扫码成功后打开对应网页
 */
class ScanActivity : ImmersiveActivity<BaseViewModel>() {

    private var disposable: Disposable? = null

    /**
     * Set only by the dialog's grant button; onResume clears it before re-requesting, so each trip
     * to settings leads to exactly one new request.
     */
    private var mShouldRequestPermission = false
    /**
     * Built lazily once and reused, so repeated denials show the same dialog; its exit button
     * closes the screen.
     */
    private val mPermissionSettingDialog: Dialog by lazy {
        createNormalDialog(this,
                R.string.permissions_dialog_title,
                R.string.permissions_dialog_content_setting,
                R.string.give_permissions,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    mShouldRequestPermission = true
                    goPermissionSetting()
                },
                R.string.exit,
                DialogInterface.OnClickListener { _, _ -> finish() },
                false,
                false
        )
    }

    override fun providerLayoutId(): Int = R.layout.activity_scan

    override fun onResume() {
        super.onResume()

        // 从设置页返回后重新请求相机权限
        if (mShouldRequestPermission) {
            mShouldRequestPermission = false
            requestMPermissions()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestMPermissions()
    }

    @SuppressLint("CheckResult")
    private fun requestMPermissions() {
        // requestEach emits one result per requested permission, here only CAMERA; the error and
        // completion handlers do nothing.
        disposable = RxPermissions(this).requestEach(Manifest.permission.CAMERA).subscribe({ pm ->
            when {
                pm.granted -> {
                    val intent = Intent(this, CaptureActivity::class.java)
                    startActivityForResult(intent, 10)
                }
                // Denied but the system would still ask again, so the screen simply closes.
                pm.shouldShowRequestPermissionRationale -> {
                    finish()
                }
                else -> {
                    // Denied with no rationale to show, as after "don't ask again", so only the
                    // settings page can grant it.
                    mPermissionSettingDialog.show()
                }
            }
        }, {

        }, {

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 10 matches the one passed to startActivityForResult above; a cancel or any
        // other code counts as failure.
        val success = requestCode == 10 && resultCode == Activity.RESULT_OK
        if (success) {
            val arg = data?.getStringExtra("url")!!
            WebArgs(arg).launchWithFinish(this)
        }
        if (!success) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops permission results from reaching this activity after it is destroyed.
        disposable?.dispose()
    }

}
