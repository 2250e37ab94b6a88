/*
 * Composes and publishes a post made of text plus either up to twelve images or a single video,
 * uploading each media file as soon as it is picked. Camera, album and video pickers return
 * through onActivityResult into compress, which adds grid items in upload state 1 and starts
 * uploadImage for each path. An adapter data observer calls adjustPlaceholderItem on every insert
 * or removal, which keeps the add-tile and the two pick buttons in step with the grid and then
 * re-checks whether publishing is allowed. The publish button goes through checkIsUploading to
 * save, which builds a ReqPublishDynamic from the grid, the saved media metadata, the location
 * fields and the two permission labels, and passes it to the presenter, whose success ends in
 * sendSuccess.
 */
package com.bribemex.kisslive.ui.activity

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import cn.dranovel.other.utils.OtherTools
import cn.dranovel.simple_network_engine.other.DebugLog

import com.alibaba.fastjson.JSON
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventDynamicPublishSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.Code
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.model.PhotoWallEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.req.ReqPublishDynamic
import com.bribemex.kisslive.net.bean.resp.RespDynamicDetail
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.presenter.PresenterDynamicPublish
import com.bribemex.kisslive.presenter.view.ViewDynamicPublish
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.DynamicPublishPhotoAdapter
import com.bribemex.kisslive.ui.widget.dialog.CommonBottomOptionsSelectDialog
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.GlideEngine
import com.bribemex.kisslive.util.KeyboardUtils
import com.bribemex.kisslive.util.LocationHelper
import com.bribemex.kisslive.util.UploadUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.setEnableOrDisableStyle
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.wrapProgressDrawable
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.EasyPhotos

import io.reactivex.Observable

import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import java.io.File
import java.io.IOException

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_dynamic_publish.*

import org.greenrobot.eventbus.EventBus

import top.zibin.luban.Luban

@Layout(R.layout.activity_dynamic_publish)
class DynamicPublishActivity : DaggerBaseActivity(), ViewDynamicPublish {

    /**
     * Cap on real (non-placeholder) grid items; adjustPlaceholderItem enforces it, and the album
     * pickers are asked for maxSize - photoSize more, e.g. 12 - 5 = 7.
     */
    private val maxSize = 12

    @Inject
    @JvmField
    var presenter: PresenterDynamicPublish? = null
    /**
     * Set once in initView to four labels with the cancel label last; both permission dialogs are
     * built from it.
     */
    private var optionsList:List<String>? = null
    private var uploadUtil: UploadUtil? = null
    /**
     * Recounted on every read from the grid data, counting only image items; e.g. three images
     * plus the add-tile gives 3, and a grid holding one video gives 0.
     */
    private val photoSize: Int
        get() {
            var count = 0
            adapter?.data?.forEach {
                if (!it.isPlaceHolder && !it.isVideo) {
                    count++
                }
            }
            return count
        }
    /**
     * Recounted on every read; save uses it with photoSize to decide between a text and a video
     * post.
     */
    private val videoSize: Int
        get() {
            var count = 0
            adapter?.data?.forEach {
                if (it.isVideo) {
                    count++
                }
            }
            return count
        }
    /**
     * Longest accepted video in seconds; onActivityResult rejects anything whose duration divided
     * by 1000 is above it.
     */
    private var videoDuration = 60
    /**
     * Read by save as the cover of a video post; nothing in this class assigns it, so it stays
     * null unless set from outside the class.
     */
    internal var saveVideoCoverPath: String? = null
    /**
     * Whole seconds, obtained by dividing the millisecond duration by 1000 in onActivityResult.
     */
    private var saveVideoDuration = 0L
    /**
     * Width and height of the picked video, written as "WxH" into fileDimensionsArray when a video
     * post is saved.
     */
    private var saveVideSize: Pair<Int, Int>? = null
    /**
     * Output uri handed to the camera on API 33 and above; onActivityResult turns it back into a
     * file path after the photo is taken.
     */
    var tempCameraFile: Uri? = null

