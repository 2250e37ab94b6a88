/*
 * Runs the profile-completion screen shown after registration: it gathers an avatar, nickname,
 * birthday, gender, hometown and an optional invitation code, then sends them in one
 * UserApi.updateSelfInfo call. Click listeners and dialog callbacks write the choices into the
 * activity's fields, and checkIsUploading and saveUserInfo read them at submit time. An avatar
 * goes from the picker dialog to camera or gallery (the system picker on Android 13+, EasyPhotos
 * below), then onActivityResult, beginCrop, the crop launcher, Luban compression on an IO thread,
 * setAvatarPath and uploadImage. The upload swaps head for the uploaded file name. A successful
 * save caches the returned user data, opens the main screen and finishes.
 */
package com.bribemex.kisslive.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.net.toUri
import cn.dranovel.other.utils.OtherTools
import com.canhub.cropper.CropImageContract
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ToolsForThisProject
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.SensitiveFilter
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventLoginSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.Code
import com.bribemex.kisslive.model.CountryEntity
import com.bribemex.kisslive.model.LoginEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespLogin
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog
import com.bribemex.kisslive.ui.widget.dialog.DateSelectDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.GenderDialog
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.GlideEngine
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.UploadUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.crop.CropCanhubUtil
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.isVisible
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import top.zibin.luban.Luban
import com.huantansheng.easyphotos.EasyPhotos
import io.reactivex.Observable
import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.Locale
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.activity_profile_updata)
class ProfileUpDataActivity : BaseActivity() {
    /**
     * Created on the first uploadImage call and reused for later uploads.
     */
    private var uploadUtil: UploadUtil? = null
    /**
     * Kept as separate strings and joined as "year-month-day" only at submit; filled by the date
     * dialog or by setNormalBirthdayAndGender.
     */
    var year: String? = null
    var month: String? = null
    var day: String? = null
    /**
     * Holds the text shown in genderTv, either from GenderDialog or the "Privacy" default;
     * getGender turns it into the code sent to the server.
     */
    var gender: String? = null
    /**
     * Can hold the cached registration avatar URL, a local compressed file path while an upload
     * runs, or the uploaded file name after onCompleted; submit sends whatever it holds at that
     * moment.
     */
    var head: String? = null
    var nick: String? = null
    private var hometownId: String? = null

    /**
     * Set to true by setAvatarPath (local file) and to false by setAvatarUrl (remote URL).
     */
    var isPath: Boolean? = null
    /**
     * Kept in a field so onDestroy can remove the same listener instance it added.
     */
    var moveBtnListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    // 拍照临时文件
    var tempCameraFile: Uri? = null

    /**
     * Registered as a property initializer so it exists before the activity starts, which
     * registerForActivityResult requires; the crop result is turned into a file path and handed to
     * compress.
     */
    private val avatarCropLauncher = registerForActivityResult(CropImageContract()) { result ->
        CropCanhubUtil.getFileFromUri(this@ProfileUpDataActivity, result, object : CropCanhubUtil.PathCallback {
            override fun onResult(path: String) {
                compress(path)
            }
        })
    }

