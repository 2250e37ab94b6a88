/*
 * Collects a new user's profile during registration (avatar, nickname, birthday, gender, hometown
 * and an optional invitation code) and hands it to profileCallback when submit is tapped. An
 * avatar moves from a camera or gallery pick, through onActivityResult, to a 1:1 crop, Luban
 * compression, a local preview and an upload, after which head holds the uploaded file name.
 * Dialogs, the text watcher and the country picker write straight into the shared fields, and
 * submit reads those fields as they stand. A global-layout listener added in initView shifts the
 * body above the keyboard until onDestroyView removes it.
 */
package com.bribemex.kisslive.ui.fragment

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
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import cn.dranovel.other.utils.OtherTools

import com.canhub.cropper.CropImageContract
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.Code
import com.bribemex.kisslive.model.CountryEntity
import com.bribemex.kisslive.model.LoginEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.ui.activity.PhoneLoginActivity
import com.bribemex.kisslive.ui.activity.SelectCountryActivity
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog
import com.bribemex.kisslive.ui.widget.dialog.DateSelectDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.GenderDialog
import com.bribemex.kisslive.util.AppUtil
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
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import com.huantansheng.easyphotos.EasyPhotos

import top.zibin.luban.Luban

import io.reactivex.Observable

import java.io.File
import java.io.IOException
import java.util.Locale

import io.reactivex.functions.Consumer

@Layout(R.layout.fragment_profile_install)
class ProfileInstallFragment : BaseFragment() {
    /**
     * Avatar value sent on submit: the cached profile URL at first, then a local file path after a
     * pick, then only the last path segment returned by the upload.
     */
    var head: String? = ""
    /**
     * Kept in step with the nickname field by the text watcher, so it reflects the last edit even
     * when the user never leaves the field.
     */
    var nick: String? = ""
    /**
     * year, month and day are stored exactly as DateSelectDialog passes them back and are only
     * joined for display.
     */
    var year: String? = ""
    var month: String? = ""
    var day: String? = ""
    var gender: String? = ""
    /**
     * Stays null until either the fragment arguments or the country picker supply an id; it is
     * passed to save as is, so it may still be null on submit.
     */
    private var hometownId: String? = null
    var profileCallback: PhoneLoginActivity.ProfileCallback? = null
    /**
     * Holds the MediaStore URI given to the camera on Android 13 and later, because the result for
     * that path is read from this field and not from the returned intent.
     */
    var tempCameraFile: Uri? = null
    /**
     * Kept in a field so onDestroyView can remove the same listener instance.
     */
    var moveBtnListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Created lazily on the first upload and then reused for later ones.
     */
    private var uploadUtil: UploadUtil? = null

    /**
     * Registered when the fragment is created, as the Activity Result API requires. The cropped
     * result is turned into a file path and sent on to compress.
     */
    private val avatarCropLauncher =
        registerForActivityResult(CropImageContract()) { result ->
            CropCanhubUtil.getFileFromUri(requireContext(), result, object : CropCanhubUtil.PathCallback {
                override fun onResult(path: String) {
                    compress(path)
                }
            })
        }

    /**
     * Last step of every avatar source: camera and gallery results, on both API branches, all
     * arrive here as a file path.
     */
    private fun beginCrop(path: String) {
        // Returns without cropping when the parsed path has no last segment; the value itself is
        // not used after this check.
        val uri = Uri.parse(path).lastPathSegment ?: return
        val file = File(path)
        // Asks for a 1:1 aspect ratio with a 500 x 500 output, so the avatar is square.
        val options = CropCanhubUtil.buildCropContractOptions(file, 1f, 1f, 500, 500)
        avatarCropLauncher.launch(options)
    }

    override fun initData() {

    }

