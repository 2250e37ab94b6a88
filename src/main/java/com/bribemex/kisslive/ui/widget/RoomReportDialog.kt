/*
 * Shows a bottom-sheet report form: it reads a list of reasons and a target user id from MMKV,
 * offers the reasons as a single-choice list, takes a description capped at 500 characters, and
 * holds a grid of up to nine picked images or videos. Picker results come back through
 * onActivityResult. Images are compressed by Luban off the main thread and added to the grid
 * adapter with uploadingState 1. Each item is then uploaded through UploadUtil, whose callbacks
 * set its state to 0 with an imgPath, or to 2. checkCommit runs after every change to the reason,
 * the text or the grid, and it enables the commit button only when every condition holds. The
 * commit joins the uploaded names with commas and sends them through AppApi.commitReport, while
 * the RoomDataCenter controller shows the loading state and drops its reference to this dialog in
 * onDestroy.
 */
package com.bribemex.kisslive.ui.widget

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.other.utils.OtherTools
import com.draggable.library.extension.ImageViewerHelper
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.Code
import com.bribemex.kisslive.model.PhotoWallEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.PlayVideoActivity
import com.bribemex.kisslive.ui.activity.UploadWarmUpActivity
import com.bribemex.kisslive.ui.adapter.FeedBackImageAdapter
import com.bribemex.kisslive.ui.adapter.ReportReasonAdapter
import com.bribemex.kisslive.ui.view.RoundAngleImageView
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.pop.WarmUpChooseLanguagePop
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.GlideEngine
import com.bribemex.kisslive.util.LogHelper
import com.bribemex.kisslive.util.UploadUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.reflect.TypeToken
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.EasyPhotos
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import top.zibin.luban.Luban
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import kotlinx.coroutines.runBlocking
import java.io.IOException
import java.util.Locale

/**
 * The mutable fields below are shared state read and written by the view listeners, the picker
 * callbacks, the Rx subscribers and the upload callbacks, all on the main thread.
 */
class RoomReportDialog : BottomSheetDialogFragment() {

    /**
     * Holds at most one listener, replaced by setOnDismissListener and called from onDismiss.
     */
    private var mOnDismissListener: OnDismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set in onCreate, before onCreateDialog builds the dialog, so that the
        // BottomSheetDialog theme is applied to it.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    /**
     * These are MMKV keys, not argument keys. A caller must store both the JSON reason list and
     * the user id under them before showing the dialog, or initView dismisses it straight away.
     */
    companion object {
        @JvmStatic
        val listDataTag = "RoomReportDialogList"
        @JvmStatic
        val toUserIdTag = "toUserIdTag"
    }

    private var rootView: View? = null
    /**
     * The same limit feeds the LengthFilter and the "n/500" counter, so the two always agree.
     */
    private val describeMaxLength = 500

    /**
     * It is replaced from MMKV in initView. Its index order matches the rows of the reason list,
     * which is how a tapped position maps back to a reason string.
     */
    var listData = mutableListOf<String>()
    var toUserId = ""
    /**
     * The chosen reason stays blank until a row is tapped, and checkCommit keeps the button
     * disabled while it is blank.
     */
    var type: String = ""
    /**
     * onStart runs every time the fragment becomes visible, and this flag limits the sheet setup
     * to the first call for each instance.
     */
    var isSet = false

    private var imageAdapter: FeedBackImageAdapter? = null
    /**
     * This caps the grid length, placeholder included: tryAdjustPhotoAddHolder adds the "+" cell
     * only while the size is under 9, and the pickers are told to return at most 9 minus the
     * current real items.
     */
    private val maxSize = 9
    private var uploadUtil: UploadUtil? = null