    override fun initView() {
        SensitiveFilter.getInstance()
        setupSystemBar(R.color.transparent)
        val systemHolder = findViewById<SystemBarPlaceHolder>(R.id.systemHolder)
        systemHolder.initHeight()

        // Sends the register-page labels for this screen's view event through
        // AppApi.uploadBehavior; the other uploadBehavior calls below follow the same pattern with
        // click labels.
        AppApi.uploadBehavior("注册页面", null, "浏览", "完善资料页面")
        //close soft keyboard when touch other place
        val rootLayout = findViewById<ConstraintLayout?>(R.id.rootLayout)
        // Tapping empty space on the root layout hides the soft keyboard.
        rootLayout?.setOnClickListener {
            ViewUtil.closeInputWindow(this)
        }
        //add avatar
        val avatarClickView = findViewById<View?>(R.id.avatarClickView)
        avatarClickView?.setOnClickListener {
            showAvatarSelect()
            AppApi.uploadBehavior("注册页面", null, "点击", "添加头像")
        }
        val nickEt = findViewById<EditText?>(R.id.nickNameEt)
        nickEt?.setOnClickListener {
            AppApi.uploadBehavior("注册页面", null, "点击", "点击昵称")
        }
        // The watcher keeps nick and the submit button's enabled state in step with the text. It
        // is attached before initProfile calls setText, so a cached nickname also enables submit
        // when the screen opens.
        val inviterEt = findViewById<EditText?>(R.id.nickNameEt)
        inviterEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                nick = s.toString()
                findViewById<TouchDownTextView?>(R.id.submitTv)?.isEnabled = !nick.isNullOrBlank()
            }
        })
        // Shows or hides the invitation code group from a cached flag; see
        // showInvitationCodeLayout.
        showInvitationCodeLayout()

        val birthdayClickView = findViewById<View?>(R.id.birthdayClickView)
        // Each click builds a new DateSelectDialog whose callback overwrites year, month and day
        // and shows them as "year-month-day".
        birthdayClickView?.setOnClickListener {
            val instance = DateSelectDialog()
            instance.setListener(object : DateSelectDialog.DateSelectListener {
                override fun onDateSelect(pYear: String, pMonth: String, pDay: String) {
                    year = pYear
                    month = pMonth
                    day = pDay
                    val birthdayTv = findViewById<TextView?>(R.id.birthdayTv)
                    birthdayTv?.text = "$pYear-$pMonth-$pDay"
                }
            })
            instance.show(supportFragmentManager, "date",this)
            AppApi.uploadBehavior("注册页面", null, "点击", "点击生日")
        }
        val genderClickView = findViewById<View?>(R.id.genderClickView)
        genderClickView?.setOnClickListener {
            val instance = GenderDialog()
            instance.setCallback(object : GenderDialog.GenderCallback {
                override fun onGenderSelect(g: String?) {
                    gender = g
                    val genderTv = findViewById<TextView?>(R.id.genderTv)
                    genderTv?.text = gender
                }
            })
            // The current choice, if any, is passed to the dialog in its "gender" argument.
            gender?.let {
                val bundle = Bundle()
                bundle.putString("gender", it)
                instance.arguments = bundle
            }
            instance.show(supportFragmentManager, "gender",this)
            AppApi.uploadBehavior("注册页面", null, "点击", "点击性别")
        }
        val submitTv = findViewById<TouchDownTextView?>(R.id.submitTv)
        // Starts disabled; the nickname watcher re-enables it whenever the text is not blank,
        // including the setText in initProfile that runs later.
        submitTv?.isEnabled = false
        submitTv?.setOnClickListener {
            // Looked up again at click time so the current enabled state, on while the nickname
            // has text (its watcher sets it), decides whether to submit.
            val submitTv = findViewById<TouchDownTextView?>(R.id.submitTv) ?: return@setOnClickListener
            if (!submitTv.isEnabled) return@setOnClickListener
            // Either submits at once or first asks for confirmation while an avatar upload is
            // still shown as running.
            checkIsUploading()
        }
        val hometownClickView = findViewById<View?>(R.id.hometownClickView)
        hometownClickView?.setOnClickListener {
            // The "regist" type is passed to the country picker; its result comes back in
            // onActivityResult under REQUEST_SELECT_COUNTRY.
            val i = Intent(this@ProfileUpDataActivity, SelectCountryActivity::class.java)
            i.putExtra("type", "regist")
            startActivityForResult(i, Code.REQUEST_SELECT_COUNTRY)
            AppApi.uploadBehavior("注册页面", "", "点击", "完善资料页面", "点击家乡")

        }
        // initProfile runs after the watcher exists so a cached nickname enables submit.
        // setNormalBirthdayAndGender runs last and only fills fields still empty; no dialog has
        // written them yet at that point, so the defaults are applied here.
        initHomeTown()
        initProfile()
        setMoveBtnListener()
        setNormalBirthdayAndGender()
    }

    /**
     * On each layout pass the root is scrolled so the invitation code field stays at least 70dp
     * above the keyboard, plus a 10dp margin. Example at 3x density: screen 2400, visible bottom
     * 1500 gives a keyboard of 900. Field bottom 1800 leaves 600 below it, and minHeight is 210.
     * The move is 900 - (600 - 210) = 510 > 0, so the root scrolls to 540. With the keyboard
     * closed the result is not positive and the scroll resets to 0.
     */
    private fun setMoveBtnListener() {
        moveBtnListener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            //获取当前界面可视部分
            window?.decorView?.getWindowVisibleDisplayFrame(r)
            //获取屏幕的高度
            val screenHeight = window?.decorView?.height ?: 0
            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
            val heightDifference = screenHeight - r.bottom
            val minHeight = getDpInt(70)
            // If the field is not found its bottom counts as 0, so bottomBtn becomes the whole
            // screen height and the move usually stays non-positive.
            val bottomBtn = screenHeight - (findViewById<EditText?>(R.id.invitationCodeEt)?.bottom ?: 0)
            val bodyMoveDistance = heightDifference - (bottomBtn - minHeight)
            if (bodyMoveDistance > 0) {
                findViewById<ConstraintLayout?>(R.id.rootLayout)?.scrollTo(0, bodyMoveDistance + getDpInt(10))
            } else {
                findViewById<ConstraintLayout?>(R.id.rootLayout)?.scrollTo(0, 0)
            }
        }
        findViewById<ConstraintLayout?>(R.id.rootLayout)?.viewTreeObserver?.addOnGlobalLayoutListener(
            moveBtnListener
        )
    }

    override fun initData() {

    }

    /**
     * 以平常的用户年龄（20岁）设置性别生日
     */
    private fun setNormalBirthdayAndGender() {
        // The default is applied only when all three parts are blank. It is the current date moved
        // back twenty years, with no zero padding, so a fifth day is stored as "5".
        if (year.isNullOrBlank() && month.isNullOrBlank() && day.isNullOrBlank()) {
            //以平常的用户年龄（20岁）设置
            val instance = Calendar.getInstance()
            instance.add(Calendar.YEAR, -20)
            year = instance[Calendar.YEAR].toString()
            //月份需要增加1, Calendar获取到的月份从0开始
            month = (instance[Calendar.MONTH] + 1).toString()
            day = instance[Calendar.DATE].toString()
            val birthdayTv = findViewById<TextView?>(R.id.birthdayTv)
            birthdayTv?.text = "$year-$month-$day"
        }
        if (gender.isNullOrBlank()) {
            // Unless the gender_male or gender_female string equals "Privacy", getGender maps this
            // default to "3".
            gender = "Privacy"
            val genderTv = findViewById<TextView?>(R.id.genderTv)
            genderTv?.text = gender
        }
    }

    /**
     * The cast requires infoCacheRead to return a LoginEntity, and a null there throws. The cached
     * avatar seeds head, so submitting works without picking a new image.
     */
    private fun initProfile() {
        // 头像和昵称默认用注册用的
        val loginEntity = InfoCacheUtil.infoCacheRead(LoginEntity::class.java) as LoginEntity
        setAvatarUrl(loginEntity.avatar)
        if (!loginEntity.nickName.isBlank()) {
            val nickNameEt = findViewById<EditText?>(R.id.nickNameEt)
            // setText fires the nickname watcher, which updates nick and enables submit.
            nickNameEt?.setText(loginEntity.nickName)
        }
    }

    /**
     * The path is parsed as a Uri only to check that it has a last segment; without one nothing is
     * launched. The options get the arguments 1f, 1f, 500, 500, and the cropped result arrives in
     * avatarCropLauncher.
     */
    private fun beginCrop(path: String) {
        val uri = path.toUri()
        val fileName = uri.lastPathSegment
        val file = File(path)
        if (fileName != null) {
            val options = CropCanhubUtil.buildCropContractOptions(file, 1f, 1f, 500, 500)
            avatarCropLauncher.launch(options)
        }
    }


    // 压缩裁剪后的头像再上传
    fun compress(path: String) {
        // A blank path from the crop step shows the picker error toast and stops the avatar flow.
        if (path.isBlank()) {
            toast(R.string.picker_image_error)
            return
        }

        log("compress $path")
        val data = ArrayList<String>()
        data.add(path)
        // The map step runs on an IO thread because of threadOnIOMain, and the subscriber runs on
        // the main thread. AutoDispose ends the chain with the lifecycle, so setAvatarPath is not
        // called after the activity is gone.
        Observable.just(data)
            .map { list ->
                try {
                    // Luban is told to leave images under 200 KB as they are, to write output to
                    // the image cache directory and to skip paths ending in ".gif"
                    // (case-insensitive).
                    val photos = Luban.with(this@ProfileUpDataActivity).ignoreBy(200).setTargetDir(FileUtil.getImageCachePath())
                        .filter { item: String? -> !TextUtils.isEmpty(item) && item?.lowercase(Locale.getDefault())?.endsWith(".gif") == false }
                        .setFocusAlpha(true)
                        .load(list)
                        .get()
                    // If Luban returns nothing, the map falls through and emits the original list
                    // unchanged.
                    if (photos != null && photos.size > 0) {
                        val newList = ArrayList<String>()
                        for (file in photos) {
                            newList.add(file.absolutePath)
                        }
                        return@map newList
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    // On an IOException the uncompressed original path is passed on, so the avatar
                    // still gets uploaded.
                    val item = if (list.isNotEmpty()) list[0] else data[0]
                    return@map arrayListOf(item)
                }
                list
            }
            .compose(RxSchedulersHelper.threadOnIOMain())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe { list ->
                val item = if (list.isNotEmpty()) {
                    list[0]
                } else {
                    data[0]
                }
                setAvatarPath(item)
            }
    }

    /**
     * Shows the local file as the preview right away and starts the upload. Until onCompleted,
     * head stays this local path.
     */
    fun setAvatarPath(path: String) {
        head = path
        isPath = true
        val avatarAddIv = findViewById<ImageView>(R.id.avatarAddIv)
        avatarAddIv.visibility = View.GONE
        val avatarIv = findViewById<ShapeableImageView>(R.id.avatarIv)
        Loader.load(path, avatarIv, ImageLoaderKit.getDefaultImage())
        uploadImage(head!!)
    }

    /**
     * A null URL is stored in head as an empty string. The preview is loaded with the
     * "_200x200_100_100" suffix through loadUrlWithSize.
     */
    private fun setAvatarUrl(url: String?) {
        head = url?:""
        isPath = false
        findViewById<ImageView>(R.id.avatarAddIv).visibility = View.GONE
        findViewById<ShapeableImageView?>(R.id.avatarIv)?.let { loadUrlWithSize(it, url?:"", "_200x200_100_100") }
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun showAvatarSelect() {
        // The choice is identified by comparing the selected label with the localized camera and
        // gallery strings. Both routes reuse the same request codes, so onActivityResult branches
        // again on the SDK level to read the result.
        val dialog = DialogProvider.createFilterDialog(object : CommonFilterDialog.OnSelectListener {
                override fun onSelect(what: String) {
                    if (what == getString(R.string.camera)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // The camera needs all three permissions; the gallery below asks
                            // only for the media ones. A false result only shows a toast.
                            permissions.request(
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_MEDIA_IMAGES,
                                    Manifest.permission.READ_MEDIA_VIDEO
                                )
                                .compose(RxSchedulersHelper.threadOnIOMain())
                                .subscribe { aBoolean ->
                                    if (aBoolean) {
                                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                        // The Uri is stored in tempCameraFile before the intent
                                        // starts, so onActivityResult can find the captured image.
                                        tempCameraFile =  FileUtil.createImageUri(this@ProfileUpDataActivity)
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempCameraFile)
                                        // These grants let the camera app write the photo into the
                                        // Uri this app created.
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                        startActivityForResult(intent, Code.REQUEST_TAKE_PHOTO)
                                    } else {
                                        toast(R.string.photo_permission)
                                    }
                                }
                        } else{
                            // Below Android 13, EasyPhotos returns its result in the
                            // "keyOfEasyPhotosResult" extra that onActivityResult reads.
                            EasyPhotos
                                .createCamera(
                                    this@ProfileUpDataActivity,
                                    true
                                )
                                .setFileProviderAuthority("com.bribemex.kisslive.provider")
                                .start(Code.REQUEST_TAKE_PHOTO)
                        }
                    } else if (what == getString(R.string.gallery)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            permissions.request(
                                    Manifest.permission.READ_MEDIA_IMAGES,
                                    Manifest.permission.READ_MEDIA_VIDEO
                                )
                                .compose(RxSchedulersHelper.threadOnIOMain())
                                .subscribe { aBoolean ->
                                    if (aBoolean) {
                                        // The system album result is parsed in onActivityResult
                                        // through
                                        // OtherTools.parseUserSelectedPhotoFromSystemAlbum.
                                        OtherTools.openSystemAlbum(this@ProfileUpDataActivity, Code.REQUEST_SELECT_IMAGE)
                                    } else {
                                        toast(R.string.photo_permission)
                                    }
                                }
                        } else {
                            // The EasyPhotos album is opened with the puzzle menu, clean menu and
                            // GIF selection turned off.
                            EasyPhotos
                                .createAlbum(this@ProfileUpDataActivity, true, false, GlideEngine.getInstance())
                                .setFileProviderAuthority("com.bribemex.kisslive.provider")
                                .setPuzzleMenu(
                                    false
                                )
                                .setCleanMenu(false)
                                .setGif(
                                    false
                                )
                                .start(Code.REQUEST_SELECT_IMAGE)
                        }
                    }
                }
            }, getString(R.string.camera), getString(R.string.gallery))
        dialog.show(supportFragmentManager,"PhotoDialog",this)
    }

    /**
     * The uploadingIv label doubles as the upload state: checkIsUploading compares its text with
     * R.string.uploading. So the text set here marks an upload in progress until a callback
     * replaces it.
     */
    private fun uploadImage(path: String) {
        toast(R.string.uploading)
        showLoadingDialog()
        val uploadingIv = findViewById<MaterialButton?>(R.id.uploadingIv)
        uploadingIv?.visible()
        uploadingIv?.text =  resources.getString(R.string.uploading)
        if (uploadUtil == null) {
            uploadUtil = UploadUtil()
        }
        uploadUtil?.upload(this, path, object : UploadUtil.UploadCallback {
            override fun onProgress(progress: Int) {
            }

            override fun onCompleted(bucketName: String, pathName: String) {
                // The loading dialog is dismissed before the finishing check. On error it is
                // dismissed only while the activity is alive.
                dismissLoadingDialog()
                if (!this@ProfileUpDataActivity.isFinishing
                    && !this@ProfileUpDataActivity.isDestroyed
                ) {
                    // Only the part after the last slash is kept; "avatar/2/abc.jpg" becomes
                    // "abc.jpg", and that name is what saveUserInfo sends.
                    val uploadedPath = pathName.substring(pathName.lastIndexOf("/") + 1, pathName.length)
                    head = uploadedPath
                    // 上传图片成功
                    val uploadingIv = findViewById<MaterialButton?>(R.id.uploadingIv)
                    uploadingIv?.visible()
                    uploadingIv?.text = resources.getString(R.string.update_image_inreview)
                }
            }

            override fun onError() {
                if (!this@ProfileUpDataActivity.isFinishing && !this@ProfileUpDataActivity.isDestroyed) {
                    val uploadingIv = findViewById<MaterialButton?>(R.id.uploadingIv)
                    uploadingIv?.visible()
                    uploadingIv?.text = resources.getString(R.string.upload_failed)
                    // After a failed upload, head falls back to the cached registration avatar
                    // URL, so submitting does not send the local path.
                    setAvatarUrl((InfoCacheUtil.infoCacheRead(LoginEntity::class.java) as LoginEntity).avatar)
                    dismissLoadingDialog()
                }
            }
        }, "Image")
    }

    private fun checkIsUploading() {
        val uploadingIv = findViewById<MaterialButton?>(R.id.uploadingIv)
        // Equal text means an upload is still running. In that case the user must confirm before
        // saving, and head is then still the local file path from setAvatarPath.
        if (uploadingIv?.text == resources.getString(R.string.uploading)) {
            showResourceIsUploadDialog(false,
                supportFragmentManager,
                object : BaseActivity.UploadingDialogCallback {
                    override fun onConfirmCall() {
                        // Birthday goes out as "year-month-day", gender as its numeric code, and
                        // the invitation code as an empty string when the field is not found.
                        saveUserInfo(head!!,
                            nick!!,
                            "$year-$month-$day",
                            getGender(gender),
                            hometownId,
                            findViewById<EditText?>(R.id.invitationCodeEt)?.text?.toString() ?: "")
                    }

                    override fun onCancelCall() {}
                })
        } else {
            saveUserInfo(head!!,
                nick!!,
                "$year-$month-$day",
                getGender(gender),
                hometownId,
                findViewById<EditText?>(R.id.invitationCodeEt)?.text?.toString() ?: "")
        }
    }

    /**
     * The comparison is against the localized strings. Example: the gender_male text gives "1" and
     * gender_female gives "2"; any other value, null included, gives "3".
     */
    fun getGender(gender: String?): String {
        return if (gender == resources.getString(R.string.gender_male)) {
            "1"
        } else if (gender == resources.getString(R.string.gender_female)) {
            "2"
        } else {
            "3"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are dropped for every request code, so earlier selections
        // stay as they were.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == Code.REQUEST_TAKE_PHOTO) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
               // A null tempCameraFile returns from onActivityResult without starting a crop.
               val path = ImageUtil.uriToFile(this@ProfileUpDataActivity,tempCameraFile?:return).path
                beginCrop(path)
            } else {
                val selectPhotos = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                if (selectPhotos.isNullOrEmpty()) return
                beginCrop(selectPhotos[0].path)
            }
        } else if (requestCode == Code.REQUEST_SELECT_IMAGE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (data == null) return
                // Only the first parsed file is cropped.
                OtherTools.parseUserSelectedPhotoFromSystemAlbum(data,1,object : OtherTools.IParseUserSelectedPhotoCallback{
                    override fun onUserSelectedPhoto(photoFileList: List<File>) {
                        beginCrop(photoFileList[0].path)
                    }
                })
            } else {
                val selectPhotos = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                if (selectPhotos.isNullOrEmpty()) return
                beginCrop(selectPhotos[0].path)
            }

        }else if(requestCode == Code.REQUEST_SELECT_COUNTRY) {
            // A missing or wrongly typed extra makes country null, which clears hometownId and the
            // shown name.
            val country = data?.getSerializableExtra("country") as? CountryEntity
            hometownId = country?.countryId
            val hometownTv = findViewById<TextView?>(R.id.hometownTv)
            hometownTv?.text = country?.countryName
            val hometownIv = findViewById<ImageView?>(R.id.hometownIv)
            load(hometownIv, country?.countryIcon)
            AppApi.uploadBehavior("注册页面", "", "点击", "完善资料页面", "选择家乡")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The same listener instance stored in moveBtnListener is removed, so the root's tree
        // observer no longer holds it after destroy.
        findViewById<ConstraintLayout?>(R.id.rootLayout)?.viewTreeObserver?.removeOnGlobalLayoutListener(moveBtnListener)
        moveBtnListener = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Every back key event goes to onKey, which always returns true, so the default back
            // behaviour never runs on this screen.
            return onKey(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }

    fun onKey(keyCode: Int, event: KeyEvent): Boolean {
        // Only ACTION_DOWN acts. When the skip button is visible, back works like skip and opens
        // the main screen; otherwise it clears the collected activities and quits the app.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            val skipImage = findViewById<TouchDownImageView?>(R.id.skipImage)
            if (skipImage?.isVisible() == true) {
                Navigator.navProfileToMain(this)
                finishActivity()
            } else {
                ActivityCollector.removeAllActivity()
                ToolsForThisProject.quitApp("ProfileUpDataActivity", this)
            }
        }
        return true
    }

    fun saveUserInfo(
        avatar: String,
        nick: String,
        birthday: String,
        gender: String,
        hometownId: String?,
        invitationCode: String?
    ) {
        // The loading dialog stays until one of the three callbacks dismisses it. On either error
        // the activity stays open with its fields intact for a retry.
        showLoadingDialog()
        UserApi
            .updateSelfInfo(
                avatar,
                nick,
                birthday,
                gender,
                hometownId,
                null,
                invitationCode
            )
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespLogin?>() {
                override fun onSuccess(login: RespLogin?) {
                    //保存亲密关系信息
                    if (login?.relationInfo != null) {
                        // The returned relation info, family fields and mount info are cached
                        // before the account is updated and the screen changes.
                        CommonInfoProvider.saveRelationInfo(login.relationInfo!!)
                    }
                    //保存家族信息
                    MMKVUtil.getInstance().encodePrimitive("familyName"+(login?.user?.userId?:""), login?.bhAchName?:"")
                    MMKVUtil.getInstance().encodePrimitive("familyLevel"+(login?.user?.userId?:""), login?.bhLevel?:"")
                    MMKVUtil.getInstance().encodePrimitive("familyImgUrl"+(login?.user?.userId?:""), login?.bhAchUrl?:"")
                    //保存座驾信息
                    if (login?.mountParam != null) {
                        CommonInfoProvider.saveMountParam(login.mountParam!!)
                    }
                    dismissLoadingDialog()
                    if (login?.user != null) {
                        UserAccountProvider.instance()
                            .updateUser(login.user!!)
                    }
                    // This gender is the parameter, the numeric code from getGender, not the
                    // display text in the field; "2" is the female code.
                    if (gender == "2") {
                        // 上报女性用户事件
                        track("sex_woman")
                    }
                    Navigator.navProfileToMain(mContext)
                    // EventLoginSuccess is posted after navigation starts and before this activity
                    // finishes.
                    EventBus.getDefault()
                        .post(EventLoginSuccess())
                    finishActivity()
                }

                override fun onApiError(errorCode: Int, message: String?, data: Any?) {
                    toast(message)
                    dismissLoadingDialog()
                }

                override fun onNetError(message: String?) {
                    toast(R.string.net_error)
                    dismissLoadingDialog()
                }
            })
    }

    fun initHomeTown() {
        val showSkip = intent?.getBooleanExtra("showSkip", false)
        val hometownId = intent?.getStringExtra("hometownId")
        val hometown = intent?.getStringExtra("hometown")
        val hometownIcon = intent?.getStringExtra("hometownIcon")

        // The hometown is prefilled only when the id, name and icon extras are all non-blank;
        // otherwise it is left for the user to pick.
        if (!hometownId.isNullOrBlank() && !hometown.isNullOrBlank() && !hometownIcon.isNullOrBlank()) {
            // The local hometownId shadows the field, so this. is needed to store it.
            this.hometownId = hometownId
            val hometownTv = findViewById<TextView?>(R.id.hometownTv)
            hometownTv?.text = hometown
            val hometownIv = findViewById<ImageView?>(R.id.hometownIv)
            load(hometownIv, hometownIcon)
        }

        // The skip button's visibility also decides what back does in onKey: visible means go to
        // main, hidden means quit the app.
        if (showSkip == true) {
            val skipImage = findViewById<TouchDownImageView?>(R.id.skipImage)
            skipImage?.apply {
                visible()
                setOnClickListener {
                    Navigator.navProfileToMain(this@ProfileUpDataActivity)
                    AppApi.uploadBehaviorNow("注册页面", null, "点击", "跳过")
                    finishActivity()
                }

            }

        } else {
            val skipImage = findViewById<TouchDownImageView?>(R.id.skipImage)
            // inVisible is used here, and onKey reads the result through isVisible.
            skipImage?.let { inVisible(it) }
        }
    }

    /**
     * 控制是否显示邀请码输入框
     */
    private fun showInvitationCodeLayout() {
        // A missing value decodes as "", so the invitation code group is shown only when the
        // cached flag is exactly "1".
        val show: String = MMKVUtil.getInstance().decodePrimitive( "showInvitationCodeLayout",String::class.java) ?: ""
        if ("1" == show) {
            findViewById<Group?>(R.id.invitationCodeLayout)?.visible()
        } else {
            findViewById<Group?>(R.id.invitationCodeLayout)?.gone()
        }
    }
}
