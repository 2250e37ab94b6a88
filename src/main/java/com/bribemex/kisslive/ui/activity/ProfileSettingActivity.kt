/*
 * Lets the signed-in user edit their profile: nickname, birthday, gender, hometown, bio, voice
 * intro, interests, purposes, avatar and a photo wall. initData copies the current values from
 * UserAccountProvider into working fields and also into matching *Temp snapshots, and back()
 * compares the two sets to decide whether to ask about unsaved changes. Images go showSelectImage
 * → camera or gallery → onActivityResult → beginCrop → crop launcher → dealCropResult → compress →
 * uploadImage, and each PhotoWallEntity records its own upload state for the avatar view and the
 * adapter to show. Saving goes checkIsUploading → save → saveInfo → presenter, which reports back
 * through saveSuccess. The isAvatar flag is set before a picker opens and read when its result
 * comes back, so it must not change while a pick is in flight.
 */
package com.bribemex.kisslive.ui.activity

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ItemDecoration
import cn.dranovel.other.utils.OtherTools
import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventProfileUpdate
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.Code
import com.bribemex.kisslive.model.CountryEntity
import com.bribemex.kisslive.model.InterestEntity
import com.bribemex.kisslive.model.PhotoWallEntity
import com.bribemex.kisslive.model.PurposeEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespAppHint
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.presenter.PresenterProfileSetting
import com.bribemex.kisslive.presenter.view.ViewProfileSetting
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.InterestNormalTagAdapter
import com.bribemex.kisslive.ui.adapter.ProfilePhotoAdapter
import com.bribemex.kisslive.ui.adapter.PurposeTagAdapter
import com.bribemex.kisslive.ui.view.CountryView
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.view.VoicePlayView
import com.bribemex.kisslive.ui.view.flowlayout.FlowTagLayout
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.AudioRecordDialog
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog
import com.bribemex.kisslive.ui.widget.dialog.DateSelectDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.GenderDialog
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.BluetoothUtils
import cn.dranovel.other.android_device_unique_identifier.SimpleUniqueIdentifierSingleton
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.GlideEngine
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.UploadUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.crop.CropCanhubUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.setNick
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.google.android.material.imageview.ShapeableImageView
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.EasyPhotos
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import top.zibin.luban.Luban
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import javax.inject.Inject

/**
 * Log tag passed to the DebugLog calls in this activity.
 */
private const val TAG = "UWKINFCLNQIS"

/**
 * Profile editing screen. It also acts as the ViewProfileSetting view, so the presenter drives
 * loading dialogs, voice playback and the save result through the overrides below.
 */
@Layout(R.layout.activity_profile_setting)
class ProfileSettingActivity : DaggerBaseActivity(), ViewProfileSetting {
    /**
     * Injected presenter. Every use goes through ?., so calls are skipped while it is still null.
     */
    @JvmField
    @Inject
    var presenter: PresenterProfileSetting? = null
    /**
     * Adapter for the horizontal photo wall, built in initPhotos from photoArray.
     */
    var adapter: ProfilePhotoAdapter? = null
    /**
     * Server path of the voice intro, filled from the user record or from a finished upload. A
     * blank value makes setVoice show record mode instead of playback.
     */
    var voiceIntroduction: String = ""
    /**
     * Created lazily by uploadAudio or uploadImage and then reused for later uploads.
     */
    private var uploadUtil: UploadUtil? = null
    /**
     * Cap used by tryAdjustPhotoAddHolder and shown in the album title. The trailing placeholder
     * counts toward the list size, so 7 photos plus the placeholder make 8 entries.
     */
    private var maxSize = 8
    /**
     * Request code for the hometown picker. onActivityResult dispatches on this value and the
     * three below.
     */
    private val REQUEST_SELECT_COUNTRY = 788
    private val REQUEST_BIO = 787
    private val REQUEST_INTERESTS = 786
    private val REQUEST_PURPOSE = 785
    /**
     * Working nickname, kept current by the TextWatcher set up in initData and sent on save.
     */
    private var nick = ""
    internal var birthday: String? = ""
    internal var gender: String? = ""
    private var hometownId: String? = ""
    private var hometown: String? = null
    private var bio: String? = ""
    /**
     * Snapshot taken in initData. back() compares nick against it, and the other *Temp fields play
     * the same role for their own values.
     */
    private var nickTemp = ""
    private var birthdayTemp: String? = ""
    private var genderTemp: String? = ""
    private var hometownIdTemp: String? = ""
    private var bioTemp: String? = ""
    private var voiceIntroductionTemp = ""
    var duration = 0
    /**
     * Selected interest ids. setInterests sets this to null when none of the ids resolve to a
     * name, and the interests picker result can also leave it null.
     */
    private var interestIds: ArrayList<String>? = null
    private var purposeIds: ArrayList<String>? = null
    private var interestIdsTemp: ArrayList<String>? = null
    private var purposeIdsTemp: ArrayList<String>? = null
    /**
     * Photo wall entries with a trailing placeholder while there is room for more. The same list
     * is handed to ProfilePhotoAdapter.
     */
    private var photoArray: ArrayList<PhotoWallEntity>? = null
    /**
     * Copy of photoArray taken in initPhotos after the placeholder is added. back() compares
     * against it.
     */
    private var photoArrayTemp: ArrayList<PhotoWallEntity>? = null
    /**
     * Avatar state object that starts from the current head image. Its localPath, imgPath and
     * uploadingState are updated by compress and uploadImage. back() compares its imgPath with the
     * stored headImg.
     */
    private val lastUserAvatar = PhotoWallEntity(UserAccountProvider.instance().headImg) //头像
    /**
     * Text set by bindHint. setHometown shows it in gray while no hometown is set.
     */
    private var hometownHint = ""
    /**
     * Set to true by the avatar click and to false by the photo-wall placeholder click, right
     * before showSelectImage. onActivityResult reads it because the camera and gallery results do
     * not carry it.
     */
    var isAvatar = false //是否上传头像(非个人相册照片)，用于标记识别当前是发起【裁剪】是否是针对用户头像


    /**
     * Registered while the activity is being constructed, because registerForActivityResult must
     * be called before the activity starts. Using separate launchers for avatar and photo means
     * the crop result knows its target without reading isAvatar.
     */
    private val avatarCropLauncher =
        registerForActivityResult(CropImageContract()) { result: CropImageView.CropResult ->
            dealCropResult(result, isCropAvatar = true)
        }

    private val photoCropLauncher = registerForActivityResult(
        CropImageContract()
    ) { result ->
        dealCropResult(result, isCropAvatar = false)
    }

    //处理裁剪返回结果
    private fun dealCropResult(result: CropImageView.CropResult, isCropAvatar: Boolean) {
        // CropCanhubUtil turns the crop result into a file path, and the path goes on to compress
        // with the target fixed by the launcher that was used.
        CropCanhubUtil.getFileFromUri(this, result, object : CropCanhubUtil.PathCallback {
            override fun onResult(path: String) {
                this@ProfileSettingActivity.compress(path, isCropAvatar)
            }
        })
    }

