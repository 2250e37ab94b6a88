/*
 * Lets the user choose a room cover, name and announcement, and then asks the presenter to create
 * the room. The cover goes through several steps in order: showSelectImage opens the camera or
 * gallery, onActivityResult resolves a file path, beginCrop launches a square crop, compress
 * shrinks the image off the main thread, and uploadImage sends it and stores the returned file
 * name in avatarPath. Saving goes through checkHeaderIsUploading and save, which request the
 * needed permissions before calling createRoom with avatarPath and the two text fields. The
 * presenter calls back bindData with defaults, openRoomSuccess to enter the new room, and
 * joinRoomFailed to store values that onEvent reuses after a login event.
 */
package com.bribemex.kisslive.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import cn.dranovel.other.utils.OtherTools
import com.canhub.cropper.CropImageContract
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventMyRoomRefresh
import com.bribemex.kisslive.eventbus.EventNIMLoginSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.Code
import com.bribemex.kisslive.model.MyRoomEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespChatRoom
import com.bribemex.kisslive.net.bean.resp.RespCreateRoomDefault
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.presenter.PresenterCreateRoom
import com.bribemex.kisslive.presenter.view.ViewCreateRoom
import com.bribemex.kisslive.room.data.setRoomInfoCache
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.RoomEditView2
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.BluetoothUtils
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.GlideEngine
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.UploadUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.crop.CropCanhubUtil
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with
import com.bribemex.kisslive.util.parseNick
import com.google.android.material.button.MaterialButton
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.EasyPhotos
import top.zibin.luban.Luban
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.IOException
import java.util.Locale
import javax.inject.Inject

/**
 * The activity implements ViewCreateRoom, so the presenter drives the loading dialog, fills in
 * default values and reports the create or join outcome through these overrides.
 */
@Layout(R.layout.activity_create_room)
class CreateRoomActivity : DaggerBaseActivity(), ViewCreateRoom {
    /**
     * Dagger injects this field, which is nullable, so every presenter call uses ?. and is skipped
     * while it is null.
     */
    @Inject
    @JvmField
    var presenter: PresenterCreateRoom? = null
    /**
     * Content Uri that the API 33+ camera intent writes into; it is kept as a field because
     * onActivityResult reads it back for REQUEST_TAKE_PHOTO.
     */
    var tempCameraFile: Uri? = null
    /**
     * Created on the first upload and reused by later ones.
     */
    private var uploadUtil: UploadUtil? = null
    /**
     * File name of the uploaded cover, or the default cover from bindData; it is empty until one
     * of them sets it, and createRoom receives whatever value it holds when save runs.
     */
    private var avatarPath = ""

    /**
     * The launcher is registered while the activity is being constructed, as the Activity Result
     * API requires, and the cropped result is turned into a path that is then compressed.
     */
    private val avatarCropLauncher = registerForActivityResult(CropImageContract()) { result ->
        CropCanhubUtil.getFileFromUri(this, result, object : CropCanhubUtil.PathCallback {
            override fun onResult(path: String) {
                compress(path)
            }
        })
    }

    /**
     * The crop starts only when the path parses to a Uri with a last segment, for example
     * ".../IMG_1.jpg" gives "IMG_1.jpg"; the options ask for a 1:1 aspect and a 500 by 500 output.
     */
    private fun beginCrop(sourcePath: String?) {
        val srcUri = sourcePath?.let { Uri.parse(it) }
        val fileName = srcUri?.lastPathSegment
        val srcFile = File(sourcePath)
        if (fileName != null) {
            val contractOptions = CropCanhubUtil.buildCropContractOptions(srcFile, 1f, 1f, 500, 500)
            avatarCropLauncher.launch(contractOptions)
        }
    }