    /**
     * Created empty in initView, so null checks here only matter before initView runs.
     */
    internal var adapter: DynamicPublishPhotoAdapter? = null
    /**
     * Local file of a frame taken from the picked video, uploaded with isUploadCover set to true.
     */
    internal var cacheVideoCoverPath: String = ""
    /**
     * Sent as the post location; the delete button resets it to empty.
     */
    var locationText:String = ""
    /**
     * Both coordinates stay null unless assigned elsewhere and are sent to the server as they are.
     */
    internal var saveLongitude: Double? = null
    internal var saveLatitude: Double? = null
    /**
     * One "WxH" entry per image, appended in the order compress adds images, and serialized into
     * fileDimensionsArray for image posts.
     */
    private var saveImageSizeList = ArrayList<String>()

    /**
     * Asks before leaving; the tracking call at the end runs as soon as the dialog is shown,
     * whatever the user then picks.
     */
    override fun onBackPressedSupport() {
        DialogProvider.showCommonDialog(mContext?.getString(R.string.dynamic_publish_abandon_content), mContext?.getString(R.string.give_up),
            mContext?.getString(R.string.continue_editing), object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    val txt = contentEdit?.text?.toString()
                    // Only non-blank text is stored, so backing out with an empty editor keeps any
                    // draft that was cached before.
                    if (!txt.isNullOrBlank()) {
                        CommonInfoProvider.dynamicPublishCache = txt
                    }
                    AppApi.uploadBehavior("发布动态", null, "点击", "返回","放弃编辑")
                    finishActivity()
                }
            }, BackPressCancelCallback()).show(supportFragmentManager, "back", this)
        AppApi.uploadBehavior("发布动态", null, "点击", "返回")
    }

    /**
     * Only adds LocationHelper setup to the base creation path; the views are set up in initView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialized before any location tap can start requestLocation.
        LocationHelper.init(this)
    }

    /**
     * Keeps the add-tile and the pick buttons consistent with the grid. A video disables both
     * buttons and leaves the tiles alone; otherwise images are enabled and video is enabled only
     * when no real item exists. For the real-item count: 0 removes the tile, 1 to 11 appends a
     * tile if missing, 12 removes the tile and disables images. Adding or removing the tile fires
     * the observer again, which reruns this method, and that second pass finds nothing left to
     * change.
     */
    private fun adjustPlaceholderItem() {
        val items = adapter?.data
        if (items != null) {
            var hasVideo = false
            items.forEach {
                if (it.isVideo) {
                    hasVideo = true
                }
            }
            if (hasVideo) {
                choose_img?.setEnableOrDisableStyle(false)
                choose_video?.setEnableOrDisableStyle(false)
            } else {
                choose_img?.setEnableOrDisableStyle(true)
                choose_video?.setEnableOrDisableStyle(false)
                var alreadyHasPlaceHolder = false
                items.forEach {
                    if (it.isPlaceHolder) {
                        alreadyHasPlaceHolder = true
                    }
                }
                val filter = items.filter {
                    !it.isPlaceHolder
                }
                // An empty grid shows no add-tile, which is why compress never finds the tile at
                // index 0.
                if (filter.isEmpty()) {
                    if (alreadyHasPlaceHolder) {
                        adapter?.remove(items.indexOfFirst { it.isPlaceHolder })
                    }
                    choose_video?.setEnableOrDisableStyle(true)
                } else if (filter.size < maxSize) {
                    if (!alreadyHasPlaceHolder) {
                        adapter?.addData(PhotoWallEntity().also { it.isPlaceHolder = true })
                    }
                } else if (filter.size == maxSize) {
                    if (alreadyHasPlaceHolder) {
                        adapter?.remove(items.indexOfFirst { it.isPlaceHolder })
                    }
                    choose_img?.setEnableOrDisableStyle(false)
                } else {
                    if (alreadyHasPlaceHolder) {
                        adapter?.remove(items.indexOfFirst { it.isPlaceHolder })
                    }
                }
            }
        }
        // Runs on every branch, including a null adapter, so the publish button follows each grid
        // change.
        checkCanPublish()
    }

    /**
     * Text wins: any non-blank text enables publishing; with blank text a single finished upload
     * of any item is enough.
     */
    internal fun checkCanPublish() {
        if (!contentEdit?.text.isNullOrBlank()) {
            publishTv?.isEnabled = true
        } else {
            publishTv?.let {
                // upload state 3: uploaded successfully
                val isVideoUploaded = adapter?.data?.any { it.uploadingState == 3 }
                it.isEnabled = isVideoUploaded == true
            }
        }
    }

    /**
     * Publish entry point. Items still uploading cause a confirmation dialog that says whether a
     * video is among them; only confirming publishes, and cancelling leaves the screen as it is.
     */
    private fun checkIsUploading() {
        if (adapter == null) {
            save()
            return
        }
        // upload state 1: still uploading
        val uploadingItems = adapter!!.data.filter {
            it.uploadingState == 1
        }
        if (uploadingItems.isNotEmpty()) {
            showResourceIsUploadDialog(uploadingItems.any { it.isVideo }, supportFragmentManager,
                object : BaseActivity.UploadingDialogCallback {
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
     * Turns picked paths into grid items and starts their uploads. With isGoAlbum the path is a
     * video: the grid is emptied, the one video item is added and uploaded without compression.
     * Otherwise images are compressed off the main thread and added on it, then uploaded.
     */
    private fun compress(images: ArrayList<String>?, isGoAlbum: Boolean = false) {
        // Both a null and an empty selection end here, so an empty album result surfaces as the
        // picker error.
        if (null == images || images.isEmpty()) {
            toastNow(R.string.picker_image_error)
            return
        }
        if (isGoAlbum) {
            photoRecycler?.setPadding(ScreenUtil.dip2px(12f), 0, ScreenUtil.dip2px(12f), 0)
            images.forEach { path ->
                val item = PhotoWallEntity().also {
                    it.localPath = path
                    it.uploadingState = 1
                    it.isVideo = true
                }
                adapter?.data?.clear()
                adapter?.addData(item)
                uploadImage(path, false)
            }
        } else {
            // Luban skips files under 200 KB and the predicate keeps empty and .gif paths out of
            // compression; when compression throws IOException or returns nothing, the original
            // paths go on unchanged.
            Observable.just(images).map {
                try {
                    val results: MutableList<File>? = Luban.with(this).ignoreBy(200)
                        .setTargetDir(FileUtil.getImageCachePath())
                        .filter { !(TextUtils.isEmpty(it) || it.toLowerCase().endsWith(".gif")) }
                        .setFocusAlpha(true).load(it).get()
                    if (null != results && results.size > 0) {
                        val compressImages: MutableList<String> = ArrayList()
                        for (result in results) {
                            compressImages.add(result.absolutePath)
                        }
                        return@map compressImages
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return@map it
            }
                .compose(RxSchedulersHelper.threadOnIOMain())
                .`as`(
                    AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(
                            lifecycle
                        )
                    )
                )
                .subscribe { list ->
                    photoRecycler?.setPadding(0, 0, 0, 0)
                    list.forEach { path ->
                        val options = BitmapFactory.Options()
                        // Only the bounds are decoded, giving width and height without loading the
                        // pixels.
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(path, options)

                        // 获取图片的宽度和高度
                        val imageWidth = options.outWidth
                        val imageHeight = options.outHeight
                        saveImageSizeList.add("${imageWidth}x${imageHeight}")
                        // The size entry is recorded before this check, so it is added even when
                        // no item is created.
                        adapter?.data ?: return@forEach
                        val item = PhotoWallEntity().also {
                            it.localPath = path
                            it.uploadingState = 1
                        }
                        val posWithPlaceholder = adapter!!.data.indexOfFirst { it.isPlaceHolder }
                        // New images go in front of the add-tile to keep it last, e.g. [img, img,
                        // tile] inserts at 2; with no tile the index is -1 and the image is
                        // appended.
                        if (posWithPlaceholder > 0) {
                            adapter?.addData(posWithPlaceholder, item)
                        } else {
                            adapter?.addData(item)
                        }
                    }
                    // Uploads start only after every item has been added, so each upload has its
                    // grid item to report to.
                    list.forEach { path ->
                        uploadImage(path, false)
                    }
                }
        }
    }

    /**
     * Tapping the add-tile opens the picker, a video opens the player, and an image opens the
     * photo viewer at that position from a coroutine on the IO dispatcher.
     */
    private fun showPhotoOrVideo(pos: Int) {
        val item = adapter?.data?.get(pos)
        if (item != null) {
            if (item.isPlaceHolder) {
                showSelectImage()
            } else if (item.isVideo) {
                VideoPlayNewActivity.intent(this, item.localPath, false, false, UserAccountProvider.instance().identityId)
            } else {
                CoroutinesUtil.launchIO(lifecycleScope) { loadAndShowPhotos(this@DynamicPublishActivity, pos) }
            }
        }
    }

    /**
     * Builds the request from the grid and the saved fields, and blocks an empty post. The post
     * type comes from the counts: no images and no video gives TEXT, no images with a video gives
     * VIDEO with cover, duration and "WxH" size, and any image gives IMAGE with the size list when
     * it is not empty.
     */
    private fun save() {
        var content = contentEdit?.text?.toString() ?: ""
        // upload states 0 and 3: not uploading and uploaded
        val imgList = ArrayList<String>(adapter?.data?.takeIf { it.isNotEmpty() }?.filter { th ->
            (th.uploadingState == 3 || th.uploadingState == 0)
            && !th.isPlaceHolder
        }?.map { photoWall ->
            photoWall.imgPath
        }?: emptyList())
        // Blank text with no usable media stops here with a toast and a tracking call; nothing is
        // sent.
        if (content.isBlank() && imgList.isEmpty()) {
            toastNow(R.string.dynamic_publish_empty_intercept)
            AppApi.uploadBehavior("发布动态", null, "点击", "发布","提示编辑")
            return
        }
        val dynamic = ReqPublishDynamic()
        dynamic.options.type = when {
            photoSize == 0 -> {
                if (videoSize == 0) {
                    Constants.DynamicType.TEXT.value.toString()
                } else {
                    dynamic.options.videoCover = saveVideoCoverPath
                    dynamic.options.videoDuration = saveVideoDuration
                    dynamic.options.fileDimensionsArray = JSON.toJSONString(arrayListOf("${saveVideSize?.first}x${saveVideSize?.second}"))
                    Constants.DynamicType.VIDEO.value.toString()
                }
            }
            else -> {
                if (saveImageSizeList.isNotEmpty()) {
                    dynamic.options.fileDimensionsArray = JSON.toJSONString(saveImageSizeList)
                }
                Constants.DynamicType.IMAGE.value.toString()
            }
        }
        dynamic.options.textContent = content
        dynamic.options.imgContent = JSON.toJSONString(imgList)

        dynamic.options.longitude = saveLongitude
        dynamic.options.latitude = saveLatitude

        // The label shown on the view is compared with three strings: 0, 1 or 2, and a label
        // matching none of them is sent as 0.
        dynamic.options.visibility = when (who_can_see?.text) {
            this.getString(R.string.tab_home_whole) -> 0
            this.getString(R.string.domino_play_friend) -> 1
            this.getString(R.string.dynamic_permission_only_me) -> 2
            else -> 0
        }

        // Same mapping as visibility, read from the comment-permission label.
        dynamic.options.commentPermission = when (who_can_comment?.text) {
            this.getString(R.string.tab_home_whole) -> 0
            this.getString(R.string.domino_play_friend) -> 1
            this.getString(R.string.dynamic_permission_only_me) -> 2
            else -> 0
        }
        dynamic.options.longitude = saveLongitude
        dynamic.options.latitude = saveLatitude
        dynamic.options.location = locationText
        // The reply comes back through showLoading, hideLoading and sendSuccess of the view
        // interface.
        presenter?.send(dynamic)
        AppApi.uploadBehavior("发布动态", null, "点击", "发布")
        track("news_release")
    }

    /**
     * Wires every control once, from initView.
     */
    private fun setViewClick() {

        backIv?.setOnClickListener {
            onBackPressedSupport()
        }

        location?.setOnClickListener {
            // The icon shows progress until requestLocation replaces it.
            location?.icon = wrapProgressDrawable(this, location)
            CoroutinesUtil.launchIO(lifecycleScope) { requestLocation(this@DynamicPublishActivity) }
        }

        // Resets the location chip to its hint text, default icon and grey colours, hides itself
        // and empties locationText.
        del_location?.setOnClickListener {
            location?.text = this.getString(R.string.dynamic_where_are_you)
            location?.icon = ContextCompat.getDrawable(this, R.mipmap.location_icon)
            location?.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#EFF2F6"))
            location?.setTextColor(ColorStateList.valueOf(Color.parseColor("#ff7d7d7d")))
            del_location?.gone()
            locationText = ""
        }

        // Lists every option, styles the cancel entry grey as a cancel row and marks the one equal
        // to the current label as selected; WhoCanSeeSelectCallback receives the choice.
        who_can_see?.setOnClickListener {
            val items = arrayListOf<MultiItemEntity>()
            optionsList?.forEach {
                if (it == this.getString(R.string.cancel_easy_photos)) {
                    items.add(MultiItemEntity(CommonBottomOptionsSelectDialog.TEXT_TYPE, CommonBottomOptionsSelectDialog.CommonItemData(it, "#E9EAF0", isCancel = true)))
                } else {
                    val isSelected = who_can_see?.text == it
                    items.add(MultiItemEntity(CommonBottomOptionsSelectDialog.TEXT_TYPE, CommonBottomOptionsSelectDialog.CommonItemData(it, selected = isSelected)))
                }
            }
            CommonBottomOptionsSelectDialog.Builder()
                .setOptions(items)
                .setOnSelectListener(WhoCanSeeSelectCallback(this)).build()
                .show(supportFragmentManager,"see")
        }

        // Same list as the visibility dialog, marked against the comment label and answered by
        // WhoCanCommentSelectCallback.
        who_can_comment?.setOnClickListener {
            val items = arrayListOf<MultiItemEntity>()
            optionsList?.forEach {
                if (it == this.getString(R.string.cancel_easy_photos)) {
                    items.add(MultiItemEntity(CommonBottomOptionsSelectDialog.TEXT_TYPE, CommonBottomOptionsSelectDialog.CommonItemData(it, "#E9EAF0", isCancel = true)))
                } else {
                    val isSelected = who_can_comment?.text == it
                    items.add(MultiItemEntity(CommonBottomOptionsSelectDialog.TEXT_TYPE, CommonBottomOptionsSelectDialog.CommonItemData(it, selected = isSelected)))
                }
            }
            CommonBottomOptionsSelectDialog.Builder()
                .setOptions(items)
                .setOnSelectListener(WhoCanCommentSelectCallback(this)).build()
                .show(supportFragmentManager,"common")
        }

        // Goes through the upload check rather than straight to save.
        publishTv?.setOnClickListener {
            checkIsUploading()
        }

        // Tapping outside the editor hides the keyboard.
        root?.setOnClickListener {
            KeyboardUtils.hideKeyboard(contentEdit)
        }

        contentEdit?.setOnClickListener {
            AppApi.uploadBehavior("发布动态", null, "点击", "编辑动态内容")
            track("news_edit_click")
        }

        choose_img?.setOnClickListener {
            showSelectImage()
        }

        choose_video?.setOnClickListener {
            selectVideo()
        }

        // Only afterTextChanged matters: each edit re-runs checkCanPublish so the button follows
        // the text.
        contentEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                checkCanPublish()
            }
        })
    }

    /**
     * Offers camera or gallery. On API 33 and above it first requests camera and media-read
     * permission at runtime and uses the system camera or album; below 33 it uses EasyPhotos with
     * the app file provider. Each route returns through onActivityResult with its request code.
     */
    @SuppressLint("AutoDispose")
    private fun showSelectImage() {
        DialogProvider.createFilterDialog(object :CommonFilterDialog.OnSelectListener{
            override fun onSelect(what: String) {
                if (what == getString(R.string.camera)) {
                    if (Build.VERSION.SDK_INT >= 33) {
                        getPermissions().request(
                            CAMERA,
                            READ_MEDIA_IMAGES,
                            READ_MEDIA_VIDEO
                        ).compose(RxSchedulersHelper.threadOnIOMain<Boolean>())
                            .subscribe {
                                if (it) {
                                    val takePictureIntent =
                                        Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                    // The uri is kept in the field because the camera returns no
                                    // path; onActivityResult reads it back.
                                    tempCameraFile = FileUtil.createImageUri(this@DynamicPublishActivity);
                                    takePictureIntent.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        tempCameraFile
                                    )
                                    // The read and write grants let the camera app write into the
                                    // uri owned by this app.
                                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                    startActivityForResult(
                                        takePictureIntent,
                                        Code.REQUEST_TAKE_PHOTO
                                    )
                                } else {
                                    toast(R.string.photo_permission)
                                }
                            }
                    } else {
                        EasyPhotos.createCamera(this@DynamicPublishActivity, true)
                            .setFileProviderAuthority("com.bribemex.kisslive.provider") //参数二:清单文件中的provider authorities
                            .start(Code.REQUEST_TAKE_PHOTO)
                    }
                } else if (what == getString(R.string.gallery)) {
                    if (Build.VERSION.SDK_INT >= 33) {
                        getPermissions().request(
                            CAMERA,
                            READ_MEDIA_IMAGES,
                            READ_MEDIA_VIDEO
                        ).compose(RxSchedulersHelper.threadOnIOMain<Boolean>())
                            .subscribe {
                                if (it) {
                                    // The system album allows several picks; the count is limited
                                    // later in onActivityResult with maxSize - photoSize.
                                    OtherTools.openSystemAlbum(this@DynamicPublishActivity,Code.REQUEST_SELECT_IMAGE,true,true)
                                } else {
                                    toast(R.string.photo_permission)
                                }
                            }
                    } else {
                        EasyPhotos.createAlbum(this@DynamicPublishActivity,true,false,GlideEngine.getInstance())
                            .setFileProviderAuthority("com.bribemex.kisslive.provider")
                            .setCount(maxSize - photoSize)
                            .setGif(true)
                            .setPuzzleMenu(false)
                            .setCleanMenu(false)
                            .start(Code.REQUEST_SELECT_IMAGE)
                    }
                }
            }

        },getString(R.string.camera),getString(R.string.gallery))
            .show(supportFragmentManager,"PhotoDialog",this)
        AppApi.uploadBehavior("发布动态", null, "点击", "添加图片")
    }

    /**
     * One UploadUtil is created lazily and reused for every upload; the callback is told whether
     * this is the video cover and which path it carries so the result can be matched.
     */
    private fun uploadImage(imagePath: String, isUploadCover: Boolean) {
        if (uploadUtil == null) {
            uploadUtil = UploadUtil()
        }
        uploadUtil?.upload(mContext, imagePath, UploadImageCallback(isUploadCover,this,imagePath), "Image")
    }

    /**
     * Publishing starts disabled and the grid starts empty with no add-tile, because
     * adjustPlaceholderItem only runs on inserts and removals.
     */
    override fun initView() {
        setupSystemBar()
        systemBar?.initHeight()
        publishTv?.isEnabled = false
        setViewClick()
        optionsList = listOf(this.getString(R.string.everyone),this.getString(R.string.dynamic_permission_friend),this.getString(R.string.dynamic_permission_only_me),this.getString(R.string.cancel_easy_photos))
        // Three columns, vertical.
        photoRecycler.setLayoutManager(GridLayoutManager(mContext, 3, OrientationHelper.VERTICAL, false))
        adapter = DynamicPublishPhotoAdapter(ArrayList())
        adapter!!.setOnItemClickListener { _, _, pos ->
            showPhotoOrVideo(pos)
        }
        adapter!!.listener = object : DynamicPublishPhotoAdapter.DeleteListener {
            // The size entry is removed at the same position as the grid item, and only for images
            // whose position is inside the list; removing the item then triggers
            // adjustPlaceholderItem through the observer.
            override fun onDelete(pos: Int) {
                // The size list follows image order, so the matching entry goes with the image.
                val deleted = adapter?.data?.getOrNull(pos)
                if (deleted != null && !deleted.isVideo && !deleted.isPlaceHolder && pos < saveImageSizeList.size) {
                    saveImageSizeList.removeAt(pos)
                }
                adapter?.remove(pos)
            }

            override fun playVideo(position: Int) {
                val item = adapter?.data?.get(position)
                if (item != null) {
                    val localPath = item.localPath
                    if (localPath != null) {
                        VideoPlayNewActivity.intent(this@DynamicPublishActivity, localPath, false, false, UserAccountProvider.instance().identityId)
                    }
                }
            }
        }
        photoRecycler.adapter = adapter
        // Inserts and removals reshape the add-tile and buttons; a full data change is ignored.
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {

            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                adjustPlaceholderItem()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                adjustPlaceholderItem()
            }
        })

        ViewUtil.setNoFlash(photoRecycler)
    }

    /**
     * Only successful results are handled, and the whole dispatch is wrapped so any exception is
     * printed instead of ending the screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return

        try {
            when (requestCode) {
                Code.REQUEST_TAKE_PHOTO -> {
                    val selectPhotos: ArrayList<String> = ArrayList()
                    // On API 33 and above the photo is read from the saved camera uri; below, the
                    // first entry of the EasyPhotos result list is used.
                    if (Build.VERSION.SDK_INT >= 33) {
                        tempCameraFile?.let {
                            val temp = ImageUtil.uriToFile(this, it)
                            selectPhotos.add(temp.path)
                        }
                    } else {
                        val selectedPhotos: java.util.ArrayList<Photo>? = data?.getParcelableArrayListExtra("keyOfEasyPhotosResult")
                        if (selectedPhotos?.isNotEmpty() == true) {
                            selectPhotos.add(selectedPhotos[0].path)
                        }
                    }
                    if (selectPhotos.isNotEmpty()) {
                        compress(selectPhotos)
                    }
                }

                Code.REQUEST_SELECT_IMAGE -> {
                    val selectPhotos: ArrayList<String> = ArrayList()
                    if (Build.VERSION.SDK_INT >= 33) {
                        data?.let {
                            // Selection is limited to the remaining slots, and compress runs only
                            // from the callback and only for a non-empty result.
                            OtherTools.parseUserSelectedPhotoFromSystemAlbum(it, maxSize - photoSize, object : OtherTools.PhotoSelectedCallback {
                                override fun onSelectedPhotoSuccess(uriList: MutableList<Uri>?) {
                                    if (uriList?.isNotEmpty() == true){
                                        for (uri in uriList) {
                                            val temp = ImageUtil.uriToFile(this@DynamicPublishActivity, uri)
                                            selectPhotos.add(temp.path)
                                        }
                                        compress(selectPhotos)
                                    }
                                }
                            })
                        }
                    } else {
                        val selectedPhotos: ArrayList<Photo>? = data?.getParcelableArrayListExtra("keyOfEasyPhotosResult")
                        if (!CollectionUtil.isEmpty(selectedPhotos) && null != selectedPhotos) {
                            for (photo in selectedPhotos) {
                                selectPhotos.add(photo.path)
                            }
                        }

                        // Called even when nothing was parsed, in which case compress shows the
                        // picker error.
                        compress(selectPhotos)
                    }
                }

                Code.REQUEST_SELECT_VIDEO -> {
                    if (Build.VERSION.SDK_INT < 33) {
                        val selectedPhotos: ArrayList<Photo>? = data!!.getParcelableArrayListExtra("keyOfEasyPhotosResult")
                        if (!CollectionUtil.isEmpty(selectedPhotos)) {
                            val selected = selectedPhotos!![0]
                            // Duration is in milliseconds, e.g. 75000 / 1000 = 75 > 60, so the
                            // video is rejected with the limit formatted into the tip.
                            if (selected.duration/1000 > videoDuration) {
                                var s = resources.getString(R.string.web_upload_video_duration_tip)
                                s = String.format(s, videoDuration)
                                toastNow(s)
                                return
                            }
                            // Metadata is saved and the cover upload started before the video
                            // itself goes to compress, which replaces the grid with the video
                            // item.
                            saveVideoDuration = getVideoDuration(this, selected.uri) / 1000
                            saveVideSize = getVideoSize(this,selected.uri)
                            cacheVideoCoverPath = cacheVideCover(this, selected.uri)
                            uploadImage(cacheVideoCoverPath, true)
                            compress(arrayListOf(selected.path), true)
                        }
                    } else {
                        if (data == null) {
                            return
                        }
                        try {
                            // Duration, size and cover are read only when the result carries a
                            // uri; the file conversion below is still attempted either way.
                            if (data.data != null) {
                                val uri = data.data
                                val l = getVideoDuration(this,uri) / 1000
                                if (l > videoDuration) {
                                    var s = resources.getString(R.string.web_upload_video_duration_tip)
                                    s = String.format(s, videoDuration)
                                    toastNow(s)
                                    return
                                }
                                saveVideoDuration = l
                                saveVideSize = getVideoSize(this, data.data)
                                cacheVideoCoverPath = cacheVideCover(this,data.data)
                                uploadImage(cacheVideoCoverPath,true)
                                DebugLog.e("上传封面图","cachePath = ${cacheVideoCoverPath}")
                            }
                            if (ImageUtil.uriToFile(this, data.data) != null) {
                                val temp = ImageUtil.uriToFile(this, data.data)
                                compress(arrayListOf(temp.path), true)
                            } else {
                                // a missing or unreadable uri shows the picker error too
                                toastNow(R.string.picker_image_error)
                            }
                        } catch (e: Exception) {
                            // failures while reading the picked video show the picker error
                            e.printStackTrace()
                            toastNow(R.string.picker_image_error)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Receives the hint the presenter loads from initData.
     */
    override fun bindHint(hint: String?) {
        contentEdit?.hint = hint
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    /**
     * Closes the screen, drops the cached draft and posts the created post on the EventBus for
     * other screens, then records the tracking event.
     */
    override fun sendSuccess(detail: RespDynamicDetail?) {
        toastNow(R.string.dynamic_publish_success)
        finishActivity()
        CommonInfoProvider.dynamicPublishCache = null
        EventBus.getDefault().post(EventDynamicPublishSuccess().also {
            it.dynamicEntity = detail
        })
        AppApi.uploadBehavior("发布动态", null, "点击", "发布","成功")
    }

    /**
     * Only the editor hint is loaded here; everything else is built in initView.
     */
    override fun initData() {
        presenter?.loadHint()
    }

    /**
     * On API 33 and above, after the same permission request as the image picker, the system
     * picker is opened with a video type; below 33 EasyPhotos shows one video of at most 60
     * seconds. Both return under REQUEST_SELECT_VIDEO.
     */
    @SuppressLint("AutoDispose")
    fun selectVideo() {
        if (Build.VERSION.SDK_INT >= 33) {
            getPermissions().request(
                CAMERA,
                READ_MEDIA_IMAGES,
                READ_MEDIA_VIDEO
            ).compose(RxSchedulersHelper.threadOnIOMain<Boolean>())
                .subscribe {
                    if (it) {
                        val intent = Intent("android.provider.action.PICK_IMAGES")
                        intent.setType("video/*")
                        startActivityForResult(intent, Code.REQUEST_SELECT_VIDEO)
                    } else {
                        toast(R.string.photo_permission)
                    }
                }
        } else {
            EasyPhotos.createAlbum(this,true,false,GlideEngine.getInstance())
                .setFileProviderAuthority("com.bribemex.kisslive.provider")
                .setCount(1).filter("video")
                .setVideoMaxSecond(60)//查询多少秒以内的视频
                .setPuzzleMenu(false)
                .setCleanMenu(false)
                .start(Code.REQUEST_SELECT_VIDEO)
        }
    }
}