    /**
     * Wires every input to the shared fields and reports each tap through AppApi.uploadBehavior;
     * the hometown, profile and keyboard setup run last because they write into views found here.
     */
    override fun initView(view: View?) {
        AppApi.uploadBehavior("注册页面", null, "浏览", "完善资料页面")
        // Tapping any blank part of the body hides the soft keyboard.
        requireView().findViewById<ConstraintLayout>(R.id.body)?.setOnClickListener {
            ViewUtil.closeInputWindow(activity)
        }
        requireView().findViewById<View>(R.id.avatarClickView)?.setOnClickListener {
            showAvatarSelect()

            AppApi.uploadBehavior("注册页面", null, "点击", "添加头像")
        }
        requireView().findViewById<EditText>(R.id.nickNameEt)?.setOnClickListener {
            AppApi.uploadBehavior("注册页面", null, "点击", "点击昵称")

        }
        requireView().findViewById<EditText>(R.id.nickNameEt)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                nick = "$s"
            }

        })

        showInvitationCodeLayout()

        requireView().findViewById<TextView>(R.id.birthdayTv)?.setOnClickListener {
            val dialog = DateSelectDialog()
            dialog.setListener(object : DateSelectDialog.DateSelectListener {
                // The text is shown as "y-m-d" from the dialog's strings with no reformatting, so
                // "2000", "1", "5" shows as 2000-1-5.
                override fun onDateSelect(y: String, m: String, d: String) {
                    year = y
                    month = m
                    day = d
                    requireView().findViewById<TextView>(R.id.birthdayTv)?.text = "$y-$m-$d"
                }

            })
            dialog.show(childFragmentManager, "date", activity)

            AppApi.uploadBehavior("注册页面", null, "点击", "点击生日")

        }
        requireView().findViewById<TextView>(R.id.genderTv)?.setOnClickListener {
            val dialog = GenderDialog()
            dialog.setCallback(object : GenderDialog.GenderCallback {
                override fun onGenderSelect(s: String?) {
                    gender = s
                    requireView().findViewById<TextView>(R.id.genderTv)?.text = s
                }

            })
            // Passes the current choice to the dialog through its arguments; gender starts as "",
            // so this branch runs on the first open as well.
            if (gender != null) {
                val bundle = Bundle()
                bundle.putString("gender", gender)
                dialog.arguments = bundle
            }
            dialog.show(childFragmentManager, "gender", activity)

            AppApi.uploadBehavior("注册页面", null, "点击", "点击性别")

        }
        requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.setOnClickListener {
            // Nothing in this class changes the enabled state, so whatever sets it decides when
            // submit is allowed.
            if (requireView().findViewById<TouchDownTextView?>(R.id.submitTv)?.isEnabled != true)
                return@setOnClickListener
            // Every field except hometownId is force-unwrapped; the invitation code falls back to
            // "" when the field is missing or empty.
            profileCallback?.save(
                head!!,
                nick!!,
                year!!,
                month!!,
                day!!,
                gender!!,
                hometownId,
                requireView().findViewById<EditText?>(R.id.invitationCodeEt)?.text?.toString() ?: ""
            )
        }
        requireView().findViewById<View>(R.id.hometownClickView)?.setOnClickListener {
            val intent = Intent(context, SelectCountryActivity::class.java)
            intent.putExtra("type", "regist")
            // The country comes back in onActivityResult under REQUEST_SELECT_COUNTRY; the
            // "regist" type extra is left for SelectCountryActivity to read.
            startActivityForResult(intent, Code.REQUEST_SELECT_COUNTRY)

            AppApi.uploadBehavior("注册页面", "", "点击", "完善资料页面", "点击家乡")

        }

        // Order matters only in that all three calls need the view already inflated; initProfile
        // may overwrite head with the cached avatar.
        initHomeTown()
        initProfile()
        setMoveBtnListener()

    }

    /**
     * Prefills the hometown from fragment arguments, but only when the id, name and icon are all
     * present and non-blank; if any one is missing, nothing is set.
     */
    fun initHomeTown() {
        val id = arguments?.getString("hometownId")
        val name = arguments?.getString("hometown")
        val icon = arguments?.getString("hometownIcon")
        if (!id.isNullOrBlank() && !name.isNullOrBlank() && !icon.isNullOrBlank()) {
            hometownId = id
            requireView().findViewById<TextView>(R.id.hometownTv)?.text = name
            load(requireView().findViewById<ImageView>(R.id.hometownIv), icon)
        }
    }

    /**
     * Any result other than RESULT_OK, including a cancelled picker, is dropped before the request
     * code is checked. Exceptions from parsing or cropping are only printed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        try {
            if (requestCode == Code.REQUEST_TAKE_PHOTO) {
                // Android 13 and later use the system camera with tempCameraFile; older versions
                // use EasyPhotos, which returns a Photo list under "keyOfEasyPhotosResult".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (tempCameraFile != null) {
                        beginCrop(ImageUtil.uriToFile(activity, tempCameraFile).path)
                    }
                } else {
                    val photos = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                    if (!photos.isNullOrEmpty()) {
                        beginCrop(photos[0].path)
                    }
                }
            } else if (requestCode == Code.REQUEST_SELECT_IMAGE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (data != null) {
                        // The system album result is parsed into files with a limit of 1, and the
                        // first file is cropped.
                        OtherTools.parseUserSelectedPhotoFromSystemAlbum(data, 1, object : OtherTools.IParseUserSelectedPhotoCallback {
                            override fun onUserSelectedPhoto(photoFileList: List<File>) {
                                beginCrop(photoFileList[0].path)
                            }
                        })
                    }
                } else {
                    val list = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                    if (!list.isNullOrEmpty()) {
                        beginCrop(list[0].path)
                    }
                }
            } else if (requestCode == Code.REQUEST_SELECT_COUNTRY) {
                // If the extra is missing or is not a CountryEntity, the cast gives null, so
                // hometownId, the name and the icon are all set to null.
                val country = data?.getSerializableExtra("country") as? CountryEntity
                hometownId = (country?.countryId)
                requireView().findViewById<TextView>(R.id.hometownTv)?.text = (country?.countryName)
                load(requireView().findViewById<ImageView>(R.id.hometownIv), (country?.countryIcon))

                AppApi.uploadBehavior("注册页面", "", "点击", "完善资料页面", "选择家乡")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun showAvatarSelect() {
        // Returns when the fragment is detached or its activity is being destroyed, so the dialog
        // is never shown on a dead activity.
        val activity = activity ?: return
        if (AppUtil.checkActivityDestroy(activity))
            return
        DialogProvider.createFilterDialog(object : CommonFilterDialog.OnSelectListener {
            override fun onSelect(what: String) {
                if (what == getString(R.string.camera)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val request =
                            permissions.request(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO
                            ).compose(RxSchedulersHelper.threadOnIOMain())
                        request.subscribe(Consumer<Boolean> { granted ->
                            if (granted) {
                                val iCam = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                // A fresh URI is created for each capture and overwrites the
                                // previous one; onActivityResult reads the latest.
                                tempCameraFile = FileUtil.createImageUri(activity)
                                iCam.putExtra(MediaStore.EXTRA_OUTPUT, tempCameraFile)
                                iCam.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                iCam.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                startActivityForResult(iCam, Code.REQUEST_TAKE_PHOTO)
                            } else {
                                R.string.photo_permission.toast()
                            }
                        })
                    } else {
                        // The second argument asks EasyPhotos for a camera-only flow; its result
                        // reaches onActivityResult under the same REQUEST_TAKE_PHOTO code.
                        EasyPhotos.createCamera(activity, true).setFileProviderAuthority("com.bribemex.kisslive.provider")
                            .start(Code.REQUEST_TAKE_PHOTO)
                    }
                } else if (what == getString(R.string.gallery)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val request =
                            permissions.request(
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO
                            ).compose(RxSchedulersHelper.threadOnIOMain())
                        request.subscribe(Consumer<Boolean> { granted ->
                            if (granted) {
                                // Passes this fragment so the album result comes back to this
                                // fragment's onActivityResult.
                                OtherTools.openSystemAlbum(this@ProfileInstallFragment, Code.REQUEST_SELECT_IMAGE)
                            } else {
                                R.string.photo_permission.toast()
                            }
                        })
                    } else {
                        EasyPhotos.createAlbum(activity, true, false, GlideEngine.getInstance())
                            .setFileProviderAuthority("com.bribemex.kisslive.provider").setPuzzleMenu(false).setCleanMenu(false).setGif(false)
                            .start(Code.REQUEST_SELECT_IMAGE)
                    }
                }
            }
        }, getString(R.string.camera), getString(R.string.gallery)).show(
            activity.supportFragmentManager,
            "PhotoDialog",
            activity
        )

    }

    /**
     * Runs Luban on an IO thread and, back on the main thread, passes one path to setAvatarPath. A
     * blank path stops early with an error toast.
     */
    fun compress(imagePath: String) {
        if (imagePath.isBlank()) {
            R.string.picker_image_error.toast()
            return
        }
        "compress $imagePath".log()
        val images = ArrayList<String>()
        images.add(imagePath)
        Observable.just<MutableList<String>>(images)
            .map<MutableList<String>> { list ->
                try {
                    // With ignoreBy(200), Luban leaves files under 200 KB uncompressed; the filter
                    // also skips empty paths and .gif files, so those keep their original path.
                    val files = Luban.with(context)
                        .ignoreBy(200)
                        .setTargetDir(FileUtil.getImageCachePath())
                        .filter { path: String? ->
                            (!TextUtils.isEmpty(path) && !path!!.lowercase(Locale.getDefault())
                                .endsWith(".gif"))
                        }
                        .setFocusAlpha(true)
                        .load(list)
                        .get()
                    // A failed or empty compression falls through to return the input list, so the
                    // original image is still used.
                    if (files != null && files.isNotEmpty()) {
                        val compressedPaths: MutableList<String> = ArrayList()
                        for (file in files!!) {
                            compressedPaths.add(file.absolutePath)
                        }
                        return@map compressedPaths
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return@map list
            }
            .compose(RxSchedulersHelper.threadOnIOMain())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.lifecycle)))
            .subscribe(Consumer { result: MutableList<String> ->
                setAvatarPath(if (result.isNotEmpty()) result[0] else images[0])
            })
    }

    /**
     * The cached LoginEntity is cast without a null check. The nickname is copied only when it is
     * non-blank, and the text watcher then copies it into nick.
     */
    private fun initProfile() {
        val info = InfoCacheUtil.infoCacheRead(
            LoginEntity::class.java
        ) as LoginEntity
        setAvatarUrl(info.avatar)
        if (!info.nickName.isNullOrBlank()) {
            requireView().findViewById<EditText?>(R.id.nickNameEt)?.setText(info.nickName)
        }
    }

    private fun setAvatarUrl(url: String?) {
        // head takes the cached URL, or "" when it is null, so submit sends the existing avatar if
        // the user never picks a new one.
        head = url ?: ""
        requireView().findViewById<ImageView>(R.id.avatarAddIv).visibility = View.GONE
        // The suffix string is passed to loadUrlWithSize unchanged to choose the loaded size.
        requireView().findViewById<ShapeableImageView>(R.id.avatarIv)?.loadUrlWithSize(
            url ?: "", "_200x200_100_100"
        )
    }

    private fun showInvitationCodeLayout() {
        // The layout is shown only when the stored value is exactly "1"; a missing value counts as
        // "" and hides it.
        if ("1" == (MMKVUtil.instance.decodePrimitive("showInvitationCodeLayout", String::class.java)
                ?: "")
        ) {
            requireView().findViewById<Group>(R.id.invitationCodeLayout)?.visible()
        } else {
            requireView().findViewById<Group>(R.id.invitationCodeLayout)?.gone()
        }
    }

    /**
     * Shows the local file at once and starts the upload; head holds the local path until the
     * upload completes.
     */
    fun setAvatarPath(path: String) {
        head = path
        requireView().findViewById<ImageView>(R.id.avatarAddIv).visibility = View.GONE
        Loader.load(path, requireView().findViewById<ShapeableImageView>(R.id.avatarIv), ImageLoaderKit.getDefaultImage())
        uploadImage(head!!)
    }

    private fun setMoveBtnListener() {
        // Scrolls the body up when the keyboard would cover the invitation code field.
        moveBtnListener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            activity?.getWindow()?.decorView?.getWindowVisibleDisplayFrame(r)
            val screenHeight = activity?.getWindow()?.decorView?.height ?: 0
            // Example: decor height 2000 px with a visible frame bottom of 1200 px gives a
            // keyboard height of 800 px; a field bottom of 1500 px and a 70 dp margin of 210 px at
            // 3x density give 290 px, so scrollToY is 510 and the body scrolls by 510 + 30 = 540
            // px.
            val keyboardHeight = screenHeight - (r.bottom)
            val marginBottom = getDpInt(70)
            val inviteCodeLocationBottom = screenHeight - (requireView().findViewById<EditText>(R.id.invitationCodeEt)?.bottom ?: 0) - marginBottom
            val scrollToY = keyboardHeight - inviteCodeLocationBottom
            val bodyLayout = requireView().findViewById<ConstraintLayout>(R.id.body)
            if (scrollToY > 0) {
                bodyLayout?.scrollTo(0, scrollToY + getDpInt(10))
            } else {
                // Once the keyboard is hidden or the field is clear of it, the body returns to its
                // unscrolled position.
                bodyLayout?.scrollTo(0, 0)
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.body)?.getViewTreeObserver()?.addOnGlobalLayoutListener(moveBtnListener)
    }

    override fun onDestroyView() {
        // body is already out of the window here, so the listener is removed from the window's
        // observer, which is the one it was merged into on attach.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(moveBtnListener)
        moveBtnListener = null
        super.onDestroyView()
    }

    /**
     * The same view is looked up as a MaterialButton to show it and as a TextView to set its
     * status text. It moves from uploading to in review on success, or to failed on error.
     */
    private fun uploadImage(file: String) {
        R.string.uploading.toast()
        showLoadingDialog()
        requireView().findViewById<MaterialButton>(R.id.uploadingIv)?.visible()
        requireView().findViewById<TextView>(R.id.uploadingIv)?.text = resources.getString(R.string.uploading)
        if (uploadUtil == null) {
            uploadUtil = UploadUtil()
        }
        uploadUtil!!.upload(
            context, file, object : UploadUtil.UploadCallback {
                override fun onProgress(per: Int) {

                }

                override fun onCompleted(bucketName: String, pathName: String) {
                    dismissLoadingDialog()
                    // Keeps only the text after the last "/", so "user/abc.jpg" becomes "abc.jpg".
                    // This is the value submit sends as head.
                    head = pathName.substring(pathName.lastIndexOf("/") + 1, pathName.length)
                    requireView().findViewById<MaterialButton?>(R.id.uploadingIv)?.visible()
                    requireView().findViewById<TextView?>(R.id.uploadingIv)?.text = resources.getString(R.string.update_image_inreview)
                }

                // On error, head keeps the local file path set by setAvatarPath.
                override fun onError() {
                    requireView().findViewById<MaterialButton?>(R.id.uploadingIv)?.visible()
                    requireView().findViewById<TextView>(R.id.uploadingIv)?.text = resources.getString(R.string.upload_failed)
                    dismissLoadingDialog()
                }
            }, "Image"
        )
    }
}
