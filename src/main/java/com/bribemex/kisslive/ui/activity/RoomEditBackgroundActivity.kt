/*
 * Runs the screen where a user manages a chat room's custom backgrounds. It loads the list from
 * ChatRoomApi, shows it in a three-column grid, and lets the user add or delete one entry. Adding
 * works as a chain: setUploadImgClick opens the picker, onActivityResult passes the chosen file to
 * beginCrop, the crop result goes to compress, then uploadImage, then uploadBackground, which
 * registers the name with the server. Every successful change ends in getBackgroundList, which
 * refills backgroundList and bestImageSize and rebuilds the adapter, upload button and count tip.
 * tempCameraFile is the only state carried across the camera round trip on API 33 and above.
 */
package com.bribemex.kisslive.ui.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.other.utils.OtherTools
import com.canhub.cropper.CropImageContract
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.Code
import com.bribemex.kisslive.model.RoomBackgroundEntity
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespGetRoomBackground
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.RoomBackgroundAdapter
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.RoomBgPreviewDialog
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.GlideEngine
import com.bribemex.kisslive.util.UploadUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.crop.CropCanhubUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.huantansheng.easyphotos.EasyPhotos
import top.zibin.luban.Luban
import io.reactivex.Observable
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Locale

/**
 * Nothing is edited locally. Each add or delete is sent to the server and followed by a full
 * reload of the list, so the grid, the selection and the upload button are rebuilt from the
 * server's answer.
 */
@Layout(R.layout.activity_room_edit_background)
class RoomEditBackgroundActivity : BaseActivity() {
    /**
     * Written just before the system camera is launched on API 33 and above, and passed as
     * EXTRA_OUTPUT. onActivityResult reads the photo from this Uri rather than from the result
     * Intent.
     */
    var tempCameraFile: Uri? = null

    /**
     * This is registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity starts. The cropped result is resolved to a file path and
     * handed to compress.
     */
    private val avatarCropLauncher = registerForActivityResult(CropImageContract()) { result ->
        CropCanhubUtil.getFileFromUri(this@RoomEditBackgroundActivity, result, object : CropCanhubUtil.PathCallback {
            override fun onResult(path: String) {
                compress(path)
            }
        })
    }

    /**
     * The Uri parse only serves to check that lastPathSegment is non-null; the crop itself is
     * given a File built from the raw string. The ratio 9:19.5 matches the 1080x2340 output,
     * because 1080/2340 = 9/19.5 ≈ 0.4615.
     */
    private fun beginCrop(source: String?) {
        val imageUri = source?.let { Uri.parse(it) }
        val fileName = imageUri?.lastPathSegment
        val file = File(source)
        if (fileName != null) {
            val options = CropCanhubUtil.buildCropContractOptions(
                file,
                9f,
                19.5f,
                1080,
                2340
            )
            avatarCropLauncher.launch(options)
        }
    }

    /**
     * Created on the first upload and reused for later ones.
     */
    private var uploadUtil: UploadUtil? = null
    /**
     * Refilled in place by getBackgroundList and passed to each new RoomBackgroundAdapter that
     * setPhotosList builds.
     */
    private var backgroundList: MutableList<RoomBackgroundEntity> = ArrayList()
    /**
     * This is the most backgrounds the room may hold. It starts at 10 and is replaced by the
     * server's maxSize on each reload; canAddPhoto and the count tip both compare against it.
     */
    private var bestImageSize: Int = 10

    override fun initView() {
        setupSystemBar()
        findViewById<SystemBarPlaceHolder>(R.id.background_systemHolder)?.initHeight()
        findViewById<TouchDownImageView>(R.id.background_back)?.setOnClickListener {
            finishActivity()
        }
        // The first load happens here, and it also decides whether the upload button is shown.
        getBackgroundList()
    }

    override fun initData() {
    }