    /**
     * Set just before the API 33+ camera intent starts and read back in onActivityResult to find
     * the captured file.
     */
    var tempCameraFile: Uri? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The layout is inflated with no parent and handed to the dialog directly.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_report, null)
        rootView?.let { dialog.setContentView(it) }
        // initView may dismiss the dialog when its MMKV input is missing. The dialog object is
        // still returned because onCreateDialog must return one.
        initView()
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the controller's reference so the room controller does not keep a destroyed
        // fragment.
        RoomDataCenter.getInstance().controller.roomReportDialog = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (mOnDismissListener != null) {
            mOnDismissListener!!.onDismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        if (!isSet) {
            isSet = true
            // design_bottom_sheet is the Material container inside the dialog window, and its
            // behavior controls peek height and state.
            val bottomSheet = dialog?.window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                // MATCH_PARENT lets the expanded sheet fill the window, while the collapsed height
                // comes from peekHeight.
                bottomSheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                val sheetBehavior = BottomSheetBehavior.from(bottomSheet)

                // This is a first peek height used until the reason layout is measured.
                sheetBehavior.peekHeight = 300.getDpInt()

                bottomSheet.rootView?.findViewById<LinearLayout>(R.id.reportReasonLayout)?.let {
                    // post runs after layout, when measuredHeight is known. The peek becomes the
                    // reason block plus a sixth of it: a 600px block gives 600 + 100 = 700px,
                    // which shows a strip of the form below the reasons.
                    it.post {
                        val layout =
                            bottomSheet.findViewById<LinearLayout>(R.id.reportReasonLayout)
                        val i = layout.measuredHeight / 6
                        sheetBehavior.peekHeight = layout.measuredHeight + i
                    }
                }
                // The sheet opens collapsed, so at first only the reason list and the cancel
                // button are visible.
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

                sheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(p0: View, p1: Int) {
                        val view =
                            bottomSheet.rootView?.findViewById<TouchDownTextView>(R.id.reportCancel)
                        // The cancel button is hidden while the sheet moves or is expanded and
                        // shown again when it collapses. Other states, such as hidden or
                        // half-expanded, leave its visibility as it was.
                        when (p1) {
                            BottomSheetBehavior.STATE_DRAGGING, BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.STATE_SETTLING -> {
                                view?.gone()
                            }

                            BottomSheetBehavior.STATE_COLLAPSED -> {
                                view?.visible()
                            }
                        }
                        LogHelper.e(p1.toString())
                    }

                    override fun onSlide(p0: View, p1: Float) {
                    }
                })
            }
        }
    }

    private fun initView() {
        if (rootView == null) {
            return
        }
        // The reasons are stored as a JSON string. A missing value is parsed as an empty string,
        // and a null parse result falls back to an empty list.
        val listDataStr = MMKVUtil.getInstance().decodePrimitive(
            listDataTag,
            String::class.java
        ) as String?
        listData =
            GsonManager.parseJson2List(listDataStr ?: "", object :
                TypeToken<MutableList<String>>() {}.type) as MutableList<String>?
                ?: mutableListOf()

        toUserId = MMKVUtil.getInstance().decodePrimitive(
            toUserIdTag,
            String::class.java
        ) as String? ?: ""

        // Without reasons or a target user there is nothing to report. The dialog dismisses itself
        // and the remaining setup is skipped.
        if (listData.isEmpty() || toUserId.isBlank()) {
            this.dismissAllowingStateLoss()
            return
        }
        rootView?.findViewById<TouchDownImageView>(R.id.reportBackIv)
            ?.setOnClickListener { this.dismissAllowingStateLoss() }
        rootView?.findViewById<TouchDownTextView>(R.id.reportCancel)
            ?.setOnClickListener { this.dismissAllowingStateLoss() }

        // The click handlers for back and cancel are already set, so these three builders only
        // fill the form sections.
        setReasonList()
        setEditDescribe()
        setChooseImage()
    }

    private fun setChooseImage() {
        if (rootView == null) {
            return
        }

        // The grid has three columns, so nine cells fill three rows.
        val rv = rootView!!.findViewById<RecyclerView>(R.id.reportImagesRv) ?: return
        rv.layoutManager =
            GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)

        imageAdapter = FeedBackImageAdapter(mutableListOf())
        (imageAdapter as FeedBackImageAdapter).setOnItemClickListener { _, _, position ->
            val data = (imageAdapter as FeedBackImageAdapter).data[position] as PhotoWallEntity?
            data?.let {
                val entity = data as PhotoWallEntity
                if (entity.isPlaceHolder) {
                    trySelectImage()
                } else {
                    if (entity.isPhoto) {
                        (activity)?.apply {
                            val imageView =
                                this@RoomReportDialog.rootView?.findViewById<RoundAngleImageView>(R.id.uploadWarmUpImage)
                            ImageViewerHelper.showSimpleImage(
                                this,
                                "",
                                entity.localPath,
                                entity.localPath,
                                imageView,
                                false
                            )
                        }
                    } else {
                        // The video path is handed over through MMKV under PlayVideoActivity's key
                        // rather than as an intent extra.
                        MMKVUtil.getInstance()
                            .encodePrimitive(PlayVideoActivity.videoPathTag, entity.localPath)
                        Navigator.nav2PlayVideo(activity)
                    }
                }
            }
        }
        (imageAdapter as FeedBackImageAdapter).listener = (object : FeedBackImageAdapter.DeleteListener {
            override fun onDelete(position: Int) {
                // After a removal the trailing "+" cell may need to be added back, for example
                // when a full grid of nine drops to eight. The new item count can also change
                // whether commit is allowed.
                imageAdapter?.remove(position)
                tryAdjustPhotoAddHolder()
                checkCommit()
            }
        })

        rv.adapter = imageAdapter
        // This seeds the empty grid: with a size of 0 the placeholder is inserted at index 0.
        tryAdjustPhotoAddHolder()
    }

    private fun setEditDescribe() {
        if (rootView == null) {
            return
        }

        val rv = rootView!!.findViewById<AppCompatEditText>(R.id.reportDescribe) ?: return
        // LengthFilter silently cuts input, including pasted text, at 500 characters.
        rv.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(
                describeMaxLength
            )
        )
        rv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                val length = rootView!!.findViewById<AppCompatTextView>(R.id.reportDescribeLength)
                // Shows the current length against the cap, for example "42/500", then rechecks
                // the commit conditions.
                length?.text = "${p0?.toString()?.length}/${describeMaxLength}"
                checkCommit()
            }
        })
    }

    private fun setReasonList() {
        if (rootView == null) {
            return
        }

        // The language-picker entity is reused as a row model, with title and language both set to
        // the reason text.
        val dataSource = mutableListOf<WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity>()
        listData.forEach {
            val entity = WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity()
            entity.title = it
            entity.language = it
            dataSource.add(entity)
        }
        val adapter = ReportReasonAdapter(dataSource)
        // A selection is shown only when the host is a live UploadWarmUpActivity, using its
        // chooseLanguagePos. Otherwise the position is -1, meaning no row. A preselected row does
        // not set the reason type, so commit still waits for a tap.
        val chooseLanguagePos =
            if (AppUtil.checkActivityDestroy(context)) -1 else if (context is UploadWarmUpActivity) {
                (context as UploadWarmUpActivity).chooseLanguagePos
            } else -1
        adapter.selectedPosition = (chooseLanguagePos)
        adapter.setOnItemClickListener { _, _, position ->
            adapter.notifySingle(position)
            if (listData.isEmpty() || position >= listData.size) {
                return@setOnItemClickListener
            }
            type = listData[position]
            checkCommit()

            // Choosing a reason expands the sheet so the description and image sections come into
            // view.
            val bottomSheet = dialog?.window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheet ?: return@setOnItemClickListener
            val sheetBehavior = BottomSheetBehavior.from(bottomSheet)
            if (sheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        val rv = rootView?.findViewById<RecyclerView>(R.id.reportReasonRv)
        rv?.apply {
            layoutManager = LinearLayoutManager(rv.context, LinearLayoutManager.VERTICAL, false)
            this.adapter = adapter
            ViewUtil.setNoFlash(this)
        }
    }

    /**
     * Keeps exactly one "+" placeholder at the end while there is room. An empty grid gets the
     * placeholder at index 0, and [A, B] becomes [A, B, +]. A grid of nine real items gets none. A
     * grid of more than nine loses a trailing placeholder, so nine real items plus "+" drops the
     * "+". The whole grid is redrawn afterwards.
     */
    private fun tryAdjustPhotoAddHolder() {
        val data = imageAdapter?.data
        data?.let {
            if (data.size < maxSize) {
                val index = data.size - 1
                if (data.size == 0 || !(data[index] as PhotoWallEntity).isPlaceHolder) {
                    data.add(
                        index + 1,
                        PhotoWallEntity(true)
                    )
                }
            } else if (data.size > maxSize) {
                val photo = data[data.size - 1] as PhotoWallEntity
                if (photo.isPlaceHolder) {
                    data.removeAt(data.size - 1)
                }
            }
        }
        imageAdapter?.notifyDataSetChanged()
    }

    /**
     * The source picker offers camera, gallery and video. Each choice runs a runtime-permission
     * path on API 33+ and an EasyPhotos path below it, and every path reports back with a Code
     * request constant.
     */
    private fun trySelectImage() {
        val act = activity ?: return
        if (AppUtil.checkActivityDestroy(act)) {
            return
        }

        val dialog = DialogProvider.createFilterDialog(
            object : CommonFilterDialog.OnSelectListener {
                override fun onSelect(p0: String) {
                    //获取拍照权限
                    if (p0 == act.getString(R.string.camera)) {
                        if (android.os.Build.VERSION.SDK_INT >= 33) {
                            // RxPermissions emits true only when all three permissions are
                            // granted. A refusal shows the photo_permission toast and starts
                            // nothing.
                            RxPermissions(activity!!)
                                .request(
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_MEDIA_IMAGES,
                                    Manifest.permission.READ_MEDIA_VIDEO
                                )
                                .compose(RxSchedulersHelper.threadOnIOMain())
                                .`as`(
                                    AutoDispose.autoDisposable(
                                        AndroidLifecycleScopeProvider.from(this@RoomReportDialog)
                                    )
                                )
                                .subscribe { p0 ->
                                    if (p0) {
                                        val intent =
                                            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                        // The output URI is stored in a field because the camera
                                        // result intent does not carry the path back.
                                        // onActivityResult turns this URI into a file.
                                        tempCameraFile = FileUtil.createImageUri(activity!!)
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempCameraFile)
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                        // The camera is started from the host activity with
                                        // REQUEST_TAKE_PHOTO as the request code.
                                        act.startActivityForResult(intent, Code.REQUEST_TAKE_PHOTO)
                                    } else {
                                        toast(R.string.photo_permission)
                                    }
                                }
                        } else {
                            EasyPhotos.createCamera(activity!!, true)
                                .setFileProviderAuthority("com.bribemex.kisslive.provider").start(
                                    Code.REQUEST_TAKE_PHOTO
                                )
                        }
                    } else if (p0 == act.getString(R.string.gallery)) {
                        //获取相册权限
                        if (android.os.Build.VERSION.SDK_INT >= 33) {
                            RxPermissions(activity!!).request(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO
                            ).compose(RxSchedulersHelper.threadOnIOMain()).`as`(
                                AutoDispose.autoDisposable(
                                    AndroidLifecycleScopeProvider.from(this@RoomReportDialog)
                                )
                            ).subscribe { p0 ->
                                if (p0) {
                                    OtherTools.openSystemAlbum(
                                        this@RoomReportDialog.requireActivity(),
                                        Code.REQUEST_SELECT_IMAGE
                                    )
                                } else {
                                    toast(R.string.photo_permission)
                                }
                            }
                        } else {
                            // The selection count is limited to the free slots: with 3 real items
                            // in the grid, at most 6 can be picked.
                            EasyPhotos.createAlbum(
                                activity!!, true, false, GlideEngine.getInstance()
                            ).setFileProviderAuthority("com.bribemex.kisslive.provider")
                                .setCount(maxSize - getPhotoSize())
                                .setCleanMenu(false)
                                .setGif(false)
                                .start(Code.REQUEST_SELECT_IMAGE)
                        }
                    } else if (p0 == act.getString(R.string.video_easy_photos)) {
                        if (android.os.Build.VERSION.SDK_INT >= 33) {
                            RxPermissions(activity!!).request(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO
                            )
                                .compose(RxSchedulersHelper.threadOnIOMain())
                                .`as`(
                                    AutoDispose.autoDisposable(
                                        AndroidLifecycleScopeProvider.from(this@RoomReportDialog)
                                    )
                                )
                                .subscribe { p0 ->
                                    if (p0) {
                                        val intent = Intent(
                                            MediaStore.ACTION_PICK_IMAGES
                                        )
                                        intent.type = "video/*"
                                        act.startActivityForResult(
                                            intent,
                                            Code.REQUEST_SELECT_VIDEO
                                        )
                                    } else {
                                        toast(R.string.photo_permission)
                                    }
                                }
                        } else {
                            EasyPhotos.createAlbum(
                                activity,
                                true,
                                false,
                                GlideEngine.getInstance()
                            ).setFileProviderAuthority("com.bribemex.kisslive.provider")
                                .setCount(maxSize - getPhotoSize())
                                .filter("video")
                                .setPuzzleMenu(false)
                                .setCleanMenu(false)
                                .start(Code.REQUEST_SELECT_VIDEO)
                        }
                    }
                }
            }, act.getString(R.string.camera), act.getString(R.string.gallery),
            act.getString(R.string.video_easy_photos)
        )
        // The picker is shown on the activity's fragment manager, not this fragment's child
        // manager.
        dialog.show(
            act.supportFragmentManager,
            "PhotoDialog", act
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed picks are ignored and the grid stays unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        try {
            val selectedPaths = ArrayList<String?>()
            if (requestCode == Code.REQUEST_TAKE_PHOTO) {
                // On API 33+ the captured image is the file behind tempCameraFile. Below that,
                // EasyPhotos returns a Photo list under "keyOfEasyPhotosResult", and only its
                // first entry is used.
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    if (tempCameraFile != null) {
                        val file = ImageUtil.uriToFile(activity, tempCameraFile)
                        selectedPaths.add(file.path)
                    }
                } else {
                    val selectedPhotos =
                        data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                    if (selectedPhotos != null && selectedPhotos.isNotEmpty()) {
                        selectedPaths.add(selectedPhotos[0].path)
                    }
                }
                // Captures count as images: they go in the first list and are compressed, and the
                // video list is empty.
                compress(selectedPaths, ArrayList())
            } else if (requestCode == Code.REQUEST_SELECT_IMAGE) {
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    if (data != null) {
                        // The system album result is parsed asynchronously with room for 9 minus
                        // the current items, so compress is called inside the callback, once the
                        // file list exists.
                        OtherTools.parseUserSelectedPhotoFromSystemAlbum(
                            data,
                            maxSize - getPhotoSize()
                        ) { photoFileList ->
                            for (file in photoFileList) {
                                selectedPaths.add(file.path)
                            }
                            compress(selectedPaths, ArrayList())
                        }
                    }
                } else {
                    val selectedPhotos =
                        data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                    if (!CollectionUtil.isEmpty(selectedPhotos)) {
                        selectedPhotos?.forEach {
                            selectedPaths.add(it.path)
                        }
                        compress(selectedPaths, ArrayList())
                    }
                }
            } else if (requestCode == Code.REQUEST_SELECT_VIDEO) {
                // On API 33+ one video URI comes from data.data. Older pickers return a list, and
                // only paths ending in "mp4" are kept.
                val selectedPhotos = ArrayList<Photo>()
                if (data != null) {
                    if (android.os.Build.VERSION.SDK_INT >= 33) {
                        data.data?.let {
                            val file = ImageUtil.uriToFile(activity, it)
                            selectedPaths.add(file.path)
                        }
                    } else {
                        val s = data.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                        s?.let { selectedPhotos.addAll(it) }
                        if (selectedPhotos.isNotEmpty()) {
                            for (photo in selectedPhotos) {
                                if (photo.path.endsWith("mp4")) {
                                    selectedPaths.add(photo.path)
                                }
                            }

                        }
                    }
                }
                // Videos go in the second list, so they skip Luban and are added to the grid as
                // they are.
                compress(ArrayList(), selectedPaths)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Images run through the Luban chain on the IO scheduler, and videos pass through untouched. The
     * predicate handed to it rejects null, empty and any path containing ".gif" in any letter
     * case.
     */
    private fun compress(selectedPaths: java.util.ArrayList<String?>, videoPaths: ArrayList<String?>) {
        val dialog = this
        Observable.just(selectedPaths).map { paths ->
            try {
                // Luban leaves files under 200 KB uncompressed and writes its output into the
                // image cache folder.
                val files = Luban.with(dialog.activity)
                    .ignoreBy(200)
                    .setTargetDir(FileUtil.getImageCachePath())
                    .filter { path -> path != null && !TextUtils.isEmpty(path) && !path.lowercase(Locale.getDefault())
                        .contains(".gif") }
                    .setFocusAlpha(true)
                    .load(paths)
                    .get()
                // If Luban returns no files, or throws an IOException, the original paths are used
                // so the picked images are still added.
                if (files != null && files.size > 0) {
                    val resultPaths = ArrayList<String>()
                    for (file in files) {
                        resultPaths.add(file.absolutePath)
                    }
                    resultPaths
                } else {
                    paths
                }
            } catch (e: IOException) {
                e.printStackTrace()
                paths
            }
        }.compose(RxSchedulersHelper.threadOnIOMain())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe { paths1 ->

                paths1.forEach {
                    val photo = PhotoWallEntity()
                    photo.localPath = it
                    photo.uploadingState = 1
                    photo.isPhoto = true
                    var indexOfAdd = imageAdapter?.data?.size!! - 1

                    if (imageAdapter != null && !(imageAdapter!!.data[indexOfAdd] as PhotoWallEntity).isPlaceHolder) {
                        indexOfAdd++
                    }
                    imageAdapter?.addData(indexOfAdd, photo)
                }
                videoPaths.forEach {
                    val photo = PhotoWallEntity()
                    photo.localPath = it
                    photo.uploadingState = 1
                    photo.isPhoto = false
                    var indexOfAdd = imageAdapter?.data?.size!! - 1

                    if (imageAdapter != null && !(imageAdapter!!.data[indexOfAdd] as PhotoWallEntity).isPlaceHolder) {
                        indexOfAdd++
                    }
                    imageAdapter?.addData(
                        indexOfAdd,
                        photo
                    )
                }
                // The insertions above can push the grid past nine, for example nine real items
                // plus "+", so the placeholder is trimmed here.
                tryAdjustPhotoAddHolder()
                // New entries have uploadingState 1, so this call disables commit until their
                // uploads finish.
                checkCommit()

                // Images are uploaded first; videos start once the image job has finished
                runBlocking {
                    if (paths1.isNotEmpty()) {
                        // When the activity is null the image job is never launched and join is
                        // skipped, so only the video uploads run.
                        activity?.lifecycleScope?.let { scope ->
                            CoroutinesUtil.launchIO(scope)
                            {
                                paths1.forEach {
                                    uploadImage(it)
                                }
                            }
                        }?.join()
                    }
                    videoPaths.forEach {
                        uploadImage(it)
                    }
                }
            }
    }

    /**
     * One UploadUtil is created lazily and reused for every upload from this dialog.
     */
    private fun uploadImage(selectedPath: String?) {
        if (uploadUtil == null) {
            uploadUtil = UploadUtil()
        }
        uploadUtil?.upload(activity, selectedPath, object : UploadUtil.UploadCallback {
            override fun onProgress(progress: Int) {
            }

            // Completion is matched to grid entries by local path, so every entry with the same
            // path is updated. Only the part after the last "/" is kept as imgPath: "a/b/c.jpg"
            // becomes "c.jpg". The state check skips entries that are already done, which avoids a
            // redundant redraw.
            override fun onCompleted(bucketName: String, pathName: String) {
                // Results that arrive after the host activity is gone are dropped.
                if (activity == null || activity!!.isFinishing || activity!!.isDestroyed) {
                    return
                }
                imageAdapter?.data?.forEach {
                    it as PhotoWallEntity
                    if (it.localPath == selectedPath) {
                        if (it.uploadingState != 0) {
                            it.uploadingState = 0
                            it.imgPath =
                                pathName.substring(pathName.lastIndexOf("/") + 1)
                            imageAdapter?.notifyDataSetChanged()
                        }
                    }
                }
                checkCommit()
            }

            // State 2 marks a failed upload. Because it is not 0, commit stays disabled until that
            // item is deleted.
            override fun onError() {
                if (activity == null || activity!!.isFinishing || activity!!.isDestroyed) {
                    return
                }
                imageAdapter?.data?.forEach {
                    it as PhotoWallEntity
                    if (it.localPath == selectedPath) {
                        it.uploadingState = 2
                        imageAdapter?.notifyDataSetChanged()
                    }
                }
                checkCommit()
            }
        }, "Image")
    }

    /**
     * Counts only real items, skipping the "+" cell, so pickers can be offered 9 minus this value.
     */
    private fun getPhotoSize(): Int {
        if (imageAdapter?.data == null) {
            return 0
        }
        return imageAdapter?.data!!.count { (it as PhotoWallEntity).isPlaceHolder.not() }
    }

    /**
     * Both flags are cleared first, so every early return below leaves the button disabled. It is
     * enabled only when a reason is chosen, the description is not blank, at least one real item
     * is present and every entry has uploadingState 0.
     */
    fun checkCommit() {
        val view = rootView ?: return
        val commitTextView =
            view.findViewById<TouchDownTextView>(R.id.commitReport) ?: return
        commitTextView.isSelected = false
        commitTextView.isEnabled = false
        if (type.isBlank()) {
            return
        }
        val describe = view.findViewById<AppCompatEditText>(R.id.reportDescribe)?.text
        if (describe.isNullOrBlank()) {
            return
        }
        val imagesData =
            (imageAdapter?.data ?: return) as MutableList<PhotoWallEntity>
        // A size of 1 or less means the grid holds only the placeholder, so at least one image or
        // video is required.
        if (imagesData.isEmpty() || imagesData.size <= 1) {
            return
        }

        // forEach is inline, so this return leaves checkCommit itself while the button is still
        // disabled. The placeholder is checked too, because it is part of the adapter data.
        imagesData.forEach {
            if (it.uploadingState != 0) {
                return
            }
        }
        commitTextView.isSelected = true
        commitTextView.isEnabled = true
        // Each successful check installs a fresh click listener that replaces the last one.
        // isEnabled = false is what blocks clicks while conditions are unmet.
        commitTextView.setOnClickListener {
            var images = ""
            // Uploaded names are joined with commas and the trailing comma is removed:
            // "x.jpg,y.mp4,". becomes "x.jpg,y.mp4". Entries without an imgPath, such as the
            // placeholder, are skipped.
            imageAdapter?.data?.let {
                if (it.isNotEmpty()) {
                    it.forEach {
                        val item = it as PhotoWallEntity
                        if (!item.imgPath.isNullOrBlank()) {
                            images += "${item.imgPath},"
                        }
                    }
                    if (images.isNotBlank() && images.endsWith(",")) {
                        images = images.substring(0, images.length - 1)
                    }
                }
            }
            commitReport(
                view.findViewById<AppCompatEditText>(R.id.reportDescribe)?.text?.toString() ?: ""
                , images
            )
        }
    }

    /**
     * Sends the selected reason type and the toUserId from MMKV with the given text and material.
     * The controller's loading state is hidden on every outcome. Only a non-null success body
     * shows the success toast and closes the dialog, and on an API or network error the form stays
     * open so it can be sent again.
     */
    fun commitReport(desc: String, material: String) {
        RoomDataCenter.getInstance().controller.showLoading()

        AppApi.commitReport(type, desc, toUserId, material)
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this
                    )
                )
            )
            .subscribe(object : DefaultSubscriber<BaseResponseEntity?>() {
                override fun onSuccess(t: BaseResponseEntity?) {
                    RoomDataCenter.getInstance().controller.hideLoading()

                    t?.let {
                        toast(R.string.successfully)
                        dismissAllowingStateLoss()
                    }
                }

                override fun onApiError(code: Int, message: String?, t: Any?) {
                    RoomDataCenter.getInstance().controller.hideLoading()
                }

                override fun onNetError(t: String?) {
                    RoomDataCenter.getInstance().controller.hideLoading()
                }
            })
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Replaces any earlier listener; passing null removes it.
     */
    fun setOnDismissListener(onDismissListener: OnDismissListener?) {
        mOnDismissListener = onDismissListener
    }

    /**
     * onDismiss is called from this fragment's onDismiss, after the dialog has been dismissed.
     */
    interface OnDismissListener {
        fun onDismiss()
    }

}
