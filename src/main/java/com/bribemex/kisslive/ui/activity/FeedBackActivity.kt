/*
 * Collects a feedback submission: a reason chosen from a server-provided list, a description of up
 * to 500 characters, and up to nine photos or videos. Media picked in onActivityResult go to
 * compress, which shrinks the photos, inserts each item into the adapter in front of the trailing
 * "add" placeholder, and then uploads it. The upload callbacks mark each entry as uploaded or
 * failed. After every change to the reason, the text or the media, checkCommit runs again; it
 * enables the submit button only when the reason and description are non-blank and every adapter
 * entry has uploadingState 0. Separately, getServiceList shows or hides the customer-service entry
 * depending on the server reply.
 */
package com.bribemex.kisslive.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.other.utils.OtherTools
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.Code
import com.bribemex.kisslive.model.PhotoWallEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespFeedBackReason
import com.bribemex.kisslive.net.bean.resp.RespServiceInfo
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.FeedBackImageAdapter
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.PickServiceDialog
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.WarmUpChooseLanguagePop
import com.bribemex.kisslive.ui.widget.pop.WarmUpChooseRoomIdPop
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.GlideEngine
import com.bribemex.kisslive.util.UploadUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.lifecycle
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.EasyPhotos
import top.zibin.luban.Luban
import io.reactivex.Observable
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.runBlocking

@Layout(R.layout.activity_feed_back)
class FeedBackActivity : BaseActivity() {

    /**
     * Set from the picked entity's language, which setReasonPop makes equal to its title.
     */
    private var requestReason: String = ""
    /**
     * Caps the description through a LengthFilter and is the denominator of the "n/500" counter.
     */
    private val describeMaxLength = 500
    /**
     * Limit on media items; the pickers ask for maxSize minus the current real items, and
     * tryAdjustPhotoAddHolder uses it to decide whether the placeholder tile stays.
     */
    private val maxSize = 9

    /**
     * Built once on the first tap of the reason row and reused afterwards; cleared in onDestroy.
     */
    private var chooseRoomIdPop: WarmUpChooseRoomIdPop? = null
    /**
     * Non-null only while the picker dialog exists; its dismiss listener sets it back to null.
     */
    private var pickServiceDialog: PickServiceDialog? = null

    private var adapter: FeedBackImageAdapter? = null
    private var uploadUtil: UploadUtil? = null
    /**
     * Output Uri handed to the camera app on Android 13 and later; it must still hold that Uri
     * when the REQUEST_TAKE_PHOTO result arrives, because onActivityResult reads the picture from
     * it.
     */
    var tempCameraFile: Uri? = null