    /**
     * A blank path stops here with an error toast. Otherwise the path is wrapped in a one-element
     * list so it can go through Luban's batch API.
     */
    fun compress(avatar: String) {
        if (avatar.isBlank()) {
            toast(R.string.picker_image_error)
        } else {
            val files = ArrayList<String>()
            files.add(avatar)
            Observable.just(files).map { paths ->
                try {
                    val outputDir = FileUtil.getImageCachePath()
                    // The filter keeps GIF files out of Luban's compression; the check is
                    // case-insensitive, so "a.GIF" is excluded too. Files below the ignoreBy(200)
                    // threshold are not recompressed.
                    val compress = Luban.with(this@RoomEditBackgroundActivity).ignoreBy(200).setTargetDir(outputDir)
                        .filter { path -> !TextUtils.isEmpty(path) && !path.lowercase(Locale.getDefault()).endsWith(".gif") }
                        .setFocusAlpha(true).load(paths).get()
                    // If Luban throws an IOException or returns nothing, the code falls through
                    // and the original paths are returned, so upload still goes ahead with the
                    // uncompressed file.
                    if (compress != null && compress.size > 0) {
                        val tempFiles = ArrayList<String>()
                        compress.forEach { file ->
                            tempFiles.add(file.absolutePath)
                        }
                        return@map tempFiles
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                paths
            }
                .compose(RxSchedulersHelper.threadOnIOMain())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
                .subscribe { paths ->
                    this@RoomEditBackgroundActivity.uploadImage(if (paths.isNotEmpty()) paths[0] else files[0])
                }
        }
    }

    /**
     * The loading dialog shown here stays up until the upload finishes. On success, the
     * server-side pathName is passed on to uploadBackground; bucketName is not used.
     */
    private fun uploadImage(compressPath: String) {
        showLoadingDialog()
        if (uploadUtil == null) {
            uploadUtil = UploadUtil()
        }
        uploadUtil?.upload(this, compressPath, object : UploadUtil.UploadCallback {

            override fun onProgress(progress: Int) {}

            override fun onCompleted(bucketName: String, pathName: String) {
                this@RoomEditBackgroundActivity.dismissLoadingDialog()
                // The register call is skipped if the activity is finishing or destroyed, so no
                // request is tied to a dead lifecycle.
                if (!this@RoomEditBackgroundActivity.isFinishing && !this@RoomEditBackgroundActivity.isDestroyed) {
                    toastNow(R.string.room_cover_upload_success)
                    uploadBackground(pathName)
                }
            }

            override fun onError() {
                // When the activity is already gone, the error path shows no toast and does not
                // dismiss the dialog.
                if (!this@RoomEditBackgroundActivity.isFinishing && !this@RoomEditBackgroundActivity.isDestroyed) {
                    toastNow(R.string.room_cover_upload_failure)
                    this@RoomEditBackgroundActivity.dismissLoadingDialog()
                }
            }
        }, "Image")
    }

    /**
     * Only the last path segment is sent. For example, "room/bg/abc.jpg" has its last "/" at index
     * 7, so the name is "abc.jpg". A value with no slash gives index -1 and substring(0), so the
     * whole string is sent.
     */
    private fun uploadBackground(imgUri: String?) {
        if (imgUri.isNullOrBlank()) {
            return
        }
        val index = imgUri.lastIndexOf("/")
        val imgName = imgUri.substring(index + 1, imgUri.length)
        val observable = ChatRoomApi.uploadRoomBackground(imgName)
        observable.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any?>() {
            override fun onSuccess(t: Any?) {
                this@RoomEditBackgroundActivity.dismissLoadingDialog()// 重新获取当前背景列表
                this@RoomEditBackgroundActivity.getBackgroundList()
            }

            // Unlike a network error, an API error still reloads the list, so the grid reflects
            // whatever the server kept.
            override fun onApiError(code: Int, message: String?, t: Any?) {
                toastNow(message)
                this@RoomEditBackgroundActivity.dismissLoadingDialog()
                this@RoomEditBackgroundActivity.getBackgroundList()
            }

            override fun onNetError(msg: String?) {
                toastNow(R.string.net_error)
                this@RoomEditBackgroundActivity.dismissLoadingDialog()
            }
        })
    }

    /**
     * The position argument is not read; the server call uses only imgId.
     */
    fun deleteRoomBackground(imgId: String?, pos: Int) {
        if (imgId.isNullOrBlank()) {
            return
        }
        showLoadingDialog()
        val observable = ChatRoomApi.deleteRoomBackground(imgId)
        observable.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any?>() {
            override fun onSuccess(t: Any?) {
                this@RoomEditBackgroundActivity.dismissLoadingDialog()// 重新获取当前背景列表
                // The reload is posted 200 ms later on the back button's view. If that view is not
                // found, no reload runs.
                findViewById<TouchDownImageView>(R.id.background_back)?.postDelayed({
                    this@RoomEditBackgroundActivity.getBackgroundList()
                }, 200)
            }

            override fun onApiError(code: Int, message: String?, t: Any?) {
                toastNow(message)
                this@RoomEditBackgroundActivity.dismissLoadingDialog()
            }

            override fun onNetError(msg: String?) {
                toastNow(R.string.net_error)
                this@RoomEditBackgroundActivity.dismissLoadingDialog()
            }
        })
    }

