/*
 * Screen for editing a chat room's cover image, name, tag, announcement and two permission levels,
 * shown as one list whose rows are rebuilt from RoomDataCenter and a server call. Clicks on text
 * rows open a text editor screen, and its EventRoomInfoUpdate posts come back through onEvent to
 * refresh the matching row. The cover goes through pick or capture, then crop, compress and
 * upload, and finally save; each stage hands its output path to the next. Permission rows send the
 * chosen level to the server and only rewrite the row text and the stored state once the call
 * succeeds.
 */
package com.bribemex.kisslive.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.other.utils.OtherTools
import cn.dranovel.simple_network_engine.other.DebugLog
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventRoomInfoUpdate
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.Code
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.model.RoomTagEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespRoomInfo
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.RoomInfoSetPermissionDialog
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.GlideEngine
import com.bribemex.kisslive.util.UploadUtil
import com.bribemex.kisslive.util.crop.CropCanhubUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.google.android.material.button.MaterialButton
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import java.io.File
import java.io.IOException
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import top.zibin.luban.Luban

/**
 * The layout is chosen by the annotation. Fields here hold the working copy of the room info that
 * rows display and that save() and the permission dialog read.
 */
@Layout(R.layout.activity_room_info_setting_layout)
class RoomInfoSettingActivity : BaseActivity() {

    /**
     * adapter类型定义
     */
    private var adapter: SetItemAdapter? = null

    /**
     * 房间头像
     */
    private var avatarPath = ""

    /**
     * 房间公告
     */
    private var announcementContent = ""

    /**
     * 房间名称
     */
    private var roomName = ""

    /**
     * 当前选择的房间类型
     */
    private var currentTag: RoomTagEntity? = null

    /**
     * 上麦权限状态
     */
    private var onMicState = 1

    /**
     * 播放音乐权限状态
     */
    private var playMusicState = 1

    /**
     * Content Uri that the API 33+ camera intent writes into; onActivityResult reads it back after
     * capture, so it must stay set between launching the camera and the result.
     */
    private var tempCameraFile: Uri? = null

    /**
     * Created lazily on the first upload and reused for later ones.
     */
    private var uploadUtil: UploadUtil? = null

    /**
     * Must be registered as a field initializer so it exists before the activity is started. The
     * cropped result is turned into a file path, and that path starts compression.
     */
    private val avatarCropLauncher: ActivityResultLauncher<CropImageContractOptions> = registerForActivityResult(CropImageContract()) { result ->
        CropCanhubUtil.getFileFromUri(this, result,
            object : CropCanhubUtil.PathCallback {
                override fun onResult(path: String) {
                    compress(path)
                }
            })
    }

    /**
     * Sets up the bars, EventBus and an empty adapter; rows are added later by addItemData, which
     * does nothing if the adapter has not been created yet.
     */
    override fun initView() {
        setupSystemBar(R.color.transparent)
        setStatusBarTextWhite(true)
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder)?.initHeight()

        // Guarded so a second call does not register twice; onDestroy removes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // The tag is handed over through NativeDataHolder under "roomCurrentTag"; initData reads
        // the same key again.
        currentTag = NativeDataHolder.getData("roomCurrentTag") as RoomTagEntity?

        findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        adapter = SetItemAdapter(ArrayList())