    /**
     * Shows the customer-service entry only when the reply names either a single service id or a
     * list of services, and chooses what a tap does based on which one is present.
     */
    private fun getServiceList() {
        AppApi.getServiceInfo()
            .lifecycle(this)
            .subscribe(object : DefaultSubscriber<RespServiceInfo>() {

                override fun onSuccess(info: RespServiceInfo?) {
                    // No id and no list is handled like a network failure, so the entry is hidden;
                    // for example, serviceId "" with an empty serviceList hides it, while
                    // serviceId "" with two listed services leads to the picker branch.
                    if (info?.serviceId.isNullOrBlank() && info?.serviceList.isNullOrEmpty()) {
                        onNetError(null)
                        return
                    }

                    findViewById<ImageView>(R.id.feedBackServiceIv)?.visible()
                    findViewById<View>(R.id.feedBackServiceClick)?.visible()

                    if (info?.serviceId.isNullOrBlank()) {
                        findViewById<View>(R.id.feedBackServiceClick)
                            ?.setOnClickListener {

                                behavior("我的页面", true, "意见反馈", "客服入口")

                                // The picker reads its options from NativeDataHolder under
                                // PickServiceDialog.data, so the map must be saved before the
                                // dialog is built; a null list is saved as an empty map.
                                NativeDataHolder.saveData(
                                    PickServiceDialog.data,
                                    info?.serviceList ?: LinkedHashMap<String, String>()
                                )

                                pickServiceDialog = PickServiceDialog {
                                    Navigator.navToP2PMessage(this@FeedBackActivity, it)
                                }.apply {
                                    // Clearing the field on dismiss means onDestroy only tries to
                                    // close a dialog that is still open.
                                    setOnDismissListener { pickServiceDialog = null }
                                    show(supportFragmentManager, "PickServiceDialog", this@FeedBackActivity)
                                }
                            }
                    } else {
                        findViewById<View>(R.id.feedBackServiceClick)
                            ?.setOnClickListener {

                                behavior("我的页面", true, "意见反馈", "客服入口")
                                // A single service id skips the picker and opens the chat with
                                // that id directly.
                                Navigator.navToP2PMessage(this@FeedBackActivity, info?.serviceId ?: "")
                            }
                    }
                }

                // Any API failure hides both the icon and the tappable area.
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    findViewById<ImageView>(R.id.feedBackServiceIv)?.gone()
                    findViewById<View>(R.id.feedBackServiceClick)?.gone()
                }

                override fun onNetError(msg: String?) {
                    findViewById<ImageView>(R.id.feedBackServiceIv)?.gone()
                    findViewById<View>(R.id.feedBackServiceClick)?.gone()
                }
            })
    }

    /**
     * Sets up a three-column grid over an adapter that starts empty; the final
     * tryAdjustPhotoAddHolder call inserts the placeholder, so the grid first shows a single "add"
     * tile.
     */
    private fun setChooseImage() {

        findViewById<RecyclerView>(R.id.feedBackImagesRv)?.layoutManager =
            GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false)

        adapter = FeedBackImageAdapter(arrayListOf()).apply {

            setOnItemClickListener { _, _, position ->

                this@FeedBackActivity.adapter?.data?.get(position)?.apply {

                    // The placeholder tile opens the source picker; a photo opens the image
                    // viewer, and any other entry is treated as a video.
                    if (isPlaceHolder) {
                        trySelectImage()
                        return@apply
                    }

                    if (isPhoto) {
                        try {
                            // Errors from the viewer are caught and printed, so a failed preview
                            // leaves the screen running.
                            com.draggable.library.extension.ImageViewerHelper.showSimpleImage(
                                this@FeedBackActivity,
                                "",
                                localPath, localPath,
                                findViewById<RecyclerView>(R.id.feedBackImagesRv)?.getChildAt(position),
                                false
                            )

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // The video player reads its path from MMKV under
                        // PlayVideoActivity.videoPathTag, so the path has to be stored before
                        // navigating.
                        MMKVUtil.getInstance().encodePrimitive(PlayVideoActivity.videoPathTag, localPath)
                        Navigator.nav2PlayVideo(this@FeedBackActivity)
                    }
                }
            }

            // Deleting may bring the count below maxSize, so the placeholder is restored; the
            // commit check runs again because a pending or failed entry may have been the one
            // removed.
            listener = object : FeedBackImageAdapter.DeleteListener {
                override fun onDelete(position: Int) {
                    adapter?.remove(position)
                    tryAdjustPhotoAddHolder()
                    checkCommit()
                }
            }
        }

        findViewById<RecyclerView>(R.id.feedBackImagesRv)?.adapter = adapter

        tryAdjustPhotoAddHolder()
    }

    /**
     * Wraps each reason string as an entity whose title and language are both that string, and
     * binds the reason row's click to the popup.
     */
    fun setReasonPop(reasonList: MutableList<String>) {
        val reasonLanguage = mutableListOf<WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity>()
        reasonList.forEach {
            reasonLanguage.add(WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity().apply {
                title = it
                language = it
            })
        }

        findViewById<FrameLayout>(R.id.feedBackReasonLayout)?.setOnClickListener {
            showChooseReasonPop(reasonLanguage)
        }
    }

    private fun showChooseReasonPop(reasonLanguage: MutableList<WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity>) {

        // The popup is built only on the first tap, after the list is saved to NativeDataHolder
        // under WarmUpChooseRoomIdPop.intentValue, so later taps reuse the popup built from that
        // first list.
        if (chooseRoomIdPop == null) {
            NativeDataHolder.saveData(WarmUpChooseRoomIdPop.intentValue, reasonLanguage)
            chooseRoomIdPop = WarmUpChooseRoomIdPop(this@FeedBackActivity)
            chooseRoomIdPop?.listener = object : WarmUpChooseLanguagePop.OnItemSelectedListener {
                override fun onItemSelected(entity: WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity?) {
                    // The title written into the reason TextView is what checkCommit checks and
                    // what the submit click sends as the feedback type.
                    findViewById<AppCompatTextView>(R.id.feedBackReasonTV)?.text = entity?.title ?: ""
                    requestReason = entity?.language ?: ""
                    checkCommit()
                }
            }
        }

        // Combines the TO_LEFT and TO_BOTTOM flags with a bitwise or; the popup is anchored to the
        // reason arrow icon with zero offsets.
        val gravity = CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.TO_LEFT or CommonPopupWindow.LayoutGravity.TO_BOTTOM)

        findViewById<AppCompatImageView>(R.id.feedBackReasonIV)?.let {
            chooseRoomIdPop?.showBashOfAnchor(
                it,
                gravity,
                0,
                0,
            )
        }
    }

    /**
     * Every outcome dismisses the loading dialog; when the list is null or empty, no click
     * listener is bound to the reason row.
     */
    fun getFeedBackReasonList() {
        showLoadingDialog()

        AppApi.getFeedBackReasonList()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespFeedBackReason>() {

                override fun onSuccess(reason: RespFeedBackReason?) {
                    dismissLoadingDialog()
                    reason?.activityList?.let {
                        if (it.isNotEmpty()) {
                            setReasonPop(it)
                        }
                    }
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    dismissLoadingDialog()
                }

                override fun onNetError(msg: String?) {
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * On success with a non-null body, it shows the success toast and closes the screen; API or
     * network errors only dismiss the loading dialog, so the form stays filled in for another
     * attempt.
     */
    fun commitFeedBack(type: String, desc: String, material: String) {
        showLoadingDialog()

        AppApi.commitFeedBack(type, desc, material)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<BaseResponseEntity>() {

                override fun onSuccess(entity: BaseResponseEntity?) {
                    dismissLoadingDialog()
                    entity?.let {
                        toast(R.string.title_help_feed_back_success)
                        finishActivity()
                    }
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    dismissLoadingDialog()
                }

                override fun onNetError(msg: String?) {
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * Counts photos and videos alike, skipping placeholders; for example [photo, video,
     * placeholder] gives 2.
     */
    private fun getPhotoSize(): Int {

        var realPhotoSize = 0

        adapter?.data?.forEach {

            if (!it.isPlaceHolder) {
                realPhotoSize++
            }

        }

        return realPhotoSize
    }

    /**
     * Keeps at most one placeholder, always in last position. Traces: size 0 adds it at index 0;
     * [photo, photo] (size 2) adds it at index 2; 8 items plus the placeholder (size 9) stays
     * unchanged; 9 items plus the placeholder (size 10) removes it.
     */
    private fun tryAdjustPhotoAddHolder() {

        adapter?.data?.let { t ->

            val placeHolderIndex = t.size - 1

            // The size == 0 test short-circuits before t[placeholderIndex], which would otherwise
            // read index -1.
            if (t.size < maxSize && (t.size == 0 || !t[placeHolderIndex].isPlaceHolder)) {
                t.add(placeHolderIndex + 1, PhotoWallEntity(true))

            } else if (t.size > maxSize && t[placeHolderIndex].isPlaceHolder) {
                t.removeAt(placeHolderIndex)
            }
        }

        // Redraws the whole grid because neither the insertion nor the removal reports its
        // position.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Offers camera, gallery and video, matching the choice by comparing it with the same string
     * resources. On Android 13 (TIRAMISU) and later, it requests runtime permissions and uses
     * system intents; on older versions it uses EasyPhotos with the app's file provider. Every
     * path returns through onActivityResult.
     */
    @SuppressLint("AutoDispose")
    private fun trySelectImage() {

        DialogProvider.createFilterDialog(object : CommonFilterDialog.OnSelectListener {
            override fun onSelect(what: String) {

                when (what) {

                    getString(R.string.camera) -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                            // The camera needs camera and media-read permission; a denial only
                            // shows the permission toast.
                            permissions
                                .request(
                                    "android.permission.CAMERA",
                                    "android.permission.READ_MEDIA_IMAGES",
                                    "android.permission.READ_MEDIA_VIDEO"
                                )
                                .compose(RxSchedulersHelper.threadOnIOMain())
                                .subscribe {
                                    if (it) {
                                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                        // The camera app writes the picture to this Uri, which is
                                        // kept in tempCameraFile for onActivityResult; the grant
                                        // flags let the camera app write to it.
                                        tempCameraFile = FileUtil.createImageUri(this@FeedBackActivity)
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempCameraFile)
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                        startActivityForResult(intent, Code.REQUEST_TAKE_PHOTO)

                                    } else {
                                        toast(R.string.photo_permission)
                                    }
                                }

                        } else {

                            // EasyPhotos returns the captured Photo list in the result extra that
                            // onActivityResult reads.
                            EasyPhotos.createCamera(this@FeedBackActivity, true)
                                .setFileProviderAuthority("com.bribemex.kisslive.provider")
                                .start(Code.REQUEST_TAKE_PHOTO)
                        }
                    }

                    getString(R.string.gallery) -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                            permissions
                                .request(
                                    "android.permission.READ_MEDIA_IMAGES"
                                )
                                .compose(RxSchedulersHelper.threadOnIOMain())
                                .subscribe {
                                    if (it) {
                                        // The system album gets no count limit here;
                                        // onActivityResult applies the remaining capacity when it
                                        // parses the result.
                                        OtherTools.openSystemAlbum(this@FeedBackActivity, Code.REQUEST_SELECT_IMAGE)

                                    } else {
                                        toast(R.string.photo_permission)
                                    }
                                }

                        } else {

                            // Allows only the remaining slots; for example, with 3 items already
                            // present, up to 6 more can be picked. GIFs are excluded.
                            EasyPhotos.createAlbum(this@FeedBackActivity, true, false, GlideEngine.getInstance())
                                .setFileProviderAuthority("com.bribemex.kisslive.provider")
                                .setCount(maxSize - getPhotoSize())
                                .setCleanMenu(false)
                                .setGif(false)
                                .start(Code.REQUEST_SELECT_IMAGE)
                        }
                    }

                    getString(R.string.video_easy_photos) -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                            permissions
                                .request(
                                    "android.permission.READ_MEDIA_VIDEO"
                                )
                                .compose(RxSchedulersHelper.threadOnIOMain())
                                .subscribe {
                                    if (it) {
                                        // The system picker is limited to videos; its single
                                        // result is read from data.data.
                                        val intent = Intent(MediaStore.ACTION_PICK_IMAGES)
                                        intent.type = "video/*"
                                        startActivityForResult(intent, Code.REQUEST_SELECT_VIDEO)

                                    } else {
                                        toast(R.string.photo_permission)
                                    }
                                }

                        } else {

                            // Same remaining-slot limit, but the album is filtered to videos.
                            EasyPhotos.createAlbum(this@FeedBackActivity, true, false, GlideEngine.getInstance())
                                .setFileProviderAuthority("com.bribemex.kisslive.provider")
                                .setCount(maxSize - getPhotoSize())
                                .filter("video")
                                .setPuzzleMenu(false)
                                .setCleanMenu(false)
                                .start(Code.REQUEST_SELECT_VIDEO)
                        }
                    }
                }
            }
        }, getString(R.string.camera), getString(R.string.gallery), getString(R.string.video_easy_photos))
            .show(supportFragmentManager, "PhotoDialog", this)
    }

    /**
     * Photos are compressed with Luban inside the map step and then added to the grid together
     * with the videos; after that the commit state is refreshed and the uploads start, photos
     * before videos.
     */
    internal fun compress(photoList: ArrayList<String>, videoList: ArrayList<String>) {

        Observable.just(photoList)
            .map {

                try {

                    // ignoreBy(200) makes Luban leave files under 200 KB as they are; the filter
                    // skips empty paths and .gif files so they are not compressed.
                    val photoFileList = Luban.with(this)
                        .ignoreBy(200)
                        .setTargetDir(FileUtil.getImageCachePath())
                        .filter {

                            if (TextUtils.isEmpty(it)) {
                                return@filter false
                            }

                            val lowerCase = it.lowercase(Locale.getDefault())
                            lowerCase.endsWith(".gif")
                                .not()
                        }
                        .setFocusAlpha(true)
                        .load(it)
                        .get()

                    // When compression yields files, their absolute paths replace the input list.
                    if (!photoFileList.isNullOrEmpty()) {
                        val compressList = mutableListOf<String>()
                        photoFileList.forEach {
                            compressList.add(it.absolutePath)
                        }
                        return@map compressList
                    }

                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // An empty compression result or an IOException falls back to the original paths.
                return@map it
            }
            .compose(RxSchedulersHelper.threadOnIOMain())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe {

                // Each item starts with uploadingState 1 (pending) and goes just before the
                // trailing placeholder, or at the end when the last entry is real. For example,
                // [A, placeholder] becomes [A, new, placeholder].
                it.forEach {

                    val photoWall = PhotoWallEntity()
                    photoWall.localPath = it
                    photoWall.uploadingState = 1
                    photoWall.isPhoto = true

                    // Indexing size - 1 relies on the list being non-empty, which
                    // tryAdjustPhotoAddHolder guarantees by adding a placeholder whenever the list
                    // is empty.
                    val index = adapter!!.data.size - 1

                    adapter?.apply {

                        var targetIndex = index

                        if (data[index].isPlaceHolder.not()) {
                            targetIndex += 1
                        }
                        addData(targetIndex, photoWall)
                    }
                }

                videoList.forEach {

                    val photoWall = PhotoWallEntity()
                    photoWall.localPath = it
                    photoWall.uploadingState = 1
                    photoWall.isPhoto = false

                    val index = adapter!!.data.size - 1

                    adapter?.apply {

                        var targetIndex = index

                        if (data[index].isPlaceHolder.not()) {
                            targetIndex += 1
                        }
                        addData(targetIndex, photoWall)
                    }
                }

                // New items may push the list past maxSize, which drops the placeholder; the
                // commit check disables submit while the new entries are pending.
                tryAdjustPhotoAddHolder()
                checkCommit()

                // The photo loop runs in a coroutine launched on lifecycleScope through
                // CoroutinesUtil.launchIO, and join makes the video upload calls start only after
                // that loop has returned.
                runBlocking {

                    if (it.isNotEmpty()) {
                        CoroutinesUtil.launchIO(lifecycleScope) {
                            it.forEach {
                                uploadImage(it)
                            }
                        }.join()
                    }

                    videoList.forEach {
                        uploadImage(it)
                    }
                }
            }
    }

    /**
     * Creates one UploadUtil on first use and reuses it; each callback finds its entries by
     * comparing localPath with the uploaded path.
     */
    internal fun uploadImage(path: String) {

        if (uploadUtil == null) {
            uploadUtil = UploadUtil()
        }

        uploadUtil?.upload(mContext, path, object : UploadUtil.UploadCallback {

            override fun onProgress(progress: Int) {

            }

            override fun onCompleted(bucketName: String, pathName: String) {

                // Callbacks that arrive after the activity is finishing or destroyed are ignored.
                if (isFinishing || isDestroyed) {
                    return
                }

                adapter?.data?.forEach {

                    // The states used here are 1 pending, 0 uploaded and 2 failed; the != 0 check
                    // skips entries that are already finished.
                    if (it.localPath == path && it.uploadingState != 0) {
                        it.uploadingState = 0
                        // Drops everything up to the first slash; for example "bucket/img/a.jpg"
                        // becomes "img/a.jpg", and a path with no slash gives indexOf -1, so the
                        // whole string is kept.
                        it.imgPath = pathName.substring(pathName.indexOf("/") + 1)
                        adapter?.notifyDataSetChanged()
                    }
                }

                checkCommit()
            }

            override fun onError() {

                if (isFinishing || isDestroyed) {
                    return
                }

                adapter?.data?.forEach {

                    if (it.localPath == path) {
                        // A failed entry keeps submit disabled until the user deletes it.
                        it.uploadingState = 2
                        adapter?.notifyDataSetChanged()
                    }
                }

                checkCommit()
            }
        }, "Image")
    }

    /**
     * Disables the button first, then re-enables it only if all three checks pass, so any failing
     * check leaves it disabled.
     */
    fun checkCommit() {

        findViewById<TouchDownTextView>(R.id.commitFeedBack)?.apply {

            isSelected = false
            isEnabled = false

            val type = this@FeedBackActivity.findViewById<AppCompatTextView>(R.id.feedBackReasonTV)?.text
            if (type.isNullOrBlank()) {
                return
            }

            val des = this@FeedBackActivity.findViewById<AppCompatEditText>(R.id.feedBackDescribe)?.text
            if (des.isNullOrBlank()) {
                return
            }

            // A single entry that is not yet uploaded, such as a pending one (1) or a failed one
            // (2), clears the flag.
            var flag = true

            adapter?.data?.forEach {

                if (it.uploadingState != 0) {
                    flag = false
                    return@forEach
                }
            }

            if (flag.not()) {
                return
            }

            isSelected = true
            isEnabled = true

            // Each successful check installs a fresh listener, which replaces the previous one.
            setOnClickListener {

                // Joins non-blank imgPath values with commas and trims the trailing comma; for
                // example "a.jpg" and "b.mp4" become "a.jpg,b.mp4". Placeholders contribute
                // nothing.
                var imgUrls = ""

                adapter?.apply {

                    if (data.isNotEmpty()) {

                        data.forEach {
                            if (it.imgPath.isNullOrBlank().not()) {
                                imgUrls += "${it.imgPath},"
                            }
                        }

                        if (imgUrls.isBlank().not() && imgUrls.endsWith(",")) {
                            imgUrls = imgUrls.substring(startIndex = 0, endIndex = imgUrls.length - 1)
                        }
                    }
                }

                // The feedback type sent is the reason text shown on screen.
                val text = this@FeedBackActivity.findViewById<AppCompatTextView>(R.id.feedBackReasonTV)?.text.toString()
                val describe = this@FeedBackActivity.findViewById<AppCompatEditText>(R.id.feedBackDescribe)?.text?.toString() ?: ""

                commitFeedBack(text, describe, imgUrls)
            }
        }
    }

    /**
     * Prepares the system bar and its placeholder height, then reports a page-view behaviour
     * event.
     */
    override fun initView() {

        setupSystemBar()

        findViewById<SystemBarPlaceHolder>(R.id.systemHolder)?.initHeight()

        AppApi.uploadBehavior("意见反馈页面", null, "浏览")
    }

    /**
     * Wires the back button, the service lookup and the description field, then loads the reasons
     * and builds the media grid.
     */
    override fun initData() {

        findViewById<ImageView>(R.id.feedBackBackIv)?.setOnClickListener {
            finishActivity()
        }

        getServiceList()

        findViewById<AppCompatEditText>(R.id.feedBackDescribe)?.apply {

            // LengthFilter truncates input to 500 characters, so the counter tops out at 500/500.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(describeMaxLength))

            addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(s: Editable?) {
                    // Each edit refreshes the counter and re-runs the commit check, since the
                    // description is one of its conditions.
                    this@FeedBackActivity.findViewById<AppCompatTextView>(R.id.feedBackDescribeLength)?.text =
                        "${s?.length}/$describeMaxLength"

                    checkCommit()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
        }

        getFeedBackReasonList()

        setChooseImage()
    }

    /**
     * Ignores results that are not RESULT_OK. Each request code collects file paths and passes
     * them to compress; Android 13 and later branches convert Uris through ImageUtil.uriToFile,
     * older ones read the EasyPhotos result extra. Any exception is printed and the selection is
     * dropped.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != RESULT_OK) {
            return
        }

        try {

            val photoFileList = arrayListOf<String>()
            val videoFileList = arrayListOf<String>()

            when (requestCode) {

                Code.REQUEST_TAKE_PHOTO -> {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                        tempCameraFile?.apply {
                            photoFileList.add(ImageUtil.uriToFile(this@FeedBackActivity, this).path)
                        }

                    } else {

                        val resultPhotos = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")

                        if (!resultPhotos.isNullOrEmpty()) {

                            // Only the first captured photo is used.
                            val takePhoto = resultPhotos[0]

                            photoFileList.add(takePhoto.path)
                        }
                    }

                    compress(photoFileList, videoFileList)
                }
                Code.REQUEST_SELECT_VIDEO -> {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                        data?.data?.apply {
                            videoFileList.add(ImageUtil.uriToFile(this@FeedBackActivity, this).path)
                        }

                    } else {

                        val resultPhotos = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")

                        if (resultPhotos.isNullOrEmpty().not()) {
                            resultPhotos!!.forEach {
                                videoFileList.add(it.path)
                            }
                        }
                    }

                    compress(photoFileList, videoFileList)
                }
                Code.REQUEST_SELECT_IMAGE -> {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                        data?.apply {
                            // Passes the remaining capacity to the parser; compress runs inside
                            // the callback, so it receives the files only after parsing finishes.
                            OtherTools.parseUserSelectedPhotoFromSystemAlbum(this, (maxSize - getPhotoSize()), object : OtherTools.IParseUserSelectedPhotoCallback {
                                override fun onUserSelectedPhoto(selectedFiles: MutableList<out File>) {

                                    selectedFiles.forEach {
                                        photoFileList.add(it.path)
                                    }

                                    compress(photoFileList, videoFileList)
                                }

                            })
                        }
                    } else {

                        val resultPhotos = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")

                        if (CollectionUtil.isEmpty(resultPhotos).not()) {

                            resultPhotos?.forEach {
                                photoFileList.add(it.path)
                            }

                            // Unlike the other branches, this one calls compress only when the
                            // result list is non-empty.
                            compress(photoFileList, videoFileList)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Closes the service dialog only if it is added and visible, using the state-loss-tolerant
     * dismiss because state may already be saved.
     */
    override fun onDestroy() {
        super.onDestroy()

        pickServiceDialog?.apply {
            if (isAdded) {
                if (isSupportVisible) dismissAllowingStateLoss()
            }
        }

        try {
            // Detaching the layout manager and adapter, then removing the list from its parent, is
            // wrapped in try so a failure is only printed.
            findViewById<RecyclerView>(R.id.feedBackImagesRv)?.layoutManager = null
            findViewById<RecyclerView>(R.id.feedBackImagesRv)?.adapter = null
            findViewById<RecyclerView>(R.id.feedBackImagesRv)
                ?.apply {
                    (parent as? ViewGroup)?.removeView(this)
                }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // After these are nulled, later code that reaches them through ?. does nothing.
        pickServiceDialog = null
        chooseRoomIdPop = null
        adapter = null
    }
}