    /**
     * GIFs are never cropped. Only an avatar GIF from a user who has dynamic-avatar permission
     * goes straight to compress. Any other GIF shows an error toast. Other images open the crop
     * screen through the launcher that matches isAvatar.
     */
    private fun beginCrop(imgPath: String?, isAvatar: Boolean) {
        val isGIF = OtherTools.getRealImageType(imgPath) == "gif"
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "beginCrop(开始裁剪) --> isGIF = $isGIF , isAvatar = $isAvatar , imgPath = $imgPath")
        if (isGIF) {
            DebugLog.e(TAG, "GIF图片无法裁剪 -->")
            if (isAvatar && UserAccountProvider.instance()
                    .hasDynamicAvatarPermission()
            ) {
                DebugLog.e(TAG, "是上传用户头像，且登录用户有关上传GIF的权限，直接走压缩流程-->")
                compress(imgPath?:"", isAvatar)
            } else {
                toast(R.string.picker_image_error)
            }
        } else {
            // Cropping starts only when the parsed path has a last segment. Otherwise the method
            // ends with no message.
            val scheme: String? = imgPath?.let { Uri.parse(imgPath).lastPathSegment }
            val file = File(imgPath)
            if (scheme != null) {
                // The file and the four numeric options are passed unchanged to CropCanhubUtil,
                // which builds the options for the crop contract.
                val contractOptions = CropCanhubUtil.buildCropContractOptions(
                    file,
                    1f,
                    1f,
                    500,
                    500
                )
                if (isAvatar) {
                    avatarCropLauncher.launch(contractOptions)
                } else {
                    photoCropLauncher.launch(contractOptions)
                }
            }
        }
    }

    /**
     * Called by the presenter after a successful save. It posts EventProfileUpdate on the default
     * EventBus so subscribers can refresh, then closes the screen.
     */
    override fun saveSuccess() {
        toast(R.string.successfully)
        EventBus.getDefault().post(EventProfileUpdate())
        finish()
    }

    /**
     * Lets the presenter tie its work to this activity's lifecycle.
     */
    override fun lifeCycle(): LifecycleOwner {
        return this
    }

    override fun context(): Context {
        return mContext
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    /**
     * Presenter callback for voice playback. It starts the VoicePlayView if it is in the layout,
     * and onPlayStop resets it.
     */
    public override fun onPlayBegin() {
        findViewById<VoicePlayView>(R.id.voicePlayView)?.let { it.start() }
    }

    public override fun onPlayStop() {
        findViewById<VoicePlayView>(R.id.voicePlayView)?.let { it.reset() }
    }

    // 检测是否有正在上传的资源
    private fun checkIsUploading() {
        val isAvatarUploading = lastUserAvatar.uploadingState == PhotoWallEntity.UPLOADING_STATE_UPLOADING // isAvatar是否有正在上传
        val list = adapter?.data?.filter {
            (it as PhotoWallEntity).uploadingState == PhotoWallEntity.UPLOADING_STATE_UPLOADING
        } // 相册展示列表是否有正在上传的照片
        val isPhotoUploading = list?.isNotEmpty() ?: false

        if (!isAvatarUploading && !isPhotoUploading) {
            save()
        } else {
            // 显示"正在上传"提醒对话框
            showResourceIsUploadDialog(false, supportFragmentManager, object : BaseActivity.UploadingDialogCallback {
                override fun onCancelCall() = Unit
                override fun onConfirmCall() {
                    save()
                }
            })
        }
    }

    /**
     * Prepares a picked or cropped image and starts its upload. An empty or blank path only shows
     * an error toast. GIFs skip compression and are checked for size and frame count instead.
     * Other images are compressed with Luban on a background stream, then added to the avatar or
     * the photo wall and uploaded.
     */
    private fun compress(path: String, isAvatar: Boolean) {
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "compress --> isAvatar = $isAvatar , path = $path")
        if (path.isEmpty() || path.isBlank()) {
            toast(R.string.picker_image_error)
        } else {
            // beginCrop sends GIFs here only for avatars, and this branch always writes its result
            // into lastUserAvatar.
            val imageType = OtherTools.getImageType(path)
            if ("gif" == imageType) {
                //GIF图片不压缩，直接检验大小、帧数，没毛病就直接上传
                DebugLog.e(TAG, "compress --> 不压缩 GIF 图片 ， 直接判断是否超过300KB。")
                try {
                    val inputFile = File(path)
                    if (!inputFile.exists()) {
                        DebugLog.e(TAG, "目标图标本地不存在 ！！！")
                        // A missing file throws here, and the catch below turns it into the
                        // generic error toast.
                        throw RuntimeException("gif file not exists")
                    }
                    val length = inputFile.length()
                    // Rejects files larger than 1024 * 1024 = 1,048,576 bytes before Glide decodes
                    // anything.
                    if (length > 1024 * 1024) {
                        DebugLog.e(TAG, "要上传的图片不能超过 300KB ！！！")
                        toastNow(getString(R.string.upload_gif_avatar_over_limit, 300))
                    } else {
                        //特殊处理，需要先加载文件为GIF再取出来帧数
                        Glide.with(this@ProfileSettingActivity)
                            .asGif()
                            .load(path)
                            .into(object : CustomTarget<GifDrawable>() {
                                override fun onResourceReady(
                                    resource: GifDrawable,
                                    transition: Transition<in GifDrawable>?
                                ) {
                                    // The Glide callback can arrive after the screen has closed,
                                    // so the UI is only touched while the activity is alive. The
                                    // same guard appears in the other two callbacks.
                                    if (!isFinishing && !isDestroyed) {
                                        val frameCount = resource.frameCount
                                        DebugLog.e(TAG, "要上传的GIF帧数 = $frameCount")
                                        // A GIF with 49 or more frames is rejected, so 48 frames
                                        // is the largest count accepted.
                                        if (frameCount >= 49) {
                                            toast(R.string.upload_gif_avatar_overframe)
                                        } else {
                                            // The avatar state is set before the upload starts.
                                            // updateUserAvatar then shows the uploading tip, and
                                            // uploadImage's callbacks can match the result by
                                            // localPath.
                                            lastUserAvatar.localPath = path
                                            lastUserAvatar.imgPath = ""
                                            lastUserAvatar.uploadingState =
                                                PhotoWallEntity.UPLOADING_STATE_UPLOADING
                                            uploadImage(lastUserAvatar.localPath, isAvatar)
                                            updateUserAvatar()
                                        }

                                    }
                                }

                                // Also called when Glide clears the target, and it shows the same
                                // error toast while the activity is alive.
                                override fun onLoadCleared(placeholder: Drawable?) {
                                    if (!isFinishing && !isDestroyed) {
                                        DebugLog.e(TAG, "使用Glide加载GIF图片失败，图片可能不是GIF格式！！！")
                                        toast(R.string.picker_image_error)
                                    }
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    if (!isFinishing && !isDestroyed) {
                                        DebugLog.e(TAG, "使用Glide加载GIF图片失败，图片可能不是GIF格式！！！")
                                        toast(R.string.picker_image_error)
                                    }
                                }
                            })
                    }
                } catch (e: Exception) {
                    toast(R.string.picker_image_error)
                }
            } else {
                DebugLog.e(TAG, "compress --> 压缩 PNG 图片 --> begin")
                val imagesPath = ArrayList<String>()
                imagesPath.add(path)
                // The single path is wrapped in a list because Luban's load and get work on lists.
                Observable.just(imagesPath)
                        .map { paths ->
                            try {
                                // Luban writes its output into the image cache directory and
                                // leaves files under its 1024 threshold uncompressed. The filter
                                // skips empty paths and any path ending in ".gif", whatever its
                                // case.
                                val results = Luban.with(this@ProfileSettingActivity)
                                    .setTargetDir(FileUtil.getImageCachePath())
                                    .ignoreBy(1024)
                                    .filter { imagePath ->
                                        !TextUtils.isEmpty(imagePath) &&
                                                !imagePath.toLowerCase(Locale.getDefault()).endsWith(".gif")
                                    }
                                    .setFocusAlpha(true)
                                    .load(paths)
                                    .get()
                                // If Luban returns nothing, the original paths go downstream so
                                // the upload can still proceed.
                                if (results != null && results.size>0) {
                                    val list = ArrayList<String>()
                                    for (file in results) {
                                        list.add(file.absolutePath)
                                    }
                                    list
                                }else{
                                    toast("compress failed")
                                    paths
                                }
                            } catch (e: IOException) {
                                DebugLog.e(TAG, "_")
                                DebugLog.e(TAG, "compress --> 压缩 PNG 图片 --> failed , e = ${e.message}")
                                // On IOException the uncompressed original path is returned, and
                                // the subscriber below builds and uploads the entry from it.
                                paths
                            }
                        }
                        .compose(RxSchedulersHelper.threadOnIOMain())
                        .`as`(
                                AutoDispose.autoDisposable(
                                        AndroidLifecycleScopeProvider.from(
                                                lifecycle
                                        )
                                )
                        )
                        .subscribe { outs ->
                            DebugLog.e(TAG, "_")
                            DebugLog.e(TAG, "compress --> 压缩 PNG 图片 --> success")
                            // Falls back to the path that was picked if the stream delivers an
                            // empty list.
                            val compressPaths = if (outs.isNotEmpty()) outs else imagesPath
                            // An avatar reuses the shared lastUserAvatar object. A photo gets a
                            // new entry.
                            val entity = if (isAvatar) lastUserAvatar else PhotoWallEntity()
                            entity.localPath = compressPaths[0]
                            entity.uploadingState = PhotoWallEntity.UPLOADING_STATE_UPLOADING
                            if (isAvatar) {
                                updateUserAvatar()
                            } else {
                                // The new photo goes just before the trailing placeholder, so
                                // the placeholder stays last.
                                photoArray?.add(photoArray?.size?.minus(1)?:0, entity)
                                // Inserting can push the list past maxSize. For example, 7 photos
                                // plus the placeholder make 8 entries, the insert makes 9, and the
                                // placeholder is then removed, which leaves 8 real photos.
                                tryAdjustPhotoAddHolder()
                                adapter?.notifyDataSetChanged()
                                updateAlbumTitle()
                                findViewById<RecyclerView>(R.id.recyclerView)
                                                ?.smoothScrollToPosition(photoArray?.size?.minus(1)?:0)
                            }
                            // Uploads the compressed file, whose path was just stored as
                            // localPath, so the upload callbacks can find this entry.
                            uploadImage(compressPaths[0], isAvatar)
                        }
            }
        }
    }

    /**
     * Maps the stored gender code to display text: "1" is male, "2" is female, and anything else,
     * including null, shows as private. getGender does the reverse.
     */
    private fun getGenderStr(gender: String?): String {
        val genderStr: String = when (gender) {
            "1" -> resources.getString(R.string.gender_male)
            "2" -> resources.getString(R.string.gender_female)
            else -> resources.getString(R.string.gender_private)
        }
        return genderStr
    }

    /**
     * Builds the photo wall. It copies the user's stored photo list, or starts with an empty one,
     * adds a placeholder if there is room, takes the snapshot for back(), and wires taps and
     * drags. Tapping the placeholder opens the picker for a photo. Tapping any other entry offers
     * to delete it.
     */
    private fun initPhotos() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(photoItemDecoration())
        val user = UserAccountProvider.instance().user
        if (user != null) {
            val photoWall = user.photoWall
            if (photoWall != null) {
                photoArray = ArrayList(photoWall)
            }
        }
        if (photoArray.isNullOrEmpty()) {
            photoArray = ArrayList()
        }
        tryAdjustPhotoAddHolder()
        // The snapshot is taken after tryAdjustPhotoAddHolder, so it already includes the
        // placeholder, just like the live list.
        photoArrayTemp = ArrayList(photoArray!!)
        adapter = ProfilePhotoAdapter(photoArray!!)
        adapter!!.setOnItemClickListener { _: BaseQuickAdapter<*, *>?, _: View?, position: Int ->
            if (adapter != null) {
                val photo = adapter!!.data[position] as PhotoWallEntity
                if (photo.isPlaceHolder) {
                    isAvatar = false
                    // isAvatar is cleared first so the picked image ends up on the photo wall, not
                    // as the avatar.
                    showSelectImage()
                    AppApi.uploadBehavior("编辑资料", null, "点击", "添加照片", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(
                            this@ProfileSettingActivity))
                } else {
                    DialogProvider.createFilterDialog(object : CommonFilterDialog.OnSelectListener {
                        // The dialog offers only the delete option, so any selection removes the
                        // tapped entry. The placeholder is then re-checked, because dropping below
                        // maxSize may bring it back.
                        override fun onSelect(what: String) {
                            adapter!!.data.removeAt(position)
                            updateAlbumTitle()
                            adapter!!.notifyItemRemoved(position)
                            adapter!!.notifyItemRangeChanged(0, adapter!!.data.size)
                            tryAdjustPhotoAddHolder()
                            adapter!!.notifyDataSetChanged()
                        }
                    }, resources?.getString(R.string.delete))
                        .show(supportFragmentManager, "delete", this@ProfileSettingActivity)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        ViewUtil.setNoFlash(findViewById<RecyclerView>(R.id.recyclerView))
        // Drag in all four directions is allowed and swiping is turned off, with 0 as the swipe
        // flags.
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // The placeholder itself cannot be dragged. Dropping onto the placeholder leaves
                // the data unchanged but still returns true. Otherwise the entry moves by adjacent
                // swaps, so from 1 to 3 runs swap(1,2) then swap(2,3), and the items in between
                // shift back by one.
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                val adapterTemp: ProfilePhotoAdapter? = adapter
                if (adapterTemp != null) {
                    if ((adapterTemp.data[fromPosition] as PhotoWallEntity).isPlaceHolder) {
                        return false
                    }
                    if (!(adapterTemp.data[toPosition] as PhotoWallEntity).isPlaceHolder) {
                        if (fromPosition < toPosition) {
                            for (i in fromPosition until toPosition) {
                                Collections.swap(adapterTemp.data, i, i + 1)
                            }
                        } else if (toPosition + 1 <= fromPosition) {
                            for (i in fromPosition downTo toPosition + 1) {
                                Collections.swap(adapterTemp.data, i, i - 1)
                            }
                        }
                        adapterTemp.notifyItemMoved(fromPosition, toPosition)
                    }
                    // Whenever row 0 takes part in a move, row 0 and the other end are rebound, so
                    // anything the adapter binds by position is refreshed.
                    if (fromPosition == 0) {
                        adapterTemp.notifyItemChanged(0)
                        adapterTemp.notifyItemChanged(toPosition)
                    } else if (toPosition == 0) {
                        adapterTemp.notifyItemChanged(0)
                        adapterTemp.notifyItemChanged(1)
                    }
                    AppApi.uploadBehavior("编辑资料", null, "点击", "拖动照片", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(mContext))
                }
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                //空实现
            }

        })
        itemTouchHelper.attachToRecyclerView(findViewById(R.id.recyclerView))
        updateAlbumTitle()
    }

    /**
     * Tapping the nickname field only logs the click. Editing is tracked by the TextWatcher in
     * initData.
     */
    private fun onNickClick(owner: ProfileSettingActivity) {
        AppApi.uploadBehavior("编辑资料", null, "点击", "昵称", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(owner))
    }

    /**
     * Clearing the text also updates nick through the TextWatcher.
     */
    private fun onNickClearClick(owner: ProfileSettingActivity) {
        val anchor = owner.findViewById<EditText>(R.id.nickEt)
        anchor?.setText("")
    }

    private fun onBackClick(owner: ProfileSettingActivity) {
        owner.back()
    }

    private fun onSaveClick(owner: ProfileSettingActivity) {
        owner.checkIsUploading()
    }

    /**
     * Opens the country picker with type "profile". The result arrives in onActivityResult under
     * REQUEST_SELECT_COUNTRY as the "country" extra.
     */
    private fun onHometownClick(owner: ProfileSettingActivity) {
        val intent = Intent(owner.context(), SelectCountryActivity::class.java)
        intent.putExtra("type","profile")
        owner.startActivityForResult(
            intent,
            owner.REQUEST_SELECT_COUNTRY
        )
        AppApi.uploadBehavior("编辑资料", null, "点击", "家乡", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(owner))
    }

    /**
     * Preselects the stored birthday by splitting it on "-", so "1998-07-03" gives 1998, 7 and 3,
     * and an empty part falls back to 2025, 5 or 19. With no birthday, no arguments are passed and
     * the dialog uses its own defaults. BirthdaySelectListener receives the chosen date.
     */
    private fun onBirthdayClick(owner: ProfileSettingActivity) {
        val dialog = DateSelectDialog()
        dialog.setListener(BirthdaySelectListener(owner))
        if (!owner.birthday.isNullOrBlank()) {
            val split = owner.birthday!!.split("-")
            val arguments = Bundle()
            arguments.putInt("year", if (!split[0].isNullOrBlank()) split[0].toInt() else 2025)
            arguments.putInt("month", if (!split[1].isNullOrBlank()) split[1].toInt() else 5)
            arguments.putInt("day", if (!split[2].isNullOrBlank()) split[2].toInt() else 19)
            dialog.arguments = arguments
        }
        dialog.show(owner.supportFragmentManager, "date", owner)
        AppApi.uploadBehavior("编辑资料", null, "点击", "生日", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(owner))
    }

    /**
     * The dialog is given the display text from getGenderStr, not the stored code.
     * GenderSelectListener receives the choice.
     */
    private fun onGenderClick(owner: ProfileSettingActivity) {
        val dialog = GenderDialog()
        dialog.setCallback(GenderSelectListener(owner))
        if (owner.gender != null) {
            val arguments = Bundle()
            arguments.putString("gender", owner.getGenderStr(owner.gender))
            dialog.arguments = arguments
        }
        dialog.show(owner.supportFragmentManager, "gender", owner)
        AppApi.uploadBehavior("编辑资料", null, "点击", "性别", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(owner))
    }

    /**
     * The current bio is passed only when it is not blank. The edited text comes back as the "bio"
     * extra.
     */
    private fun onBioClick(owner: ProfileSettingActivity) {
        val intent = Intent(owner.context(), BioInputActivity::class.java)
        if (!owner.bio.isNullOrBlank()) {
            intent.putExtra("bio", owner.bio)
        }
        owner.startActivityForResult(intent, owner.REQUEST_BIO)
        AppApi.uploadBehavior("编辑资料", null, "点击", "签名", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(owner))
    }

    /**
     * The current ids are passed only when the list is non-empty. The new selection comes back as
     * the "interestIds" extra, and purposes work the same way below.
     */
    private fun onInterestsClick(owner: ProfileSettingActivity) {
        val intent = Intent(owner.context(), InterestsSelectActivity::class.java)
        if (owner.interestIds != null && owner.interestIds!!.isNotEmpty()) {
            intent.putExtra("interestIds", owner.interestIds)
        }
        owner.startActivityForResult(intent, owner.REQUEST_INTERESTS)
        AppApi.uploadBehavior("编辑资料", null, "点击", "我的兴趣", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(owner))
    }

    private fun onPurposesClick(owner: ProfileSettingActivity) {
        val intent = Intent(owner.context(), PurposeSelectActivity::class.java)
        if (owner.purposeIds != null && owner.purposeIds!!.isNotEmpty()) {
            intent.putExtra("purposeIds", owner.purposeIds)
        }
        owner.startActivityForResult(intent, owner.REQUEST_PURPOSE)
        AppApi.uploadBehavior("编辑资料", null, "点击", "交友目的", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(owner))
    }

    /**
     * Fetches server-provided hint texts for the empty fields. API and network errors are ignored,
     * so the layout's own hints stay in place.
     */
    private fun loadHint() {
        AppApi.getAppHint()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@ProfileSettingActivity)))
                .subscribe(object : DefaultSubscriber<RespAppHint>() {
                    public override fun onSuccess(data: RespAppHint?) {
                        data?.updateUserInfo?.let { bindHint(it) }
                    }

                    public override fun onApiError(code: Int, msg: String?, data: Any?) = Unit
                    public override fun onNetError(msg: String?) = Unit

                })
    }

    /**
     * Picks Glide's GIF path when the file type looks like a GIF, so animated avatars play. Both
     * paths show the default image while loading.
     */
    private fun loadUserAvatar(url: String, imageView: ImageView) {
        if ("gif" == OtherTools.getImageType(url)) {
            DebugLog.e(TAG, "loadUserAvatar --> 显示 GIF 头像")
            Glide.with(this@ProfileSettingActivity)
                .asGif()
                .load(url)
                .placeholder(ImageLoaderKit.getDefaultImage())
                .into(imageView)
        } else {
            DebugLog.e(TAG, "loadUserAvatar --> 显示 PNG 头像")
            Glide.with(this@ProfileSettingActivity)
                .load(url)
                .placeholder(ImageLoaderKit.getDefaultImage())
                .into(imageView)
        }
    }

    /**
     * Collects what is ready to save and hands it to the presenter. The avatar path is sent only
     * when its state is NORMAL or IN_REVIEW, and an empty string otherwise. Photos are filtered
     * the same way and the placeholder is skipped, so [A normal, B uploading, C failed,
     * placeholder] sends only [A].
     */
    private fun saveInfo(close: Boolean, callback: String?) {
        //选择照片路径
        val photos = ArrayList<PhotoWallEntity>()
        var newAvatarImg: String? = ""
        if (lastUserAvatar.uploadingState == PhotoWallEntity.UPLOADING_STATE_NORMAL ||
            lastUserAvatar.uploadingState == PhotoWallEntity.UPLOADING_STATE_IN_REVIEW
        ) {
            newAvatarImg = lastUserAvatar.imgPath
        }
        if (adapter != null) {
            val dataArray = adapter!!.data
            if (!dataArray.isNullOrEmpty()) {
                for (photo in dataArray) {
                    if (photo.uploadingState == PhotoWallEntity.UPLOADING_STATE_NORMAL ||
                        photo.uploadingState == PhotoWallEntity.UPLOADING_STATE_IN_REVIEW
                    ) {
                        if (photo.isPlaceHolder) {
                            continue
                        }
                        photos.add(photo)
                    }
                }
            }
        }
        presenter?.saveInfo(
            newAvatarImg,
            nick,
            birthday,
            gender,
            hometownId,
            bio,
            voiceIntroduction,
            duration,
            photos,
            interestIds,
            purposeIds,
            close,
            callback
        )
        // Logged after the presenter call, whatever the save result.
        AppApi.uploadBehavior("编辑资料", null, "点击", "保存")
    }

    /**
     * With no hometown name, shows the server hint in gray. Otherwise shows the name in black.
     */
    private fun setHometown() {
        if (hometown.isNullOrBlank()) {
            findViewById<TextView>(R.id.hometownTv)?.text = hometownHint
            findViewById<TextView>(R.id.hometownTv)?.setTextColor(resources.getColor(R.color.gray1))
        } else {
            findViewById<TextView>(R.id.hometownTv)?.text = hometown
            findViewById<TextView>(R.id.hometownTv)?.setTextColor(resources.getColor(R.color.app_black))
        }
    }

    /**
     * Shows the interest tags. Each id is looked up in the names for the current app language, and
     * ids with no name are not shown. If none resolve, both interestIds and its snapshot become
     * null, so back() still sees no change and the empty hint is shown. For example, ids ["3","9"]
     * with only "3" known show one tag and keep both ids.
     */
    private fun setInterests() {
        findViewById<ConstraintLayout>(R.id.interestsLay)?.visibility = View.VISIBLE
        if (interestIds==null || interestIds!!.isEmpty()) {
            findViewById<TextView>(R.id.interestsHintTv)?.visibility = View.VISIBLE
            findViewById<FlowTagLayout>(R.id.interestsTagLayout)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.interestsHintTv)?.visibility = View.GONE
            findViewById<FlowTagLayout>(R.id.interestsTagLayout)?.visibility = View.VISIBLE
            //兴趣tag展示
            val interestEntityList = ArrayList<InterestEntity>()
            interestIds?.forEach { id ->
                val name = CommonInfoProvider.userInfoInterests?.get(AppUtil.getAppLanguageString())?.get(id)
                name?.let {
                    interestEntityList.add(InterestEntity(id, name))
                }
            }
            if (interestEntityList.isNotEmpty()) {
                val interestAdapter = InterestNormalTagAdapter(context())
                interestAdapter.setData(interestEntityList)
                findViewById<FlowTagLayout>(R.id.interestsTagLayout)?.adapter = interestAdapter
                interestAdapter.notifyDataSetChanged()
            } else {
                interestIds = null
                interestIdsTemp = null
                findViewById<TextView>(R.id.interestsHintTv)?.visibility = View.VISIBLE
                findViewById<FlowTagLayout>(R.id.interestsTagLayout)?.visibility = View.GONE
            }
        }
    }

    /**
     * Same flow as setInterests, using the purpose name table, purposeIds and the purposes views.
     */
    private fun setPurposes() {
        findViewById<ConstraintLayout>(R.id.purposesLay)?.visibility = View.VISIBLE
        if (purposeIds==null || purposeIds!!.isEmpty()) {
            findViewById<TextView>(R.id.purposesHintTv)?.visibility = View.VISIBLE
            findViewById<FlowTagLayout>(R.id.purposesTagLayout)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.purposesHintTv)?.visibility = View.GONE
            findViewById<FlowTagLayout>(R.id.purposesTagLayout)?.visibility = View.VISIBLE
            //目的tag展示
            val purposeEntityList = ArrayList<PurposeEntity>()
            purposeIds?.forEach { id ->
                val name = CommonInfoProvider.userInfoPurpose?.get(AppUtil.getAppLanguageString())?.get(id)
                name?.let {
                    purposeEntityList.add(PurposeEntity(id, name))
                }
            }
            if (purposeEntityList.isNotEmpty()) {
                val purposeAdapter = PurposeTagAdapter(context())
                purposeAdapter.setData(purposeEntityList)
                findViewById<FlowTagLayout>(R.id.purposesTagLayout)?.adapter = purposeAdapter
                purposeAdapter.notifyDataSetChanged()
            } else {
                purposeIds = null
                purposeIdsTemp = null
                findViewById<TextView>(R.id.purposesHintTv)?.visibility = View.VISIBLE
                findViewById<FlowTagLayout>(R.id.purposesTagLayout)?.visibility = View.GONE
            }
        }
    }

    /**
     * Opens the voice recorder after checking permissions. The permission set depends on whether a
     * Bluetooth audio device is present and on the API level. Bluetooth devices add the scan,
     * advertise and connect permissions from Android 12, or location permissions below it, and
     * Android 13 asks for READ_MEDIA_AUDIO instead of WRITE_EXTERNAL_STORAGE. If the permissions
     * are already held, the dialog opens directly.
     */
    @SuppressLint("AutoDispose", "CheckResult")
    private fun showAudioRecord() {

        // Drops repeated fast taps, and also the delayed automatic call from setVoice if it lands
        // too soon after a tap.
        if (TouchUtil.isFastClick()) {
            return
        }
        val hasBluetoothAudioDevice = BluetoothUtils.hasBluetoothAudioDevice(this)
        val hasPermission = if (hasBluetoothAudioDevice) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                checkPermissions(
                    permission.RECORD_AUDIO,
                    permission.READ_MEDIA_AUDIO,
                    permission.BLUETOOTH_SCAN,
                    permission.BLUETOOTH_ADVERTISE,
                    permission.BLUETOOTH_CONNECT
                )
            } else  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                checkPermissions(
                    permission.RECORD_AUDIO,
                    permission.WRITE_EXTERNAL_STORAGE,
                    permission.BLUETOOTH_SCAN,
                    permission.BLUETOOTH_ADVERTISE,
                    permission.BLUETOOTH_CONNECT
                )
            } else {
                checkPermissions(
                    permission.RECORD_AUDIO,
                    permission.WRITE_EXTERNAL_STORAGE,
                    permission.ACCESS_COARSE_LOCATION,
                    permission.ACCESS_FINE_LOCATION
                )
            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                checkPermissions(
                    permission.RECORD_AUDIO,
                    permission.READ_MEDIA_AUDIO
                )
            } else {
                checkPermissions(
                    permission.RECORD_AUDIO,
                    permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }
        // When something is missing, the same set is requested. The dialog opens only on a true
        // result, and a denial shows the recording-permission toast.
        if (!hasPermission) {
            if (hasBluetoothAudioDevice) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val permissionObs: Observable<Boolean> = rxPermissions.request(
                        permission.RECORD_AUDIO,
                        permission.READ_MEDIA_AUDIO,
                        permission.BLUETOOTH_SCAN,
                        permission.BLUETOOTH_ADVERTISE,
                        permission.BLUETOOTH_CONNECT
                    )
                    permissionObs.compose(RxSchedulersHelper.threadOnIOMain<Boolean>())
                        .subscribe { aBoolean ->
                            if (aBoolean != null && aBoolean == true) {
                                val dialog = AudioRecordDialog()
                                dialog.setCallback(object : AudioRecordDialog.RecordCallback {
                                    // A finished recording goes straight to uploadAudio with its
                                    // duration.
                                    override fun recordComplete(path: String, dura: Int) {
                                        uploadAudio(path, dura)
                                    }
                                })
                                dialog.show(supportFragmentManager, "audio_record", this@ProfileSettingActivity)
                            } else {
                                toastNow(R.string.recording_permission)
                            }
                        }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val permissionObs: Observable<Boolean> = rxPermissions.request(
                        permission.RECORD_AUDIO,
                        permission.WRITE_EXTERNAL_STORAGE,
                        permission.BLUETOOTH_SCAN,
                        permission.BLUETOOTH_ADVERTISE,
                        permission.BLUETOOTH_CONNECT
                    )

                    permissionObs.compose(RxSchedulersHelper.threadOnIOMain<Boolean>())
                        .subscribe { aBoolean ->
                            if (aBoolean != null && aBoolean == true) {
                                val dialog = AudioRecordDialog()
                                dialog.setCallback(object : AudioRecordDialog.RecordCallback {
                                    override fun recordComplete(path: String, dura: Int) {
                                        uploadAudio(path, dura)
                                    }
                                })
                                dialog.show(supportFragmentManager, "audio_record", this@ProfileSettingActivity)
                            } else {
                                toastNow(R.string.recording_permission)
                            }
                        }
                } else {
                    val permissionObs: Observable<Boolean> = rxPermissions.request(
                        permission.RECORD_AUDIO,
                        permission.WRITE_EXTERNAL_STORAGE,
                        permission.ACCESS_COARSE_LOCATION,
                        permission.ACCESS_FINE_LOCATION
                    )

                    permissionObs.compose(RxSchedulersHelper.threadOnIOMain<Boolean>())
                        .subscribe { aBoolean ->
                            if (aBoolean != null && aBoolean == true) {
                                val dialog = AudioRecordDialog()
                                dialog.setCallback(object : AudioRecordDialog.RecordCallback {
                                    override fun recordComplete(path: String, dura: Int) {
                                        uploadAudio(path, dura)
                                    }
                                })
                                dialog.show(supportFragmentManager, "audio_record", this@ProfileSettingActivity)
                            } else {
                                toastNow(R.string.recording_permission)
                            }
                        }
                }

            }else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val permissionObs: Observable<Boolean> = rxPermissions.request(
                        permission.RECORD_AUDIO,
                        permission.READ_MEDIA_AUDIO
                    )
                    permissionObs.compose(RxSchedulersHelper.threadOnIOMain<Boolean>())
                        .subscribe { aBoolean ->
                            if (aBoolean != null && aBoolean == true) {
                                val dialog = AudioRecordDialog()
                                dialog.setCallback(object : AudioRecordDialog.RecordCallback {
                                    override fun recordComplete(path: String, dura: Int) {
                                        uploadAudio(path, dura)
                                    }
                                })
                                dialog.show(supportFragmentManager, "audio_record", this@ProfileSettingActivity)
                            } else {
                                toastNow(R.string.recording_permission)
                            }
                        }
                }else {
                    val permissionObs: Observable<Boolean> = rxPermissions.request(
                        permission.RECORD_AUDIO,
                        permission.WRITE_EXTERNAL_STORAGE
                    )

                    permissionObs.compose(RxSchedulersHelper.threadOnIOMain<Boolean>())
                        .subscribe { aBoolean ->
                            if (aBoolean != null && aBoolean == true) {
                                val dialog = AudioRecordDialog()
                                dialog.setCallback(object : AudioRecordDialog.RecordCallback {
                                    override fun recordComplete(path: String, dura: Int) {
                                        uploadAudio(path, dura)
                                    }
                                })
                                dialog.show(supportFragmentManager, "audio_record", this@ProfileSettingActivity)
                            } else {
                                toastNow(R.string.recording_permission)
                            }
                        }
                }

            }
        } else {
            val dialog = AudioRecordDialog()
            dialog.setCallback(object : AudioRecordDialog.RecordCallback {
                override fun recordComplete(path: String, dura: Int) {
                    uploadAudio(path, dura)
                }
            })
            dialog.show(supportFragmentManager, "audio_record", this@ProfileSettingActivity)

        }
    }

    /**
     * Options for an existing voice intro. Each choice is recognised by comparing the selected
     * text with the same string resources, so the labels must stay the same strings.
     */
    private fun showAudioSetting() {
        if (TouchUtil.isFastClick()) {
            return
        }
        val dialog = DialogProvider.createFilterDialog(
            object : CommonFilterDialog.OnSelectListener {
                override fun onSelect(what: String) {
                    if (what == getString(R.string.play_voice)) {
                        presenter?.playAudio(voiceIntroduction)
                    } else if (what == getString(R.string.replace_voice)) {
                        // Playback is paused before recording again or deleting, so the old clip
                        // does not keep playing.
                        presenter?.onPause()
                        showAudioRecord()
                    } else if (what == getString(R.string.delete_voice)) {
                        presenter?.onPause()
                        // The clearing is wired to the CancelCallback, which this call pairs with
                        // the delete text, while the confirm slot is null.
                        val dialog: CommonDialog = DialogProvider.showCommonDialog(
                            getString(R.string.voice_delete_ensure),
                            getString(R.string.cancel),
                            getString(R.string.delete),
                            null, object : CommonDialog.CancelCallback {
                                override fun onCancel() {
                                    // Only local state is cleared. The server drops the voice
                                    // intro when the empty value is sent on save.
                                    voiceIntroduction = ""
                                    duration = 0
                                    setVoice()
                                }
                            })
                        dialog.show(supportFragmentManager, "voice_delete", this@ProfileSettingActivity)
                    }
                }
            }, getString(R.string.play_voice), getString(R.string.replace_voice), getString(R.string.delete_voice)
        )
        dialog.show(supportFragmentManager, "audio_setting", this)

    }

    /**
     * Shows the under-review message as a toast, with different wording for the avatar and for a
     * photo.
     */
    private fun showInReviewDialog(isAvatar: Boolean) {
        val contentStr = if (isAvatar) {
            resources.getString(R.string.upload_image_success_tips)
        } else {
            resources.getString(R.string.upload_img_success_tips)
        }
        toastNow(contentStr)
    }

    /**
     * Lets the user choose camera or gallery. On Android 13 and later, this code asks for the
     * permissions and then opens the system camera or the system album. Below that, EasyPhotos
     * opens the camera or album through the app's file provider authority. Both paths return
     * through onActivityResult with REQUEST_TAKE_PHOTO or REQUEST_SELECT_IMAGE.
     */
    @SuppressLint("AutoDispose", "CheckResult")
    private fun showSelectImage() {

        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "showSelectImage --> isAvatar = $isAvatar , 当前设备Android版本 = ${Build.VERSION.SDK_INT}")

        val dialog = DialogProvider.createFilterDialog(object : CommonFilterDialog.OnSelectListener {
            override fun onSelect(what: String) {
                if (what == getString(R.string.camera)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val permissionObs: Observable<Boolean> = permissions.request(
                            permission.CAMERA,
                            permission.READ_MEDIA_IMAGES,
                            permission.READ_MEDIA_VIDEO
                        )
                        permissionObs.compose(RxSchedulersHelper.threadOnIOMain<Boolean>())
                            .subscribe { aBoolean ->
                                if (aBoolean != null && aBoolean == true) {
                                    val openCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                    // The output URI is kept in tempCameraFile because the camera
                                    // writes there and onActivityResult reads the photo back from
                                    // it.
                                    tempCameraFile = FileUtil.createImageUri(this@ProfileSettingActivity)
                                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempCameraFile)
                                    openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                    startActivityForResult(openCameraIntent, Code.REQUEST_TAKE_PHOTO)

                                } else {
                                    toast(R.string.photo_permission)
                                }
                            }
                    } else {
                        EasyPhotos
                            .createCamera(this@ProfileSettingActivity, true)
                            .setFileProviderAuthority("com.bribemex.kisslive.provider")
                            .start(Code.REQUEST_TAKE_PHOTO)
                    }
                } else if (what == getString(R.string.gallery)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val permissionObs: Observable<Boolean> = permissions.request(
                            permission.READ_MEDIA_IMAGES,
                            permission.READ_MEDIA_VIDEO
                        )

                        permissionObs.compose(RxSchedulersHelper.threadOnIOMain<Boolean>())
                            .subscribe { aBoolean ->
                                if (aBoolean != null && aBoolean == true) {
                                    // GIF selection is allowed only when picking an avatar and the
                                    // user has dynamic-avatar permission.
                                    val canUseDynamicAvatar = isAvatar && UserAccountProvider.instance().hasDynamicAvatarPermission()
                                    DebugLog.e(TAG, "激活本地相册模块(Android12以上的设备) --> canUseGif = $canUseDynamicAvatar")
                                    OtherTools.openSystemAlbum(this@ProfileSettingActivity
                                        , Code.REQUEST_SELECT_IMAGE, true, canUseDynamicAvatar)
                                } else {
                                    toast(R.string.photo_permission)
                                }
                            }
                    } else {
                        val canUseDynamicAvatar = isAvatar && UserAccountProvider.instance().hasDynamicAvatarPermission()
                        DebugLog.e(TAG, "激活本地相册模块(Android13以下的设备) --> canUseGif = $canUseDynamicAvatar")
                        EasyPhotos
                            .createAlbum(this@ProfileSettingActivity, true, false, GlideEngine.getInstance())
                            .setFileProviderAuthority("com.bribemex.kisslive.provider")
                            .setPuzzleMenu(false)
                            .setCleanMenu(false)
                            .setGif(canUseDynamicAvatar)
                            .start(Code.REQUEST_SELECT_IMAGE)
                    }
                }

            }        }, getString(R.string.camera), getString(R.string.gallery))
        dialog.show(supportFragmentManager, "PhotoDialog", this)
    }

    /**
     * URI for the Android 13+ camera capture, set in showSelectImage and read in onActivityResult.
     */
    var tempCameraFile: Uri? = null

    /**
     * Keeps one placeholder at the end while there is room. It adds one when the list is below
     * maxSize and does not already end with one, and removes a trailing one once the list is above
     * maxSize. An empty list becomes [placeholder], and 7 photos plus the placeholder stay as they
     * are.
     */
    fun tryAdjustPhotoAddHolder() {
        if (photoArray != null) {
            val size = photoArray!!.size - 1
            if (photoArray!!.size < maxSize && (photoArray!!.isEmpty() || !photoArray!![size].isPlaceHolder)) {
                photoArray!!.add(PhotoWallEntity(true))
            } else if (photoArray!!.size > maxSize && photoArray!![size].isPlaceHolder) {
                photoArray!!.removeAt(size)
            }
        }
    }

    /**
     * Shows the photo count without the trailing placeholder, so [A, B, placeholder] gives 2 out
     * of maxSize.
     */
    fun updateAlbumTitle() {
        var size = 0
        if (photoArray != null) {
            var phSize = false
            val entity: PhotoWallEntity? = photoArray!!.lastOrNull()
            if (entity != null && entity.isPlaceHolder) {
                phSize = true
            }
            size = photoArray!!.size - if(phSize) 1 else 0
        }
        findViewById<TextView>(R.id.changeAlbumTv)?.text = getString(R.string.setting_photo_wall, size, maxSize)
    }

    //设置头像
    private fun updateUserAvatar() {
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "updateUserAvatar --> isAvatar = $isAvatar -->")
        DebugLog.e(TAG, "uploadingState = ${lastUserAvatar.uploadingState}")
        DebugLog.e(TAG, "localPath = ${lastUserAvatar.localPath}")
        DebugLog.e(TAG, "imgPath = ${lastUserAvatar.imgPath}")
        // 头像显示
        val userAvatarImageView = findViewById<ShapeableImageView>(R.id.userAvatarImageView)
        userAvatarImageView?.let {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            it.setBackgroundColor(Color.TRANSPARENT)

            if (!TextUtils.isEmpty(lastUserAvatar.localPath)) {
                val picPath = lastUserAvatar.localPath
                loadUserAvatar(picPath!!, it)
            } else if (!TextUtils.isEmpty(lastUserAvatar.imgPath)) {
                val imgPath = lastUserAvatar.imgPath
                // The stored path is relative, so it is expanded to a full URL first.
                val imgPathFull = StringUtil.getImageUrl(imgPath,"")
                loadUserAvatar(imgPathFull, it)
            } else {
                //默认头像
                it.scaleType = ImageView.ScaleType.CENTER
                it.setBackgroundColor(Color.parseColor("#E9ECF1"))
                it.setImageResource(R.mipmap.ic_photo_wall_add)
            }

            it.setOnClickListener {
                if (SimpleFastDoubleClick.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                isAvatar = true
                showSelectImage()
                AppApi.uploadBehavior("编辑资料", null, "点击", "头像", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(this))
            }
        }
        // 上传状态提示
        val userAvatarUploadingTipView = findViewById<TextView>(R.id.userAvatarUploadingTipView)
        userAvatarUploadingTipView?.let {
            when(lastUserAvatar.uploadingState) {
                PhotoWallEntity.UPLOADING_STATE_UPLOADING -> {
                    it.visibility = View.VISIBLE
                    it.isEnabled = true
                    it.text = resources.getString(R.string.uploading)
                }
                PhotoWallEntity.UPLOADING_STATE_UPLOAD_FAILED -> {
                    it.visibility = View.VISIBLE
                    it.isEnabled = false
                    it.text = resources.getString(R.string.upload_failed)
                }
                // In review, both the tip text and a toast are shown, so the toast appears each
                // time this method runs in that state.
                PhotoWallEntity.UPLOADING_STATE_IN_REVIEW -> {
                    it.visibility = View.VISIBLE
                    it.isEnabled = false
                    it.text = resources.getString(R.string.update_image_inreview);

                    showInReviewDialog(true)
                }
                else -> {
                    it.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Uploads a recorded voice clip behind a loading dialog. On success it keeps the part of
     * pathName after the first "/", so "bucket/a/b.aac" becomes "a/b.aac", and then deletes the
     * local recording. On error the recording is kept and a network toast is shown.
     */
    fun uploadAudio(path: String, dura: Int) {
        showLoading()
        if (uploadUtil == null) {
            uploadUtil = UploadUtil()
        }
        uploadUtil?.upload(
            context(), path, object : UploadUtil.UploadCallback {
                override fun onCompleted(bucketName: String, pathName: String) {
                    voiceIntroduction = pathName.substring(pathName.indexOf("/") + 1, pathName.length)
                    duration = dura
                    setVoice()
                    hideLoading()
                    val file = File(path)
                    if (file.exists()) {
                        file.delete()
                    }
                }

                override fun onError() {
                    if (!isFinishing && !isDestroyed) {
                        hideLoading()
                        toast(R.string.net_error)
                    }
                }

                override fun onProgress(progress: Int) = Unit

            }, "Audio"
        )
    }

    /**
     * Uploads an image and updates the entry whose localPath equals path. An avatar result is
     * applied only while lastUserAvatar still holds this path and is not NORMAL, so a later pick
     * overrides an earlier upload that finishes late. For photos, every adapter entry with a
     * matching localPath is updated.
     */
    private fun uploadImage(path: String, isAvatar: Boolean) {
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "uploadImage --> isAvatar = $isAvatar, path = $path , begin -->")
        if (uploadUtil == null) {
            uploadUtil = UploadUtil()
        }
        uploadUtil?.upload(
            context(), path, object : UploadUtil.UploadCallback {
                override fun onCompleted(bucketName: String, pathName: String) {
                    if (!isFinishing && !isDestroyed) {
                        DebugLog.e(TAG, "_")
                        DebugLog.e(TAG, "uploadImage --> isAvatar = $isAvatar, path = $path , success -->")
                        if (isAvatar) {
                            DebugLog.e(TAG, "上传的是 用户头像")
                            if (lastUserAvatar.localPath == path &&
                                    lastUserAvatar.uploadingState != PhotoWallEntity.UPLOADING_STATE_NORMAL) {
                                lastUserAvatar.uploadingState = PhotoWallEntity.UPLOADING_STATE_IN_REVIEW
                                // The stored path drops everything up to the first "/" of
                                // pathName. With no "/", indexOf returns -1 and the whole string
                                // is kept.
                                lastUserAvatar.imgPath = pathName.substring(pathName.indexOf("/") + 1, pathName.length)
                                updateUserAvatar()
                            }
                        } else {
                            showInReviewDialog(false)
                            if (adapter != null) {
                                val photoDataArray = adapter!!.data
                                if (!photoDataArray.isNullOrEmpty()) {
                                    for (data in photoDataArray) {
                                        if (data.localPath == path) {
                                            if (data.uploadingState == PhotoWallEntity.UPLOADING_STATE_NORMAL && data.uploadingState == PhotoWallEntity.UPLOADING_STATE_IN_REVIEW) {
                                                continue
                                            }
                                            data.uploadingState = PhotoWallEntity.UPLOADING_STATE_IN_REVIEW
                                            data.imgPath = pathName.substring(pathName.indexOf("/") + 1, pathName.length)
                                            adapter!!.notifyDataSetChanged()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Marks the matching avatar or photo entries as failed. saveInfo then leaves them
                // out.
                override fun onError() {
                    if (!isFinishing && !isDestroyed) {
                        DebugLog.e(TAG, "_")
                        DebugLog.e(TAG, "uploadImage --> isAvatar = $isAvatar, path = $path , failed -->")
                        if (isAvatar) {
                            if (lastUserAvatar.localPath == path) {
                                lastUserAvatar.uploadingState = PhotoWallEntity.UPLOADING_STATE_UPLOAD_FAILED
                                updateUserAvatar()
                            }
                        } else {
                            if (adapter != null) {
                                val photoDataArray = adapter!!.data
                                if (!photoDataArray.isNullOrEmpty()) {
                                    for (data in photoDataArray) {
                                        if (data.localPath == path) {
                                            data.uploadingState = PhotoWallEntity.UPLOADING_STATE_UPLOAD_FAILED
                                            adapter!!.notifyDataSetChanged()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onProgress(progress: Int) = Unit

            }, "Image"
        )
    }

    /**
     * Leaves at once when every field equals its snapshot. The lists are compared by content
     * through ArrayList equality. Otherwise it asks: confirming saves, and the screen closes
     * through saveSuccess, while cancelling discards the edits and finishes.
     */
    fun back() {
        if (nick == nickTemp && birthday == birthdayTemp && gender == genderTemp
            && hometownId == hometownIdTemp
            && bio == bioTemp && voiceIntroduction == voiceIntroductionTemp
            && interestIds == interestIdsTemp && purposeIds == purposeIdsTemp
            && lastUserAvatar.imgPath == UserAccountProvider.instance().headImg
            && photoArray == photoArrayTemp
        ) {
            AppApi.uploadBehavior("编辑资料", null, "点击", "返回")
            finish()
        } else {
            val dialog = DialogProvider.showCommonDialog(
                getString(R.string.profile_back_tip),
                getString(R.string.ensure),
                getString(R.string.cancel),
                object : CommonDialog.ConfirmCallback {
                    override fun onConfirm() {
                        save()
                        AppApi.uploadBehavior("编辑资料", null, "点击", "返回保存提示", "保存")
                    }
                }, object : CommonDialog.CancelCallback {
                    override fun onCancel() {
                        AppApi.uploadBehavior("编辑资料", null, "点击", "返回保存提示", "取消")
                        finish()
                    }
                })

            dialog.show(supportFragmentManager, "back_tip", this)
            AppApi.uploadBehavior("编辑资料", null, "浏览", "返回保存提示")
        }
    }

    /**
     * Applies the server hints, with null treated as empty. Interests and purposes use the text of
     * their hint views, because those views stand in for empty lists. setHometown runs again so
     * the new hometown hint shows if no hometown is set.
     */
    fun bindHint(value: RespAppHint.UpdateUserInfoEntity) {
        findViewById<EditText>(R.id.nickEt)?.hint = value.profileNicknameHint ?:""
        findViewById<TextView>(R.id.birthdayTv)?.hint = value.profileBirthdayHint ?:""
        findViewById<TextView>(R.id.bioTv)?.hint = value.profileBioHint ?:""
        findViewById<TextView>(R.id.voiceHintTv)?.hint = value.profileVoiceHint ?:""
        findViewById<TextView>(R.id.interestsHintTv)?.text = value.profileInterestsHint ?:""
        findViewById<TextView>(R.id.purposesHintTv)?.text = value.profilePurposeHint ?:""
        hometownHint = value.profileHometownHint ?:""
        setHometown()
    }

    /**
     * Reverse of getGenderStr. Male text gives "1", female gives "2", and anything else gives "3".
     */
    fun getGender(gender: String?): String {
        val genderStr: String
        genderStr = if (resources.getString(R.string.gender_male) == gender) {
            "1"
        } else if (resources.getString(R.string.gender_female) == gender) {
            "2"
        } else {
            "3"
        }
        return genderStr
    }

    /**
     * Loads the current profile into the working fields and takes each snapshot right away, before
     * the user can edit. The nick TextWatcher is attached after setNick, so the first fill does
     * not pass through it. The tag sections are drawn only when the server allows a length above
     * zero.
     */
    override fun initData() {
        nick = UserAccountProvider.instance().nickName
        nickTemp = nick
        setNick(findViewById(R.id.nickEt), nick)
        hometownId = UserAccountProvider.instance().user?.hometownId ?: ""
        hometownIdTemp = hometownId
        hometown = UserAccountProvider.instance().user?.hometown ?: ""
        setHometown()
        if (UserAccountProvider.instance().user?.hometownCircularIcon.isNullOrEmpty()==false && UserAccountProvider.instance().user?.hometownAbbreviation.isNullOrEmpty()==false) {
            findViewById<CountryView>(R.id.hometownIv)?.let { it.setData(UserAccountProvider.instance().user?.hometownCircularIcon, UserAccountProvider.instance().user?.hometownAbbreviation) }
        }
        birthday = UserAccountProvider.instance().user?.birthday ?:""
        birthdayTemp = birthday
        findViewById<TextView>(R.id.birthdayTv)?.text = birthday
        gender = UserAccountProvider.instance().getSex()
        genderTemp = gender
        findViewById<TextView>(R.id.genderTv)?.text = getGenderStr(gender)
        bio = UserAccountProvider.instance().user?.descr ?:""
        bioTemp = bio
        findViewById<TextView>(R.id.bioTv)?.text = bio
        findViewById<EditText>(R.id.nickEt)?.setOnClickListener { onNickClick(this) }
        findViewById<EditText>(R.id.nickEt)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                findViewById<TouchDownImageView>(R.id.nickClearIv)?.visibility = if (s?.isNotEmpty()==true) View.VISIBLE else View.GONE
                nick = s?.toString() ?:""
            }
        })
        findViewById<TouchDownImageView>(R.id.nickClearIv)?.setOnClickListener {
            onNickClearClick(
                this
            )
        }
        voiceIntroduction = UserAccountProvider.instance().user?.voiceIntroduction ?:""
        duration = UserAccountProvider.instance().user?.duration ?:0
        setVoice()
        voiceIntroductionTemp = voiceIntroduction
        interestIds = UserAccountProvider.instance().user?.interests?.let { ArrayList(it) } ?: ArrayList<String>()
        // A separate copy, so later changes to interestIds cannot change the snapshot.
        interestIdsTemp = ArrayList<String>(interestIds!!)
        if (CommonInfoProvider.maxInterestsLength > 0) {
            setInterests()
        }
        purposeIds = UserAccountProvider.instance().user?.purposes?.let { ArrayList(it) } ?: ArrayList<String>()
        purposeIdsTemp = ArrayList(purposeIds!!)
        if (CommonInfoProvider.maxPurposesLength > 0) {
            setPurposes()
        }
        loadHint()
    }

    /**
     * Wires the row clicks, then builds the photo wall and the avatar view.
     */
    @SuppressLint("AutoDispose")
    override fun initView() {
        setupSystemBar()
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder)?.initHeight()
        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener { onBackClick(this) }
        findViewById<TouchDownTextView>(R.id.saveTv)?.setOnClickListener { onSaveClick(this) }
        findViewById<ConstraintLayout>(R.id.hometownLay)?.setOnClickListener { onHometownClick(this) }
        findViewById<ConstraintLayout>(R.id.birthdayLay)?.setOnClickListener { onBirthdayClick(this) }
        findViewById<ConstraintLayout>(R.id.genderLay)?.setOnClickListener { onGenderClick(this) }
        findViewById<ConstraintLayout>(R.id.bioLay)?.setOnClickListener { onBioClick(this) }
        findViewById<ConstraintLayout>(R.id.interestsLay)?.setOnClickListener {
            onInterestsClick(this)
        }
        findViewById<ConstraintLayout>(R.id.purposesLay)?.setOnClickListener {
            onPurposesClick(this)
        }
        initPhotos()
        updateUserAvatar()
    }

    /**
     * Ignores any result that is not RESULT_OK. Otherwise it dispatches on the request code.
     * Country, bio, interests and purposes update their fields and views, while camera and gallery
     * results pass the first picked file to beginCrop. Any exception is only printed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "onActivityResult --> isAvatar = $isAvatar , requestCode = $requestCode , resultCode = $resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            DebugLog.e(TAG, "resultCode != Activity.RESULT_OK , 直接返回！！！")
            return
        }
        try {
            if (requestCode == REQUEST_SELECT_COUNTRY) {
                val countryEntity =
                    data?.getSerializableExtra("country") as? CountryEntity
                // A missing extra leaves both values null, and setHometown then shows the hint.
                hometownId = countryEntity?.countryId
                hometown = countryEntity?.countryName
                setHometown()
                if (countryEntity?.hometownCircularIcon.isNullOrEmpty()==false && countryEntity?.hometownAbbreviation.isNullOrEmpty()==false) {
                    findViewById<CountryView>(R.id.hometownIv)?.let { it.setData(countryEntity?.hometownCircularIcon, countryEntity?.hometownAbbreviation) }
                }
                AppApi.uploadBehavior("编辑资料", null, "点击", "更改家乡", hometownId,SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(this))
            } else if (requestCode == REQUEST_BIO) {
                bio = data?.getStringExtra("bio") ?:""
                findViewById<TextView>(R.id.bioTv)?.text = bio
            } else if (requestCode == REQUEST_INTERESTS) {
                // A missing extra makes the list null, and setInterests then shows the empty hint.
                interestIds = data?.getStringArrayListExtra("interestIds")
                setInterests()
            } else if (requestCode == REQUEST_PURPOSE) {
                purposeIds = data?.getStringArrayListExtra("purposeIds")
                setPurposes()
            } else if (requestCode == Code.REQUEST_TAKE_PHOTO) {
                DebugLog.e(TAG, "REQUEST_TAKE_PHOTO（从【相机】成功 返回）-->")
                // On Android 13 and later, the photo is read from the URI handed to the camera.
                // Below that, EasyPhotos returns its result under "keyOfEasyPhotosResult".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (tempCameraFile != null) {
                        val selected = ImageUtil.uriToFile(this, tempCameraFile!!)
                        beginCrop(selected.path, isAvatar = isAvatar)
                    }
                } else {
                    val selectMedia = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                    if (!selectMedia.isNullOrEmpty()) {
                        beginCrop(selectMedia[0].path, isAvatar = isAvatar)
                    }
                }

            } else if (requestCode == Code.REQUEST_SELECT_IMAGE) {
                DebugLog.e(TAG, "REQUEST_SELECT_IMAGE（从【图库】成功 返回）-->")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data?.let {
                        // The system album result is parsed for one file, and the first one goes
                        // to cropping.
                        OtherTools.parseUserSelectedPhotoFromSystemAlbum(it, 1,
                            object : OtherTools.IParseUserSelectedPhotoCallback {
                                override fun onUserSelectedPhoto(photoFileList: List<File>) {
                                    beginCrop(photoFileList[0].path, isAvatar = isAvatar)
                                }
                            })
                    }
                } else {
                    val selectMedia = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                    if (!selectMedia.isNullOrEmpty()) {
                        beginCrop(selectMedia[0].path, isAvatar = isAvatar)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The system back key goes through the same unsaved-changes check as the back icon.
     */
    override fun onBackPressed() {
        back()
    }

    /**
     * The presenter is told before the superclass tears the activity down.
     */
    override fun onDestroy() {
        presenter?.onDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        presenter?.onPause()
        super.onPause()
    }

    /**
     * Switches the voice row between playback, where a tap opens the play, replace and delete
     * options, and record mode. In record mode it reads a stored "need_show_audio_record" flag,
     * and unless that flag is "false" it opens the recorder on its own 300 ms later. That also
     * happens at startup and after deleting a voice intro.
     */
    override fun setVoice() {
        if (voiceIntroduction!=null && voiceIntroduction!!.isNotBlank()) {
            findViewById<VoicePlayView?>(R.id.voicePlayView)?.visibility = View.VISIBLE
            findViewById<TextView?>(R.id.voiceHintTv)?.visibility = View.GONE
            findViewById<VoicePlayView?>(R.id.voicePlayView)?.let {
                it.init(duration)
            }
            findViewById<ConstraintLayout?>(R.id.voiceLay)?.setOnClickListener { openAudioSetting(this) }
        } else {

            findViewById<VoicePlayView?>(R.id.voicePlayView)?.visibility = View.GONE
            findViewById<TextView?>(R.id.voiceHintTv)?.visibility = View.VISIBLE
            findViewById<ConstraintLayout?>(R.id.voiceLay)?.setOnClickListener { openAudioRecord(this) }

            val isNeedShow = MMKVUtil.getInstance().decodePrimitive("need_show_audio_record", String::class.java) as? String

            if (!AppUtil.checkActivityDestroy(this)) {
                CoroutinesUtil.launchMainDelay(lifecycleScope, {
                    if (isNeedShow != "false") {
                        showAudioRecord()
                    }
                }, 300)
            }
        }
    }

    /**
     * Saves without closing and without a callback. The screen closes only through saveSuccess.
     */
    private fun save() {
        saveInfo(false, null)
    }

    private fun openAudioSetting(owner: ProfileSettingActivity) {
        owner.showAudioSetting()
    }

    private fun openAudioRecord(owner: ProfileSettingActivity) {
        owner.showAudioRecord()
    }

    /**
     * Sets each photo's left offset to zero. Nothing else about the offsets is changed.
     */
    private fun photoItemDecoration(): ItemDecoration  = object : ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.left = 0
        }
    }
}