    /**
     * The upload state is read from the label text: compress sets it to the uploading string and
     * the upload callbacks replace it. While the label still reads as uploading, a dialog asks
     * first; confirming saves with the current avatarPath, and cancelling does nothing.
     */
    private fun checkHeaderIsUploading() {
        val uploadingTextView = findViewById<TextView?>(R.id.uploadingIv)
        if (uploadingTextView?.text == resources.getString(R.string.uploading)) {
            showResourceIsUploadDialog(false, supportFragmentManager, object : BaseActivity.UploadingDialogCallback {
                override fun onConfirmCall() {
                    save()
                }

                override fun onCancelCall() {
                }
            })
        } else {
            save()
        }
    }

    /**
     * A blank path shows an error and stops. Otherwise the single path is wrapped in a list so
     * that Luban can run in map on the IO scheduler.
     */
    fun compress(path: String) {
        if (path.isBlank()) {
            toast(R.string.picker_image_error)
            return
        }
        log("compress $path")
        val imagesPath = ArrayList<String>()
        imagesPath.add(path)
        Observable.just(imagesPath).map { paths ->
            try {
                // Luban skips files under 200 KB, does not compress paths rejected by the filter
                // (empty or ending in .gif, case-insensitive), keeps the alpha channel and writes
                // into the image cache directory.
                val outPuts = Luban.with(this)
                    .ignoreBy(200)
                    .setTargetDir(FileUtil.getImageCachePath())
                    .filter { path: String? ->
                        !TextUtils.isEmpty(path) && !path!!.lowercase(Locale.getDefault())
                            .endsWith(".gif")
                    }
                    .setFocusAlpha(true)
                    .load(paths)
                    .get()
                // Compressed outputs replace the input paths; an empty result or an IOException
                // falls through and returns the original paths.
                if (outPuts != null && outPuts.size > 0) {
                    val list = ArrayList<String>()
                    for (file in outPuts) list.add(file.getAbsolutePath())
                    return@map list
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // compression failed: the subscriber shows and uploads the original image
            }
            paths
        }.compose(RxSchedulersHelper.threadOnIOMain())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe { list ->
                val file = if (list.isNotEmpty()) list[0] else imagesPath[0]
                // The first path is used, and an empty list falls back to the original path. The
                // cover is shown at once while the upload runs.
                Loader.load(file, findViewById(R.id.roomCoverIv), ImageLoaderKit.getDefaultImage())
                // The same view id is looked up as a MaterialButton to show it and as a TextView
                // to set the uploading text that checkHeaderIsUploading compares against.
                findViewById<MaterialButton?>(R.id.uploadingIv)?.also { it.visible() }
                findViewById<TextView?>(R.id.uploadingIv)?.run {
                    text = resources.getString(R.string.uploading)
                }
                uploadImage(file)
            }
    }

    /**
     * The permission set depends on the device. With a Bluetooth audio device on API 31+, it is
     * RECORD_AUDIO plus Bluetooth scan, advertise and connect. With a Bluetooth audio device below
     * 31, it is RECORD_AUDIO plus coarse and fine location. Otherwise it is RECORD_AUDIO alone.
     * The Pair holds the check result and the request observable.
     */
    private fun save() {
        val permissions = if (BluetoothUtils.hasBluetoothAudioDevice(this)) {
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Pair(
                    checkPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ),
                    getPermissions().request(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT
                    )
                )
            } else {
                Pair(
                    checkPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ),
                    getPermissions().request(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                )
            }
        } else {
            Pair(
                checkPermissions(
                    Manifest.permission.RECORD_AUDIO
                ),
                getPermissions().request(
                    Manifest.permission.RECORD_AUDIO
                )
            )
        }
        // The request observable is subscribed only when the first value is false; a true result
        // creates the room and a denial shows the recording-permission toast.
        if (!permissions.first) {
            permissions.second
                .compose(RxSchedulersHelper.threadOnIOMain())
                .subscribe { result ->
                    if (result == true) {
                        // The name and announcement are read when the permission result arrives,
                        // and a missing view gives an empty string.
                        presenter?.createRoom(
                            avatarPath,
                            (findViewById<RoomEditView2?>(R.id.roomNameEditView))?.text ?: "",
                            (findViewById<RoomEditView2?>(R.id.roomAnnouncementEditView))?.text ?: ""
                        )
                        // Records the same behavior event as the branch that already has the
                        // permissions.
                        AppApi.uploadBehavior("创建房间", "", "点击", "房间信息设置", "开启Ume之旅")
                    } else {
                        toastNow(R.string.recording_permission)
                    }
                }
        } else {
            presenter?.createRoom(
                avatarPath,
                (findViewById<RoomEditView2?>(R.id.roomNameEditView))?.text ?: "",
                (findViewById<RoomEditView2?>(R.id.roomAnnouncementEditView))?.text ?: ""
            )
            AppApi.uploadBehavior("创建房间", "", "点击", "房间信息设置", "开启Ume之旅")
        }
    }

    /**
     * The dialog returns the chosen label, which is matched against the localized camera and
     * gallery strings; any other value does nothing.
     */
    @SuppressLint("AutoDispose")
    private fun showSelectImage() {
        val dialog = DialogProvider.createFilterDialog(object : CommonFilterDialog.OnSelectListener {
            override fun onSelect(what: String) {
                if (what == getString(R.string.camera)) {
                    // On API 33+ the camera path requests camera and media-read permissions, then
                    // starts the system capture intent with read and write grants on
                    // tempCameraFile. Older versions use EasyPhotos with the app's file provider.
                    // Both paths report under REQUEST_TAKE_PHOTO.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        getPermissions().request(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO
                        )
                            .compose(RxSchedulersHelper.threadOnIOMain())
                            .subscribe({ aBoolean: Boolean ->
                                if (aBoolean) {
                                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                    tempCameraFile = FileUtil.createImageUri(this@CreateRoomActivity)
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, tempCameraFile)
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                    startActivityForResult(intent, Code.REQUEST_TAKE_PHOTO)
                                } else {
                                    toast(R.string.photo_permission)
                                }
                            })
                    } else {
                        EasyPhotos.createCamera(this@CreateRoomActivity, true).setFileProviderAuthority(
                            "com.bribemex.kisslive.provider"
                        ).start(Code.REQUEST_TAKE_PHOTO)
                    }
                } else if (what == getString(R.string.gallery)) {
                    // On API 33+ the gallery path needs READ_MEDIA_IMAGES before opening the
                    // system album. Older versions use the EasyPhotos album with GIFs turned off.
                    // Both paths report under REQUEST_SELECT_IMAGE.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        getPermissions().request(
                            Manifest.permission.READ_MEDIA_IMAGES
                        ).compose(RxSchedulersHelper.threadOnIOMain())
                            .subscribe { aBoolean: Boolean ->
                                if (aBoolean) {
                                    OtherTools.openSystemAlbum(this@CreateRoomActivity, Code.REQUEST_SELECT_IMAGE)
                                } else {
                                    toast(R.string.photo_permission)
                                }
                            }
                    } else {
                        EasyPhotos.createAlbum(
                            this@CreateRoomActivity,
                            true,
                            false,
                            GlideEngine.getInstance()
                        )
                            .setFileProviderAuthority("com.bribemex.kisslive.provider")
                            .setCleanMenu(false)
                            .setGif(false)
                            .start(Code.REQUEST_SELECT_IMAGE)
                    }
                }
            }
        }, getString(R.string.camera), getString(R.string.gallery))
        dialog.show(supportFragmentManager, "PhotoDialog", this)
    }

    /**
     * The upload label ends up either in review or failed; only onCompleted changes avatarPath, so
     * after an error save still uses the earlier value.
     */
    private fun uploadImage(path: String?) {
        if (uploadUtil == null) {
            uploadUtil = UploadUtil()
        }
        uploadUtil?.upload(mContext, path, object : UploadUtil.UploadCallback {
            override fun onCompleted(bucketName: String, pathName: String) {
                // Callbacks may arrive after the screen has closed, so they return early instead
                // of touching views.
                if (isFinishing || isDestroyed) return
                // Keeps the text after the last '/', so "a/b/c.jpg" becomes "c.jpg"; with no
                // slash, lastIndexOf gives -1 and the whole string is kept.
                avatarPath = pathName.substring(pathName.lastIndexOf("/") + 1, pathName.length)
                findViewById<TextView?>(R.id.uploadingIv)?.run {
                    // Replacing the uploading text lets checkHeaderIsUploading save directly from
                    // now on.
                    text = resources.getString(R.string.update_image_inreview)
                }
                findViewById<MaterialButton?>(R.id.uploadingIv)?.also { it.visible() }
            }

            override fun onProgress(progress: Int) {
            }

            override fun onError() {
                if (isFinishing || isDestroyed) return
                findViewById<MaterialButton?>(R.id.uploadingIv)?.also { it.visible() }
                findViewById<TextView?>(R.id.uploadingIv)?.run {
                    text = resources.getString(R.string.upload_failed)
                }
            }
        }, "Image")
    }

    /**
     * Setting avatarPath to the default cover lets the room be created without uploading a new
     * image. A null room name becomes an empty string after parseNick.
     */
    override fun bindData(data: RespCreateRoomDefault) {
        avatarPath = data.roomCover
        findViewById<ImageView>(R.id.roomCoverIv).with(data.roomCover)
        findViewById<RoomEditView2?>(R.id.roomNameEditView)?.text = data.roomName?.parseNick() ?: ""
        findViewById<RoomEditView2?>(R.id.roomAnnouncementEditView)?.text = data.roomAnnouncement
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    /**
     * Loads the presenter defaults, which arrive in bindData, and records the view and click
     * behavior events.
     */
    override fun initData() {
        presenter?.loadDefault()
        AppApi.uploadBehavior("创建房间","","浏览")
        AppApi.uploadBehavior("创建房间","","点击")
    }

    /**
     * Sets up the system bar spacing, the text-field padding and click reporting, and wires the
     * save, cover and back buttons.
     */
    @SuppressLint("AutoDispose", "CheckResult")
    override fun initView() {
        setupSystemBar()
        findViewById<SystemBarPlaceHolder?>(R.id.systemHolder)?.initHeight()
        findViewById<RoomEditView2?>(R.id.roomNameEditView)?.run {
            run {
                getEditTextView()?.run {
                    // Adds 40dp on the left in RTL layouts and on the right otherwise, with 11dp
                    // above and below.
                    setPadding(if (ViewUtil.isRtl()) 40.dpInt else 0, 11.dpInt, if (!ViewUtil.isRtl()) 40.dpInt else 0, 11.dpInt)
                    setOnClickListener { _ ->
                        AppApi.uploadBehavior("创建房间","","点击","房间信息设置","房间名称")
                    }
                }
                showClear()
            }
        }

        findViewById<RoomEditView2?>(R.id.roomAnnouncementEditView)?.run {
            getEditTextView()?.run {
                setPadding(0, 11.dpInt, 0, 22.dpInt)
                setOnClickListener { _ ->
                    AppApi.uploadBehavior("创建房间","","点击","房间信息设置","房间公告")
                }
            }
            showClear()
        }
        // Saving always passes through the upload-state check first.
        findViewById<TouchDownTextView?>(R.id.button)?.setOnClickListener { checkHeaderIsUploading() }
        findViewById<ImageView?>(R.id.roomCoverIv)?.setOnClickListener {
            showSelectImage()
            AppApi.uploadBehavior("创建房间","","点击","房间信息设置","头像")
        }
        findViewById<TouchDownImageView?>(R.id.backIv)?.setOnClickListener {
            AppApi.uploadBehavior("创建房间","","点击","返回")
            finish()
        }
    }

    /**
     * Values stored by joinRoomFailed and read once by onEvent after a login succeeds.
     */
    var failedRoomCover = ""
    var failedRoomName = ""
    var failedRoomAnnouncement = ""
    override fun joinRoomFailed(roomCover: String, roomName: String, roomAnnouncement: String) {
        failedRoomCover = roomCover
        failedRoomName = roomName
        failedRoomAnnouncement = roomAnnouncement
    }

    /**
     * Non-OK results are ignored. Any exception while resolving the picked image is printed and
     * swallowed, so the cover stays unchanged.
     */
    override fun onActivityResult(
        requestCode: Int, resultCode: Int, intent: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode != RESULT_OK) return
        val photos: ArrayList<Photo>?
        try {
            // On API 33+ a camera result is read from tempCameraFile; on older versions the first
            // photo in the EasyPhotos result list is cropped.
            if (requestCode == Code.REQUEST_TAKE_PHOTO) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    tempCameraFile?.run {
                        val file = ImageUtil.uriToFile(this@CreateRoomActivity, this)
                        beginCrop(file.path)
                    }
                }else {
                    photos =
                        if ((intent != null)) intent.getParcelableArrayListExtra("keyOfEasyPhotosResult") else null
                    if (!photos.isNullOrEmpty()) beginCrop(photos[0].path)
                }
            } else if (requestCode == Code.REQUEST_SELECT_IMAGE) {
                // On API 33+ a gallery result is parsed from the system album intent with a limit
                // of one file, and the first file is cropped; on older versions the EasyPhotos
                // list is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent?.run {
                        val callback = object : OtherTools.IParseUserSelectedPhotoCallback {
                            override fun onUserSelectedPhoto(photoFileList: List<File>) {
                                beginCrop(photoFileList[0].path)
                            }
                        }
                        OtherTools.parseUserSelectedPhotoFromSystemAlbum(this, 1, callback)
                    }
                } else {
                    photos =
                        if ((intent != null)) intent.getParcelableArrayListExtra("keyOfEasyPhotosResult") else null
                    if (!photos.isNullOrEmpty()) beginCrop(photos[0].path)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on the main thread. It reopens the room only when all three stored values are
     * non-blank, then clears them so that a later login event does not open the room again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventNIMLoginSuccess) {
        hideLoading()
        ActivityCollector.hideCurrentLoading()
        if (!failedRoomCover.isBlank() &&
            !failedRoomName.isBlank() &&
            !failedRoomAnnouncement.isBlank()
        ) {
            Navigator.nav2FirstOpenRoom(
                mContext,
                failedRoomCover,
                failedRoomName,
                failedRoomAnnouncement
            )
            failedRoomCover = ""
            failedRoomName = ""
            failedRoomAnnouncement = ""
        }
    }

    /**
     * Caches the room info as JSON, posts a refresh for the room list with an online count of "1",
     * stores the nick from the response (or an empty string) and tracks the event. It then opens
     * the new room and closes this screen.
     */
    override fun openRoomSuccess(data: RespChatRoom) {
        setRoomInfoCache(data.toJson())
        EventBus.getDefault().post(EventMyRoomRefresh(MyRoomEntity().apply {
            onlineNum = "1"
            roomId = data.chatRoomInfo?.roomId
            roomCorver = data.chatRoomInfo?.roomCover
            roomName = data.chatRoomInfo?.roomName
            roomAnnouncement = data.chatRoomInfo?.roomAnnouncement
        }))
        CommonInfoProvider.redEnvelopesInfo?.choiceLeiZhuNick = data.choiceLeiZhuNick ?: ""
        track("newroom")
        Navigator.nav2FirstOpenRoom(
            mContext,
            data.chatRoomInfo?.roomCover,
            data.chatRoomInfo?.roomName,
            data.chatRoomInfo?.roomAnnouncement
        )
        finish()
    }
}
