/*
 * Shows the signed-in user's avatar, nickname, masked phone number and verification state, and
 * lets the user replace the avatar or edit the nickname. initWidget draws cached data from
 * UserManager, wires the clicks and asks the view model for fresh user info. subscribeUi redraws
 * when the view model's LiveData change. The gallery, camera and nickname screens all return
 * through onActivityResult. A chosen image's local path is kept in mRealImagePath and passed to
 * the view model's upload, and showUserInfo and the modifySu observer use that path in place of
 * the stored avatar after a modifySu value of 1.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.activity_personal_information.*
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.InfoModifyArgs
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.startActivity
import org.velsatia.eticket.extentions.toast
import org.velsatia.eticket.image.MyAppGlideModule
import org.velsatia.eticket.mvvm.view.fragment.SelectImageDialog
import org.velsatia.eticket.mvvm.viewmodel.PersonalInfoViewModel

class PersonalInfoActivity : BaseActivity<PersonalInfoViewModel>() {

    override fun providerToolbar() = top_toolbar

    override fun initWidget() {

        showUserInfo()

        // The nickname row opens the edit screen with the current nickname under request code
        // mTypeModifyNickName, so its reply arrives in onActivityResult. The verify row asks
        // unverified users to verify and sends verified users to their details.
        setOnClickListener(
            iv_avatar,
            ctrl_avatar,
            item_nice_name,
            item_verify
        ) {
            when (it) {
                iv_avatar -> startTransition()
                ctrl_avatar -> showSelectImageDialog()
                item_nice_name ->{
                    InfoModifyArgs(UserManager.getInstance().user?.nickName)
                        .launch(this@PersonalInfoActivity, mTypeModifyNickName)
                }
                item_verify -> if (!UserManager.getInstance().hasVerified()) showDoVerifyDialog() else
                    startActivity(VerifiedInfoActivity::class.java)
            }

        }
        // Cached data is drawn first. When mUserInfo emits after this request, showUserInfo
        // redraws the screen with the fresh data.
        mViewModel?.getUserInfo()
    }

    override fun onResume() {
        super.onResume()
        val text = item_nice_name.rightText
        // The check uses identity rather than equality, so a nickname with the same text held in a
        // different String instance also causes a redraw.
        if( !TextUtils.isEmpty(text) && UserManager.getInstance().user?.nickName !== text){
            showUserInfo()
        }
    }

    private fun showSelectImageDialog() {
        mSelectImageDialog.show(supportFragmentManager, "select_picture")
    }


    /**
     * The dialog is created on first use and then reused for every show. Only the camera path
     * requests a runtime permission, and the camera opens only after it is granted.
     */
    private val mSelectImageDialog by lazy {
        SelectImageDialog.newInstance(object : SelectImageDialog.SelectImageDialogListener {
            override fun onAlbumClick() {
                choosePhoto()
            }

            @SuppressLint("CheckResult")
            override fun onTakePictureClick() {
                mPermission.request(Manifest.permission.CAMERA)
                    .subscribe { granted ->
                        if (granted) {
                            takePhoto()
                        } else {
                            toast(R.string.error_permission_camera)
                        }
                    }
            }
        })
    }

    private fun startTransition() {
        // With no cached user, tapping the avatar does nothing.
        val mUser = UserManager.getInstance().user ?: return
        // With no stored avatar, the picker opens instead of the full-size view. Otherwise
        // mRealImagePath is passed to BigImageActivity, and it is an empty string unless an image
        // was chosen this session.
        if (mUser.avator.isNullOrEmpty()) {
            showSelectImageDialog()
        } else {
            startActivity(Intent(this, BigImageActivity::class.java).putExtra("mRealImagePath", mRealImagePath),
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this,
                    iv_avatar,
                    getString(R.string.avatar_transition_name)
                ).toBundle()
            )
        }
    }

    private fun showUserInfo() {
        UserManager.getInstance().user?.run {
            var newAvatar: String? = avator
            //图片
            if (newAvatar != null){

                // The local file replaces the stored avatar only when a path exists and modifySu
                // last held 1. This branch runs only when the stored avatar is non-null.
                newAvatar = if(!mRealImagePath.isNullOrEmpty()&&mViewModel?.modifySu?.value ==1){
                    mRealImagePath!!
                }else{
                    newAvatar
                }

                MyAppGlideModule.loadAvatar(this@PersonalInfoActivity, newAvatar, iv_avatar)
            }

            //昵称
            if (nickName != null)
                item_nice_name.rightText = nickName

            //电话
            if (mobile != null)
                // The number is masked by keeping its first three and last four characters. For
                // example, "13812345678" passes "138" and "5678" to phone_holder. The value needs
                // at least 11 characters, or subSequence throws.
                item_phone.rightText = getString(R.string.phone_holder, mobile?.subSequence(0, 3), mobile?.subSequence(7, 11))

            //实名信息
            if (UserManager.getInstance().hasVerified()) {
                setVerified(certName, R.drawable.svg_verify)
            } else {
                setVerified(getString(R.string.to_verify), R.drawable.svg_ic_not_verify)
            }
        }
    }

    private fun showDoVerifyDialog() {
        createNormalDialog(this,
            R.string.verified,
            R.string.do_verify_hint,
            R.string.do_verify,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                // Confirming opens PaymentMethodActivity and closes this screen, so returning from
                // there does not come back here.
                startActivity(PaymentMethodActivity::class.java)
                finish()
            },
            R.string.cancel,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            },
            false,
            false).show()
    }

    private fun setVerified(name: String?, imgRes: Int) {
        tv_verify.text = name
        iv_verify.setImageResource(imgRes)
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.let { viewModel ->

            viewModel.mAvatar.observe(this,
                Observer<String> {
                })

            // A value of 1 reloads the avatar from the chosen local file. Any other value resets
            // the nickname row from UserManager, which undoes the early text set by setNickName.
            viewModel.modifySu.observe(this, Observer<Int> {
                if(it ==1){
                    if(!mRealImagePath.isNullOrEmpty())
                        MyAppGlideModule.loadAvatar(this@PersonalInfoActivity, mRealImagePath!!, iv_avatar)
                }else{
                    item_nice_name.rightText = UserManager.getInstance().user?.nickName
                }
            })

            viewModel.mUserInfo.observe(this,
                Observer<Boolean> {
                    showUserInfo()
                })

        }

    }

    private fun choosePhoto() {
        // The picker result comes back under mTypeChoosePhoto with the chosen image's content URI
        // in data.
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, mTypeChoosePhoto)
    }

    private fun takePhoto() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If the file cannot be created, the camera is not launched and the user sees no message.
        mImagePath = createImageFile()
        if (mImagePath != null) {
            logI("图片存储路径:$mImagePath", "PersonalInfoActivity")
            // From Android N, a file must be shared through a FileProvider content URI whose
            // authority matches the one declared for the provider. Older versions accept a plain
            // file URI.
            mImageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(this, "velsatia.my.provider", mImagePath!!)
            } else {
                Uri.fromFile(mImagePath)
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri)
            startActivityForResult(intent, mTypeTakePhoto)
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun createImageFile(): File? {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // createTempFile adds random digits after this prefix, so two shots taken in the same
        // second still get distinct files.
        val imageFileName = "JPEG_" + timeStamp + "_"
        // This is the app-specific pictures folder. If it is null, createTempFile falls back to
        // the system temp directory.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return try {
            File.createTempFile(imageFileName, ".jpg", storageDir)
        } catch (e: IOException) {
            null
        }
    }

    private fun getRealPathFromURI(contentURI: Uri): String? {
        val result: String?
        val cursor = this.contentResolver.query(contentURI, null, null, null, null)
        // With no cursor, the URI's own path is used as the result.
        if (cursor == null) {
            result = contentURI.path
        } else {
            result = try {
                // The DATA column holds the file path. The result is null when the column is
                // missing or the cursor has no rows, and the finally block closes the cursor
                // either way.
                val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                if (cursor.moveToFirst() && idx >= 0) cursor.getString(idx) else null
            } finally {
                cursor.close()
            }
        }
        return result
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, and the current state is kept.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == mTypeChoosePhoto) {
                if (data != null) {
                    var realImagePath: String?
                    val uri = data.data
                    if (uri != null) {
                        logI("图片Uri路径:${uri.path}", "PersonalInfoActivity")
                        realImagePath = getRealPathFromURI(uri)

                        logI("图片real路径:$realImagePath", "PersonalInfoActivity")
                        when {
                            // A path that cannot be resolved clears mRealImagePath and shows an
                            // error. A resolved path is stored and then uploaded.
                            realImagePath.isNullOrEmpty() -> {
                                mRealImagePath= ""
                                showMToast(R.string.get_image_path_error)
                            }
                            else -> {
                                mRealImagePath= realImagePath
                                mViewModel?.upload(realImagePath)
                            }
                        }


                    }
                }
            } else if (requestCode == mTypeTakePhoto) {
                // The camera writes into the file prepared by takePhoto through EXTRA_OUTPUT, so
                // that file's path is the result and the returned intent is not read.
                if (mImagePath != null) {
                    when {
                        mImagePath!!.absolutePath.isEmpty() -> {
                            mRealImagePath= ""
                            showMToast(R.string.get_image_path_error)
                        }
                        else -> {
                            mRealImagePath= mImagePath!!.absolutePath
                            mViewModel?.upload(mImagePath!!.absolutePath)
                        }
                    }
                }
            }else if (requestCode == mTypeModifyNickName) {
                // A new nickname is accepted only if it is non-blank and, when an old nickname
                // exists, differs from it.
                data?.run {
                    var nickName= getStringExtra("nick_name")
                    var oldNiceName = UserManager.getInstance().user?.nickName
                    if(oldNiceName.isNullOrBlank()){
                        if(!nickName.isNullOrBlank())
                            setNickName(nickName)
                    }else{
                        if(!nickName.isNullOrBlank()&& nickName != oldNiceName)
                            setNickName(nickName)
                    }
                }
            }
        }
    }

    private fun setNickName(nickName: String){
        // The row shows the new name before the server replies. A modifySu value other than 1
        // restores the cached name.
        item_nice_name.rightText = nickName
        mViewModel?.modifyInfo(mapOf("nickName" to nickName), 2)
    }

    override fun providerTitle() = R.string.personal_info

    override fun providerViewModel(): Class<PersonalInfoViewModel> = PersonalInfoViewModel::class.java

    override fun providerLayoutId() = R.layout.activity_personal_information

    override fun setHomeAsUpEnabled() = true

    private var mImagePath: File? = null

    private var mImageUri: Uri? = null

    /**
     * Request codes 1, 2 and 4 keep the gallery, camera and nickname results apart in
     * onActivityResult.
     */
    private val mTypeChoosePhoto = 1

    private val mTypeTakePhoto = 2

    /**
     * The value is empty until an image is chosen, and it is reset to empty when a chosen image's
     * path cannot be resolved.
     */
    private var mRealImagePath: String? = ""

    private val mTypeModifyNickName = 4

    /**
     * The permission helper is created lazily and bound to this activity, and it is first needed
     * when the camera option is tapped.
     */
    internal val mPermission: RxPermissions by lazy {
        RxPermissions(this)
    }
}