    /**
     * The delete button is hidden first because a successful load builds a new adapter, and any
     * earlier selection no longer applies.
     */
    private fun getBackgroundList() {
        showLoadingDialog()
        findViewById<TextView>(R.id.background_delete)?.gone()
        val observable = ChatRoomApi.getRoomBackground()
        observable.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespGetRoomBackground?>() {
                override fun onSuccess(data: RespGetRoomBackground?) {
                    this@RoomEditBackgroundActivity.dismissLoadingDialog()
                    data?.let {
                        // A maxSize of "12" gives 12. A value that is not a number, such as "abc",
                        // falls back to 10.
                        this@RoomEditBackgroundActivity.bestImageSize = it.maxSize.toIntOrNull() ?: 10
                        this@RoomEditBackgroundActivity.backgroundList.clear()
                        this@RoomEditBackgroundActivity.backgroundList.addAll(it.backgrounds ?: ArrayList())
                        // An empty result only hides the grid and the delete button; setPhotosList
                        // is not called and no new adapter is built.
                        if (this@RoomEditBackgroundActivity.backgroundList.size > 0) {
                            this@RoomEditBackgroundActivity.setPhotosList()
                            this@RoomEditBackgroundActivity.setUploadImgClick()
                        } else {
                            this@RoomEditBackgroundActivity.findViewById<RecyclerView>(R.id.background_list)?.gone()
                            this@RoomEditBackgroundActivity.findViewById<TextView>(R.id.background_delete)?.gone()
                        }
                        // The count comes from whatever adapter is attached to the grid, or 0 if
                        // there is none. setBackgroundSizeTip also refreshes the upload button.
                        this@RoomEditBackgroundActivity.setBackgroundSizeTip(((this@RoomEditBackgroundActivity.findViewById<RecyclerView>(R.id.background_list)?.adapter as? RoomBackgroundAdapter)?.data?.size ?: 0).toString())
                    }
                }

                override fun onApiError(code: Int, message: String?, t: Any?) {
                    toastNow(message)
                    this@RoomEditBackgroundActivity.dismissLoadingDialog()
                }

                override fun onNetError(msg: String?) {
                    toastNow(R.string.net_error)
                    this@RoomEditBackgroundActivity.dismissLoadingDialog()
                }
            })
    }

    /**
     * The button is shown and wired only while canAddPhoto allows it, so at 10 of 10 it is hidden.
     * The chosen option is matched by comparing its localized label text with the same string
     * resources used to build the dialog.
     */
    private fun setUploadImgClick() {
        findViewById<TextView>(R.id.background_upload)?.let { upload ->
            if (canAddPhoto()) {
                upload.setOnClickListener {
                    val iOnSelectListener = object : CommonFilterDialog.OnSelectListener {
                        override fun onSelect(what: String) {
                            if (what == upload.resources?.getString(R.string.camera)) {
                                // API 33 and above use the READ_MEDIA_* runtime permissions. Older
                                // versions go through the EasyPhotos picker, which returns its result
                                // under the same request code.
                                if (Build.VERSION.SDK_INT >= 33) {
                                    // The callback opens the camera only when the request reports
                                    // it as granted; otherwise it shows the permission toast.
                                    permissions.request(
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_MEDIA_IMAGES,
                                        Manifest.permission.READ_MEDIA_VIDEO
                                    )
                                        .compose(RxSchedulersHelper.threadOnIOMain())
                                        .subscribe { granted ->
                                            if (granted) {
                                                val intent =
                                                    Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                                // The Uri is stored in the field before the launch
                                                // so onActivityResult can find the captured image.
                                                // The grant flags let the camera app write to it.
                                                tempCameraFile =
                                                    FileUtil.createImageUri(this@RoomEditBackgroundActivity)
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempCameraFile);
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                startActivityForResult(
                                                    intent,
                                                    Code.REQUEST_TAKE_PHOTO
                                                )
                                            } else {
                                                toast(R.string.photo_permission)
                                            }
                                        }
                                } else {
                                    // The string passed to setFileProviderAuthority is the file provider authority. It
                                    // must match the provider declared for this app.
                                    EasyPhotos.createCamera(this@RoomEditBackgroundActivity, true)
                                        .setFileProviderAuthority("com.bribemex.kisslive.provider")
                                        .start(Code.REQUEST_TAKE_PHOTO)
                                }
                            } else if (what == upload.resources?.getString(R.string.gallery)) {
                                if (Build.VERSION.SDK_INT >= 33) {
                                    // The same permission set as for the camera is requested
                                    // before opening the system album.
                                    permissions.request(
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_MEDIA_IMAGES,
                                        Manifest.permission.READ_MEDIA_VIDEO
                                    )
                                        .compose(RxSchedulersHelper.threadOnIOMain())
                                        .subscribe { granted ->
                                            if (granted) {
                                                OtherTools.openSystemAlbum(this@RoomEditBackgroundActivity, Code.REQUEST_SELECT_IMAGE)
                                            } else {
                                                toast(R.string.photo_permission)
                                            }
                                        }
                                } else {
                                    // The EasyPhotos album is set up for a single image with the
                                    // puzzle and clean menus turned off and GIFs hidden. Its
                                    // result comes back under Code.REQUEST_SELECT_IMAGE.
                                    EasyPhotos.createAlbum(
                                        this@RoomEditBackgroundActivity,
                                        true,
                                        false,
                                        GlideEngine.getInstance()
                                    )
                                        .setFileProviderAuthority("com.bribemex.kisslive.provider")
                                        .setPuzzleMenu(false).setCleanMenu(false).setGif(false)
                                        .start(Code.REQUEST_SELECT_IMAGE)
                                }
                            }
                        }
                    }
                    // The order here is the order shown in the dialog. onSelect compares against
                    // these same two strings.
                    val what = arrayOf(
                        upload.resources?.getString(R.string.camera),
                        upload.resources?.getString(R.string.gallery)
                    )
                    val dlg = DialogProvider.createFilterDialog(
                        iOnSelectListener,
                        *what
                    )
                    dlg.show(supportFragmentManager, "setUploadImgClick", this)
                }
                upload.visible()
            } else {
                upload.gone()
            }
        }
    }

    /**
     * A new adapter is built over backgroundList on every non-empty reload. Tapping an item marks
     * it as the single selection and reveals the delete button, and the preview callback opens the
     * full-size dialog.
     */
    private fun setPhotosList() {
        dismissLoadingDialog()
        findViewById<RecyclerView>(R.id.background_list)?.let { listView ->
            val adapter = RoomBackgroundAdapter(this.backgroundList)
            adapter.listener = object : RoomBackgroundAdapter.PreviewListener {
                override fun onPreview(url: String) {
                    this@RoomEditBackgroundActivity.showPreview(url)
                }
            }
            adapter.setOnItemClickListener { _, _, position->
                adapter.notifySingle(position)
                setDeleteImgClick()
            }
            // Three columns, scrolling vertically.
            listView.layoutManager = GridLayoutManager(listView.context, 3, RecyclerView.VERTICAL, false)
            listView.adapter = adapter
            ViewUtil.setNoFlash(listView)
            listView.visible()
        }
    }

    /**
     * The image address reaches RoomBgPreviewDialog through its arguments under the key "url".
     */
    private fun showPreview(url: String) {
        val fragment = RoomBgPreviewDialog()
        val bundle = Bundle()
        bundle.putString("url", url)
        fragment.arguments = bundle
        fragment.show(supportFragmentManager, "room_bg_preview", this)
    }

    /**
     * A dialog appears only when selectedPosition lies inside the adapter data. With 3 items,
     * positions 0 to 2 pass, while -1 (nothing selected) or 3 do nothing.
     */
    private fun setDeleteImgClick() {
        findViewById<TextView>(R.id.background_delete)?.let { delete ->
            delete.setOnClickListener {
                val listView = this@RoomEditBackgroundActivity.findViewById<RecyclerView>(R.id.background_list)
                if (listView?.adapter is RoomBackgroundAdapter) {
                    val pos = (this@RoomEditBackgroundActivity.findViewById<RecyclerView>(R.id.background_list)?.adapter as RoomBackgroundAdapter).selectedPosition
                    val adapter = this@RoomEditBackgroundActivity.findViewById<RecyclerView>(R.id.background_list)?.adapter as RoomBackgroundAdapter
                    if (adapter.data.isNotEmpty() && pos > -1 && pos < (this@RoomEditBackgroundActivity.findViewById<RecyclerView>(R.id.background_list)?.adapter as RoomBackgroundAdapter).data.size) {
                        val dialog = DialogProvider.showCommonDialog(
                            delete.context?.getString(R.string.are_you_sure_delete_background) ?: "", delete.context?.getString(R.string.ensure),
                            delete.context?.getString(R.string.cancel), object : CommonDialog.ConfirmCallback {
                                override fun onConfirm() {
                                    // The adapter is fetched again at confirm time, but pos is the
                                    // value captured when delete was tapped.
                                    val adapter = this@RoomEditBackgroundActivity.findViewById<RecyclerView>(R.id.background_list)?.adapter as RoomBackgroundAdapter
                                    val imgId = adapter.data[pos].imgId
                                    deleteRoomBackground(imgId, pos)
                                }
                            }
                        )
                        // The user must tap confirm or cancel; back and taps outside the dialog
                        // are ignored.
                        dialog.mCancelable = false
                        dialog.mCanceledOnTouchOutside = false
                        dialog.show(this@RoomEditBackgroundActivity.supportFragmentManager, "deletePhoto", this@RoomEditBackgroundActivity)
                    }
                }
            }
            delete.visible()
        }
    }

    /**
     * The literal "${name}" placeholder in the string resource is replaced with "(count/limit)";
     * count 4 with limit 10 gives "(4/10)". The call to setUploadImgClick keeps the upload button
     * in step with the new count.
     */
    private fun setBackgroundSizeTip(count: String) {
        findViewById<TextView>(R.id.background_tip)?.let { tip ->
            val tipTxt = mContext?.resources?.getString(R.string.room_custom_background_uploaded)?.replace("\${name}", "(" + count + "/" + bestImageSize + ")", false)
            tip.text = tipTxt
            tip.visible()
            setUploadImgClick()
        }
    }

    /**
     * Redraws one item and recomputes the tip from the adapter's current data size.
     */
    private fun refreshList(pos: Int) {
        (findViewById<RecyclerView>(R.id.background_list)?.adapter as RoomBackgroundAdapter).notifySingle(pos)
        setBackgroundSizeTip((findViewById<RecyclerView>(R.id.background_list)?.adapter as RoomBackgroundAdapter).data.size.toString())
    }

    private fun canAddPhoto(): Boolean {
        // Elvis binds tighter than >=, so this reads (size ?: 0) >= bestImageSize. With no adapter
        // attached, 0 >= 10 is false and adding is allowed.
        if ((findViewById<RecyclerView>(R.id.background_list)?.adapter as? RoomBackgroundAdapter)?.data?.size ?: 0 >= bestImageSize) {
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks end here, so no crop starts.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == Code.REQUEST_TAKE_PHOTO) {
            if (Build.VERSION.SDK_INT >= 33) {
                // On API 33 and above the photo is read from the Uri saved before the launch. If
                // that field is null, nothing happens.
                tempCameraFile?.let {
                    beginCrop(ImageUtil.uriToFile(this, it).path)
                }
            } else {
                // Below API 33, EasyPhotos returns a list of Photo under this key, and only the
                // first one is cropped.
                val photos = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                if (photos.isNullOrEmpty()) {
                    return
                }
                beginCrop(photos[0].path)
            }
        } else if (requestCode == Code.REQUEST_SELECT_IMAGE) {
            if (Build.VERSION.SDK_INT >= 33) {
                data?.let { image->
                    OtherTools.parseUserSelectedPhotoFromSystemAlbum(image, 1, object : OtherTools.IParseUserSelectedPhotoCallback {
                        override fun onUserSelectedPhoto(photoFileList: List<File>) {
                            beginCrop(photoFileList[0].path)
                        }
                    })
                }
            } else {
                val photos = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                if (photos.isNullOrEmpty()) {
                    return
                }
                beginCrop(photos[0].path)
            }
        }
    }
}
