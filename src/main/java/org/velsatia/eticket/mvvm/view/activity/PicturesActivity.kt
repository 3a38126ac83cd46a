/*
 * Base activity that lets a subclass collect image file paths, either from a camera capture or
 * from a gallery pick. selectImage shows a chooser dialog. The camera choice first requests the
 * CAMERA permission, then creates a temp file and launches the capture intent with that file as
 * the output. The album choice launches the picker directly. onActivityResult routes each result
 * by request code, appends the resolved path to mImageList and reports it through selectedImage.
 * mImagePath must hold the capture file from takePhoto until the result arrives.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.mvvm.view.fragment.SelectImageDialog
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel

/**
 * 作用:选择图片,或者拍照
 */
abstract class PicturesActivity<V:BaseViewModel> : BaseActivity<V>() {

    /**
     * 选择图片的唯一标识
     */
    private val mTypeChoosePhoto = 1

    /**
     * 拍照的唯一标识
     */
    private val mTypeTakePhoto = 2

    /**
     * 保存拍照图片的URI地址
     */
    private var mImageUri: Uri? = null
    /**
     * 拍照图片的保存文件
     */
    private var mImagePath: File? = null
    /**
     * 权限请求
     */
    private val mPermission by lazy { RxPermissions(this) }
    /**
     * 保存图片路径的
     */
    private val mImageList by lazy { ArrayList<String>(maxImageSize()) }
    /**
     * 权限没有全部打开,提示对话框
     */
    private val mPermissionNoticeDialog: Dialog by lazy { createNormalDialog(this,R.string.permissions_dialog_title,R.string.permissions_dialog_content,R.string.give_permissions,DialogInterface.OnClickListener{_,_ ->
        requestMPermissions()}, R.string.exit,
            DialogInterface.OnClickListener{_,_ ->finish()},false,false)
    }
    /**
     * 权限被拒绝且不能再次申请时的提示,引导到设置中打开
     */
    private val mPermissionSettingDialog: Dialog by lazy {
        // Shown when the permission is denied and can no longer be requested; the positive button
        // dismisses the dialog and opens the settings screen, and the exit button finishes the
        // activity.
        createNormalDialog(this,R.string.permissions_dialog_title,R.string.permissions_dialog_content_setting,
                R.string.give_permissions,DialogInterface.OnClickListener{dialog,_ ->
            dialog.dismiss()
            goPermissionSetting()}, R.string.exit,
                DialogInterface.OnClickListener{_,_ ->finish()},false,false)
    }
    /**
     * 选取图片对话框,进行图片选择
     */
    private val mSelectImageDialog by lazy {
        // Created once and reused; the camera choice goes through the permission check first,
        // while the album choice opens the picker without requesting any permission here.
        SelectImageDialog.newInstance(object : SelectImageDialog.SelectImageDialogListener{
            override fun onTakePictureClick() {
                requestMPermissions()
            }
            override fun onAlbumClick() {
                choosePhoto()
            }
        })
    }

    /**
     * 最大图片选择数
     */
    open fun maxImageSize():Int = 1

    /**
     * 选取图片
     */
    fun selectImage(){
        // Once the list reaches maxImageSize the dialog is not shown, e.g. with the default of 1,
        // a second call does nothing until deleteImage removes the stored path.
        if(mImageList.size==maxImageSize()){
            return
        }
        mSelectImageDialog.show(supportFragmentManager,"select_image")
    }
    /**
     * 获取已选的图片结果
     */
    val imagePath get() = mImageList
    /**
     * 删除一张图片
     */
    fun deleteImage(imagePath:String){
        // ArrayList.remove drops only the first equal string, so a path added twice needs two
        // calls.
        mImageList.remove(imagePath)
    }

    /**
     * 选择图片成功
     */
    abstract fun selectedImage(imagePath:String)

    /**
     * 申请相机权限,通过后开始拍照
     */
    internal fun requestMPermissions(){
        // requestEach emits one result per requested permission, so here exactly one. A
        // rationale-allowed denial shows the notice dialog, whose positive button calls this
        // method again; a permanent denial shows the settings dialog instead.
        mPermission.requestEach(Manifest.permission.CAMERA).subscribe{
            if(it.granted){
              takePhoto()
            }else{
                if(it.shouldShowRequestPermissionRationale){
                    //权限被拒绝,但是可以再次申请
                    mPermissionNoticeDialog.show()
                }else{
                    //权限被拒绝,不能再次申请,需要到设置中手动打开
                    mPermissionSettingDialog.show()
                }
            }
        }
    }

    //拍照
    private fun takePhoto(){
        val takePictures = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If file creation fails this is null, and the apply block below is skipped, so no camera
        // intent is launched.
        mImagePath = createImageFile()
        mImagePath?.apply {
            logI("图片存储路径:"+this,"PersonalInfoActivity")
            mImageUri = if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) FileProvider.getUriForFile(this@PicturesActivity,
                    "velsatia.my.provider",this) else Uri.fromFile(this)
            takePictures.putExtra(MediaStore.EXTRA_OUTPUT,mImageUri)
            // The camera writes into EXTRA_OUTPUT, so the result handler uses mImagePath rather
            // than the returned intent.
            startActivityForResult(takePictures,mTypeTakePhoto)
        }
    }

    //选取图片
    internal fun choosePhoto(){
        val pickPhoto = Intent(Intent.ACTION_PICK,null)
        // The picker is limited to image MIME types in external media storage.
        pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*")
        startActivityForResult(pickPhoto,mTypeChoosePhoto)
    }

    /**
     * 创建用于保存图片的文件
     */
    @SuppressLint("SimpleDateFormat")
    private fun createImageFile(): File? {
        // createTempFile appends generated characters after this prefix, so two captures in the
        // same second still get distinct files ending in .jpg.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_${timeStamp}_"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return try {
            File.createTempFile(imageFileName, ".jpg", storageDir)
        }catch (e:IOException){
            null
        }
    }
    //获取图片路径
    private fun getRealPathFromURI(contentURI: Uri): String? {
        // A null projection returns all columns, including DATA if the provider exposes it.
        val cursor = contentResolver.query(contentURI, null, null, null, null)
        return if (cursor == null) {
            // Without a cursor, the URI's own path is used, which suits file URIs.
            contentURI.path
        } else {
            val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            // getColumnIndex returns -1 when DATA is absent and moveToFirst fails on an empty
            // cursor; both give null, which the caller reports as a path error.
            val path = if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            cursor.close()
            path
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode== Activity.RESULT_OK){
            if(requestCode == mTypeChoosePhoto){
                //选取照片
                data?.apply {
                    val uri = data.data
                    uri?.apply {
                       logI("图片Uri路径:${uri.path}","PicturesActivity")
                        val path = getRealPathFromURI(this)
                        //选择图片
                        if(!path.isNullOrEmpty()){
                            // The path is stored before the callback, so a subclass reading
                            // imagePath inside selectedImage already sees it.
                            mImageList.add(path)
                            selectedImage(path)
                        }else{
                            showMToast(R.string.get_image_path_error)
                        }
                    }
                }
            }else if(requestCode == mTypeTakePhoto){
                //拍照
                mImagePath?.apply {
                    val path = this.absolutePath
                    if(path.isNotEmpty()){
                        // The capture path is recorded only after the camera reports success.
                        mImageList.add(this.absolutePath)
                        selectedImage(path)
                    }else{
                        showMToast(R.string.get_image_path_error)
                    }
                }
            }
        }
    }
}