        // Rows are told apart by SetItemData.itemType (the companion constants), not by their
        // adapter view type. Non-matching or empty data is ignored.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data
            if (data.isEmpty()) return@setOnItemClickListener
            if (data[position] !is MultiItemEntity) return@setOnItemClickListener
            val item = data[position] as MultiItemEntity
            val itemData = item.obj
            if (itemData !is SetItemData) return@setOnItemClickListener
            when (itemData.itemType) {
                HEADER_TYPE ->{
                    showSelectImage()
                    AppApi.uploadBehavior("聊天室信息", null, "点击", "房间信息设置", "头像")
                }
                ROOM_NAME_TYPE ->{
                    Navigator.navToRoomTextEditActivity(ROOM_NAME_TYPE, roomName, this, null)
                    AppApi.uploadBehavior("聊天室信息", null, "点击", "房间信息设置", "房间名称")
                }
                // The label editor gets an empty text and the current tag object instead. Unlike
                // the name and announcement rows, no behavior event is logged here.
                LABEL_TYPE -> Navigator.navToRoomTextEditActivity(LABEL_TYPE, "", this, currentTag)
                ANNOUNCEMENT_TYPE -> {
                    Navigator.navToRoomTextEditActivity(ANNOUNCEMENT_TYPE, announcementContent, this, null)
                    AppApi.uploadBehavior("聊天室信息", null, "点击", "房间信息设置", "房间公告")
                }
                // Both permission rows share one dialog, which is told the type.
                MICROPHONE_PERMISSION_TYPE -> showPermissionDialog(itemData.itemType)
                MUSIC_PERMISSION_TYPE -> showPermissionDialog(itemData.itemType)
                ADMIN_PRIVILEGES_TYPE -> RoomInfoAdminPermissionSetActivity.intent(this)
                // An empty string is passed when the room id is null.
                ROOM_DECORATION_TYPE -> RoomDecorationActivity.intent(this, RoomDataCenter.instance.roomId ?: "")
            }
        }

        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter

        // Back goes through the upload check rather than finishing at once.
        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            checkHeaderIsUploading()
        }
        AppApi.uploadBehavior("聊天室信息", null, "浏览", "房间信息设置")
    }

    /**
     * The filter keeps the header row unless its title is the "uploading" text. A header with no
     * pair yields a null first, which counts as not uploading. So an empty result means an upload
     * is in progress, and the user is asked to confirm before leaving. Otherwise the screen
     * closes.
     */
    private fun checkHeaderIsUploading() {
        val headerList = adapter?.data?.filter {
            val obj = (it as MultiItemEntity).obj as SetItemData
            return@filter obj.itemType == HEADER_TYPE && obj.pair?.first != resources.getString(R.string.uploading)
        }

        if (headerList.isNullOrEmpty())
            showResourceIsUploadDialog(false, supportFragmentManager, object : BaseActivity.UploadingDialogCallback {
                override fun onCancelCall() {}
                override fun onConfirmCall() {
                    finish()
                }
            })
        else finish()
    }

    /**
     * Local name, announcement and cover come from the cached room info, with an empty string when
     * missing. The permission states come from the server in loadPermission.
     */
    override fun initData() {
        val info = RoomDataCenter.instance.roomInfo

        avatarPath = info?.roomCover ?: ""
        roomName = info?.roomName ?: ""
        announcementContent = info?.roomAnnouncement ?: ""
        currentTag = NativeDataHolder.getData("roomCurrentTag") as RoomTagEntity?

        addItemData()
        loadPermission()
    }

    /**
     * Fetches the room info to read its permission config. AutoDispose ties the request to this
     * activity's lifecycle. Each outcome dismisses the loading dialog.
     */
    private fun loadPermission() {
        showLoadingDialog()
        ChatRoomApi.getChatRoomInfo(RoomDataCenter.instance.roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespRoomInfo?>() {
                override fun onSuccess(info: RespRoomInfo?) {
                    // A successful call with a null body is reported the same way as a network
                    // failure.
                    info?.let { bindData(it) } ?: onNetError(null)
                    dismissLoadingDialog()
                }

                override fun onApiError(code: Int, message: String?, errorEntity: Any?) {
                    message.toastNow()
                    dismissLoadingDialog()
                }

                override fun onNetError(e: String?) {
                    R.string.net_error.toastNow()
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * apply returns the received value itself, so each field gets the server value while the row
     * text is updated as a side effect.
     */
    private fun bindData(info: RespRoomInfo) {
        val perInfo = info.permissionConfigInfo
        onMicState = perInfo.onMic.apply {
            updatePermissionText(MICROPHONE_PERMISSION_TYPE, this)
        }
        playMusicState = perInfo.playMusic.apply {
            updatePermissionText(MUSIC_PERMISSION_TYPE, this)
        }
    }

    /**
     * Rewrites the content of the first row whose itemType matches, redraws only that row, and
     * returns. A state outside 1..3 yields empty text, which doItemTypeTwo hides.
     */
    private fun updatePermissionText(type: Int, state: Int) {
        adapter?.data?.let { list ->
            list.forEachIndexed { index, entity ->
                val itemData = (entity as MultiItemEntity).obj
                if (itemData is SetItemData) {
                    if (itemData.itemType == type) {
                        itemData.content = when (state) {
                            PERMISSION_ALL -> {
                                resources.getString(R.string.everyone)
                            }

                            PERMISSION_MEMBER -> {
                                resources.getString(R.string.room_member_only)
                            }

                            PERMISSION_ADMIN -> {
                                resources.getString(R.string.admins_only)
                            }

                            else -> {
                                ""
                            }
                        }
                        adapter?.notifyItemChanged(index)
                        return
                    }
                }
            }
        }
    }

    /**
     * Offers camera or gallery in a filter dialog. The choice is matched by comparing it with the
     * localized label strings.
     */
    @SuppressLint("AutoDispose", "CheckResult")
    private fun showSelectImage() {
        DialogProvider.createFilterDialog(object : CommonFilterDialog.OnSelectListener {
            override fun onSelect(what: String) {
                if (what == getString(R.string.camera)) {
                    // On API 33 and above the runtime permissions are requested first and the
                    // system camera is used. Below that, EasyPhotos handles capture through the
                    // app's file provider.
                    if (Build.VERSION.SDK_INT >= 33) {
                        permissions.request(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                        ).compose(RxSchedulersHelper.threadOnIOMain()).subscribe {
                            // A fresh Uri is made for every capture, and read and write grants are
                            // added so the camera app can write to it.
                            if (it) {
                                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                this@RoomInfoSettingActivity.tempCameraFile = FileUtil.createImageUri(this@RoomInfoSettingActivity)
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempCameraFile)
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                startActivityForResult(intent, Code.REQUEST_TAKE_PHOTO)
                            } else {
                                R.string.photo_permission.toast()
                            }
                        }
                    } else {
                        EasyPhotos.createCamera(this@RoomInfoSettingActivity, true)
                            .setFileProviderAuthority("com.bribemex.kisslive.provider")
                            .start(Code.REQUEST_TAKE_PHOTO);
                    }

                } else if (what == getString(R.string.gallery)) {
                    // Same split for the gallery: the system album after the media permissions on
                    // 33+, or the EasyPhotos album with GIFs, the puzzle menu and the clean menu
                    // turned off.
                    if (Build.VERSION.SDK_INT >= 33) {
                        permissions.request(
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                        ).compose(RxSchedulersHelper.threadOnIOMain()).subscribe {
                            if (it) {
                                OtherTools.openSystemAlbum(this@RoomInfoSettingActivity, Code.REQUEST_SELECT_IMAGE)
                            } else {
                                R.string.photo_permission.toast()
                            }
                        }
                    } else {
                        EasyPhotos.createAlbum(this@RoomInfoSettingActivity, true, false, GlideEngine.getInstance())
                            .setFileProviderAuthority("com.bribemex.kisslive.provider")
                            .setPuzzleMenu(false)
                            .setCleanMenu(false)
                            .setGif(false)
                            .start(Code.REQUEST_SELECT_IMAGE)
                    }
                }
            }
        }, getString(R.string.camera), getString(R.string.gallery))
            .show(supportFragmentManager, "PhotoDialog", this)
    }

    /**
     * Any result other than RESULT_OK, including a cancel, is dropped. Both request codes end in
     * beginCrop with a file path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }

        try {
            if (requestCode == Code.REQUEST_TAKE_PHOTO) {
                // On 33+ the photo is already at tempCameraFile, so the intent data is not read.
                // Older versions read the EasyPhotos list and take the first photo.
                if (Build.VERSION.SDK_INT >= 33) {
                    tempCameraFile?.also {
                        val path = ImageUtil.uriToFile(this, it).path
                        beginCrop(path)
                    }
                } else {
                    val result =
                        data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                    if (!result.isNullOrEmpty()) {
                        beginCrop(result[0].path)
                    }
                }
            } else if (requestCode == Code.REQUEST_SELECT_IMAGE) {
                // The system album result is parsed with a limit of 1, and only the first file is
                // cropped.
                if (Build.VERSION.SDK_INT >= 33) {
                    data?.let { intent ->
                        OtherTools.parseUserSelectedPhotoFromSystemAlbum(
                            intent,
                            1,
                            object : OtherTools.IParseUserSelectedPhotoCallback {
                                override fun onUserSelectedPhoto(photoFileList: List<File>) {
                                    beginCrop(photoFileList[0].path)
                                }
                            })
                    }
                } else {
                    val result =
                        data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                    if (!result.isNullOrEmpty()) {
                        beginCrop(result[0].path)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The crop launches only when the path parses to a Uri with a last path segment. The numbers
     * passed here go to CropCanhubUtil, and the result arrives in avatarCropLauncher.
     */
    private fun beginCrop(path: String?) {
        val uri = path?.let { Uri.parse(it) }
        val fileName = uri?.lastPathSegment
        val cropFile = File(path)
        fileName?.let {
            val options = CropCanhubUtil.buildCropContractOptions(
                cropFile,
                1f,
                1f,
                500,
                500,
            )
            avatarCropLauncher.launch(options)
        }
    }

    /**
     * 压缩图片
     */
    internal fun compress(path: String) {
        if (path.isBlank()) {
            R.string.picker_image_error.toast()
            return
        }

        log("compress $path")
        val selects = ArrayList<String>()
        selects.add(path)
        val activity: RoomInfoSettingActivity = this
        Observable.just(selects)
            .map { paths ->
                try {
                    // Luban skips files under 200 KB and filters out empty and .gif paths, leaving
                    // those unchanged. Output goes to the image cache dir, and focusAlpha keeps
                    // transparency.
                    val compressFiles = Luban.with(activity)
                        .ignoreBy(200)
                        .setTargetDir(FileUtil.getImageCachePath())
                        .filter { s ->
                            (!TextUtils.isEmpty(s) && !s.lowercase(Locale.getDefault())
                                .endsWith(
                                    ".gif",
                                ))
                        }
                        .setFocusAlpha(true)
                        .load(paths)
                        .get()
                    // Only a non-empty result replaces the input. An IOException or an empty
                    // result returns the original paths.
                    if (compressFiles != null && compressFiles.size > 0) {
                        val compressPaths: ArrayList<String> = ArrayList()
                        for (file in compressFiles) {
                            compressPaths.add(file.absolutePath)
                        }
                        return@map compressPaths
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    return@map paths
                }
                paths
            }
            .compose(RxSchedulersHelper.threadOnIOMain())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe { result ->
                val paths = if (result.isNotEmpty()) result else selects
                val previewPath: String = paths[0]
                // The header shows the local preview with the "uploading" title, which is also the
                // state that checkHeaderIsUploading looks for.
                updateHeader(
                    resources.getString(R.string.uploading),
                    previewPath,
                )
                uploadImage(previewPath)
            }
    }

    /**
     * Accessors that expose the pending capture Uri to code outside this class.
     */
    fun getTempCameraFile(): Uri? {
        return tempCameraFile
    }

    fun setTempCameraFile(tempCameraFile: Uri?) {
        this.tempCameraFile = tempCameraFile
    }

    /**
     * Builds the eight rows in the order they are shown. The second argument to MultiItemEntity is
     * the payload; the first is the adapter view type: 0 for the header, 1 for the text rows, 2
     * for the permission and navigation rows. Existing rows are cleared first, so calling it again
     * does not duplicate them.
     */
    private fun addItemData() {
        val data = ArrayList<MultiItemEntity>()
        data.add(MultiItemEntity(0, SetItemData(HEADER_TYPE)))
        val roomNameData = SetItemData(ROOM_NAME_TYPE)
        // The name comes straight from the cached room info here, while the roomName field is kept
        // separately for the editor.
        roomNameData.content = RoomDataCenter.instance.roomInfo?.roomName ?: ""
        data.add(MultiItemEntity(1, roomNameData))
        val labelData = SetItemData(LABEL_TYPE)
        labelData.content = currentTag?.tagName ?: ""
        data.add(MultiItemEntity(1, labelData))

        val announcementData = SetItemData(ANNOUNCEMENT_TYPE)
        announcementData.content = announcementContent
        data.add(MultiItemEntity(1, announcementData))

        // Permission rows start with empty content and are filled by bindData once the server
        // answers.
        data.add(MultiItemEntity(2, SetItemData(MICROPHONE_PERMISSION_TYPE)))
        data.add(MultiItemEntity(2, SetItemData(MUSIC_PERMISSION_TYPE)))
        data.add(MultiItemEntity(2, SetItemData(ADMIN_PRIVILEGES_TYPE)))
        data.add(MultiItemEntity(2, SetItemData(ROOM_DECORATION_TYPE)))

        adapter?.data?.clear()
        adapter?.addData(data)
    }

    /**
     * Sends only the new cover name; the other three fields go as empty strings. On success an
     * EventRoomInfoUpdate is posted, which onEvent in this activity also receives.
     */
    private fun save() {
        showLoadingDialog()
        ChatRoomApi.updateRoomInfo(
            RoomDataCenter.instance.roomId,
            avatarPath,
            "",
            "",
            ""
        ).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any?>() {
                override fun onApiError(code: Int, message: String?, errorEntity: Any?) {
                    message.toastNow()
                    dismissLoadingDialog()
                }

                override fun onNetError(e: String?) {
                    R.string.net_error.toastNow()
                    dismissLoadingDialog()
                }

                override fun onSuccess(t: Any?) {
                    R.string.successfully.toastNow()
                    dismissLoadingDialog()
                    EventBus.getDefault().post(EventRoomInfoUpdate())
                }
            })
    }

    /**
     * Any dialog still held is dismissed first so only one is open. The dialog gets the type and
     * the current state for that type through its arguments. Its callback hands back the type and
     * chosen state.
     */
    private fun showPermissionDialog(permissionType: Int) {
        permissionDialog?.let {
            it.dismissAllowingStateLoss()
            permissionDialog = null
        }
        permissionDialog = RoomInfoSetPermissionDialog()
        val bundle = Bundle()
        bundle.putInt("bundle_key", permissionType)
        bundle.putInt("permission_state_key", if (permissionType == MICROPHONE_PERMISSION_TYPE) onMicState else playMusicState)
        permissionDialog?.arguments = bundle
        permissionDialog?.show(supportFragmentManager,
            "roomInfoSet",
            this) { type, state -> updatePermission(type, state) }
    }

    /**
     * Maps the row type to the server key ("onMic" or "playMusic") and the state to 1, 2 or 3;
     * unknown inputs become an empty key or -1. Example: MUSIC_PERMISSION_TYPE with
     * PERMISSION_ADMIN sends "playMusic" and 3.
     */
    private fun updatePermission(type: Int, state: Int) {
        showLoadingDialog()
        val onIcState: String = when (type) {
            MICROPHONE_PERMISSION_TYPE -> REQ_ON_MIC_KEY
            MUSIC_PERMISSION_TYPE -> REQ_PLAY_MUSIC_KEY
            else -> ""
        }
        val permissionValue: Int = when (state) {
            PERMISSION_ALL -> 1
            PERMISSION_MEMBER -> 2
            PERMISSION_ADMIN -> 3
            else -> -1
        }

        ChatRoomApi.updatePermissionConfig(RoomDataCenter.instance.roomId,
            onIcState,
            permissionValue).`as`(AutoDispose.autoDisposable(
            AndroidLifecycleScopeProvider.from(this))).subscribe(object : DefaultSubscriber<BaseResponseEntity?>() {
            override fun onSuccess(t: BaseResponseEntity?) {
                dismissLoadingDialog()
                // Any type other than microphone is stored as the music state. Local state changes
                // only after the server accepts the change.
                when (type) {
                    MICROPHONE_PERMISSION_TYPE -> {
                        onMicState = permissionValue
                    }
                    else -> {
                        playMusicState = permissionValue
                    }
                }
                updatePermissionText(type, state)
            }

            override fun onApiError(code: Int, message: String?, errorEntity: Any?) {
                message.toastNow()
                dismissLoadingDialog()
            }

            override fun onNetError(e: String?) {
                R.string.net_error.toastNow()
                dismissLoadingDialog()
            }
        })
    }

    /**
     * The dialog now open, kept so showPermissionDialog can dismiss it before opening another.
     */
    private var permissionDialog: RoomInfoSetPermissionDialog? = null

    /**
     * Inner class so that rows can read the activity's resources and avatarPath. The view types
     * registered here must match the first argument used in addItemData.
     */
    inner class SetItemAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
        init {
            addItemType(0, R.layout.item_room_info_set_header)
            addItemType(1, R.layout.item_room_info_edit_room_name)
            addItemType(2, R.layout.item_room_info_set_permission)
        }

        override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
            if (helper == null) return
            if (item == null) return
            when (item.itemType) {
                0 -> {
                    val model = item.obj
                    if (model is SetItemData) {
                        doItemTypeHeader(helper, model)
                    }
                }
                1 -> {
                    val model = item.obj
                    if (model is SetItemData) {
                        doItemTypeOne(helper, model)
                    }
                }
                2 -> {
                    // Type 2 rows are cast directly, unlike the checked casts above.
                    doItemTypeTwo(helper, item.obj as SetItemData)
                }
            }
        }

        /**
         * With no pair set, the title is hidden and the room cover from avatarPath is shown. Once
         * updateHeader sets a pair, its first value is the status title and its second is the
         * local image path.
         */
        private fun doItemTypeHeader(helper: BaseViewHolder, item: SetItemData) {
            item.pair?.let { pair ->
                if (!pair.first.isNullOrBlank()) {
                    helper.getTextView(R.id.upload_title).apply {
                        visible()
                        text = pair.first
                    }
                }
                if (!pair.second.isNullOrBlank()) {
                    load(helper.getImageView(R.id.headerIv), pair.second)
                }
            } ?: run {
                helper.getTextView(R.id.upload_title).gone()
                load(helper.getImageView(R.id.headerIv), avatarPath)
            }
        }

        /**
         * Sets the title from the row type and shows the row's content on the button.
         */
        private fun doItemTypeOne(helper: BaseViewHolder, item: SetItemData) {
            when (item.itemType) {
                ROOM_NAME_TYPE -> {
                    helper.getTextView(R.id.title).text = resources.getString(R.string.room_name)
                }
                LABEL_TYPE -> {
                    helper.getTextView(R.id.title).text = resources.getString(R.string.room_tag)
                }
                ANNOUNCEMENT_TYPE -> {
                    helper.getTextView(R.id.title).text = resources.getString(R.string.room_announcement)
                }
            }

            helper.getView<MaterialButton>(R.id.room_name).text = item.content
            DebugLog.e("ImageDebug", "Loaded resource: " + resources.getResourceName(R.mipmap.room_info_set_next_arrow))
        }

        /**
         * Only the two permission rows show a result text, and only when it is not blank. The
         * decoration row, which is last in the list, also makes the line view visible.
         */
        private fun doItemTypeTwo(helper: BaseViewHolder, item: SetItemData) {
            when (item.itemType) {
                MICROPHONE_PERMISSION_TYPE -> {
                    helper.getTextView(R.id.title_name).text =
                        resources.getString(R.string.speaking_permissions)

                    if (!item.content.isNullOrBlank()) {
                        helper.getTextView(R.id.permission_result).visible()
                        helper.getTextView(R.id.permission_result).text = item.content
                    } else {
                        helper.getTextView(R.id.permission_result).gone()
                    }
                }

                MUSIC_PERMISSION_TYPE -> {
                    helper.getTextView(R.id.title_name).text =
                        resources.getString(R.string.music_permissions)

                    if (!item.content.isNullOrBlank()) {
                        helper.getTextView(R.id.permission_result).visible()
                        helper.getTextView(R.id.permission_result).text = item.content
                    } else {
                        helper.getTextView(R.id.permission_result).gone()
                    }
                }

                ADMIN_PRIVILEGES_TYPE -> {
                    helper.getTextView(R.id.title_name).text =
                        resources.getString(R.string.admin_permissions)
                    helper.getTextView(R.id.permission_result).gone()
                }

                ROOM_DECORATION_TYPE -> {
                    helper.getTextView(R.id.title_name).text =
                        resources.getString(R.string.room_decoration)
                    helper.getTextView(R.id.permission_result).gone()
                    helper.getView<View>(R.id.line).visible()
                }
            }
        }
    }

    /**
     * Undoes the registration made in initView.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Finds the row whose itemType equals event.fromWhere and applies the first usable field. A
     * non-blank name comes first, then a non-blank announcement, then any tag. It also updates the
     * matching field, redraws that row and returns. A blank name or announcement falls through to
     * the next check.
     */
    @Subscribe
    fun onEvent(event: EventRoomInfoUpdate) {
        adapter?.let {
            val list = it.data
            for ((index, data) in list.withIndex()) {
                val item = data.obj
                if (item is SetItemData) {
                    if (item.itemType == event.fromWhere) {
                        event.roomName?.let { name ->
                            if (name.isBlank()) return@let
                            roomName = name
                            item.content = name
                            it.notifyItemChanged(index)
                            return
                        }

                        event.announcement?.let { announcement ->
                            if (announcement.isBlank()) return@let
                            item.content = announcement
                            announcementContent = announcement
                            it.notifyItemChanged(index)
                            return
                        }

                        event.tagEntity?.let { tag ->
                            item.content = tag.tagName
                            currentTag = tag
                            it.notifyItemChanged(index)
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * These row identities are separate from the adapter view types 0, 1 and 2. The PERMISSION
     * values are the states used by the dialog and in row text.
     */
    companion object {
        const val HEADER_TYPE = 1
        const val ROOM_NAME_TYPE = 2
        const val LABEL_TYPE = 3
        const val ANNOUNCEMENT_TYPE = 4
        const val MICROPHONE_PERMISSION_TYPE = 5
        const val MUSIC_PERMISSION_TYPE = 6
        const val ADMIN_PRIVILEGES_TYPE = 7
        const val ROOM_DECORATION_TYPE = 8

        const val REQ_ON_MIC_KEY = "onMic"
        const val REQ_PLAY_MUSIC_KEY = "playMusic"

        const val PERMISSION_ALL = 1
        const val PERMISSION_MEMBER = 2
        const val PERMISSION_ADMIN = 3
    }

    /**
     * Stores a title and image pair on the header row and redraws it. The pair drives
     * doItemTypeHeader and the back check.
     */
    private fun updateHeader(title: String, url: String) {
        adapter?.data?.let { list ->
            list.forEachIndexed { index, entity ->
                val data = (entity as MultiItemEntity).obj
                if (data is SetItemData) {
                    if (data.itemType == HEADER_TYPE) {
                        data.pair = Pair(title, url)
                        adapter?.notifyItemChanged(index)
                        return
                    }
                }
            }
        }
    }

    /**
     * Uploads the compressed file. On completion, only the part after the last slash is kept as
     * avatarPath; for example, "room/cover/abc.jpg" becomes "abc.jpg". The header then shows the
     * in-review title and save() sends that name.
     */
    private fun uploadImage(path: String) {
        if (null == uploadUtil) {
            uploadUtil = UploadUtil()
        }

        uploadUtil?.upload(
            mContext,
            path,
            object : UploadUtil.UploadCallback {
                override fun onProgress(progress: Int) {}

                override fun onCompleted(bucketName: String, pathName: String) {
                    this@RoomInfoSettingActivity.avatarPath = pathName.substring(pathName.lastIndexOf("/") + 1,
                        pathName.length)
                    updateHeader(
                        resources.getString(R.string.update_image_inreview),
                        path,
                    )
                    save()
                }

                override fun onError() {
                    // A failure after the screen has gone is ignored. Otherwise the header keeps
                    // the local image with a failed title, and nothing is saved.
                    if (this@RoomInfoSettingActivity.isFinishing || isDestroyed) return
                    updateHeader(resources.getString(R.string.upload_failed), path)
                }
            },
            "Image",
        )
    }
}
