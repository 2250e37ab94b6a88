/*
 * Screen for composing and publishing a warm-up activity: the user picks a language, room, type,
 * start time, name, description and a cropped image, then confirms and submits. initView starts a
 * config request to WarmUpActivityApi, and its success fills the type grid, the room choices and
 * the cost, then prefills fields from a JSON entity passed in for re-sending. Images go from
 * camera or gallery through onActivityResult into beginCrop, the crop launcher, compress and
 * uploadImage, which stores the uploaded file name. Each input change calls checkUpload, which
 * enables the publish button only when every value is set and no error label is visible. The start
 * time arrives separately, as an EventBus event.
 */
package com.bribemex.kisslive.ui.activity

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.other.utils.OtherTools
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.SensitiveFilter
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.Code
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.WarmUpActivityApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespUpLoadConfig
import com.bribemex.kisslive.net.bean.resp.WarmUpEntity
import com.bribemex.kisslive.net.bean.resp.WarmUpRoomId
import com.bribemex.kisslive.net.bean.resp.WarmUpRoomTypeEntity
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.WarmUpChooseTypeAdapter
import com.bribemex.kisslive.ui.view.RoundAngleImageView
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.ChooseTimeDialog
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.QuestionWarmUpDialog
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.WarmUpChooseLanguagePop
import com.bribemex.kisslive.ui.widget.pop.WarmUpChooseRoomIdPop
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.GlideEngine
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.crop.CropCanhubUtil
import com.bribemex.kisslive.util.dateStr2timeStamp
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.isVisible
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.text
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.withUrl
import com.google.gson.reflect.TypeToken
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.EasyPhotos
import top.zibin.luban.Luban
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Chosen values live in the fields below, while name and description text stay in their edit
 * texts; checkUpload and uploadWarmUp read both kinds of state at call time.
 */
@Layout(value = R.layout.activity_upload_warm_up)
class UploadWarmUpActivity : BaseActivity()
{
    /**
     * Intent extra keys. reSendWarmUp carries a WarmUpEntity as JSON for prefilling, and
     * onlyOneRoomId with onlyOneRoomIdentityId fixes a single room; getUploadConfig takes that
     * path only when both are non-blank.
     */
    companion object
    {
        @JvmStatic
        val reSendWarmUp: String = "reSendWarmUp"
        @JvmStatic
        val onlyOneRoomId: String = "onlyOneRoomId"
        @JvmStatic
        val onlyOneRoomIdentityId: String = "onlyOneRoomIdentityId"
    }

    /**
     * Output Uri created before launching the system camera on Android 13 and later;
     * onActivityResult reads it back, because with EXTRA_OUTPUT the capture is written to this Uri
     * rather than returned in the result intent.
     */
    var tempCameraFile: Uri? = null
    /**
     * Created on the first uploadImage call and reused for later uploads.
     */
    private var uploadUtil: com.bribemex.kisslive.util.UploadUtil? = null

    /**
     * Start time as a timestamp converted from the chosen date string; checkUpload treats 0 as not
     * yet chosen.
     */
    private var warmUpStartTime: Long? = 0L
    /**
     * Room id sent to the server. It comes from the language field of a room pop entry, from the
     * onlyOneRoomId extra or from a re-sent entity, while the view shows the identity id instead.
     */
    private var warmUpRoomId: String? = null
    /**
     * Id of the selected WarmUpRoomTypeEntity, set by the type grid click or by autoInputData.
     */
    private var warmUpType: String? = null
    /**
     * Cost from the config; shown on screen and substituted into the confirm dialog text, with 0
     * used while null.
     */
    private var warmUpCost: Int? = null
    /**
     * Language code from languageList, such as en_US or ar; also passed to dateStr2timeStamp when
     * the chosen time is converted.
     */
    private var warmUpLanguage: String? = null
    /**
     * Each cap feeds both the LengthFilter on its edit text and the counter label, e.g. a
     * 12-character name shows "12/40".
     */
    private var warmUpNameMaxLength = 40
    private var warmUpDescriptionMaxLength = 80
    /**
     * Fixed language options built by initLanguageList; autoInputData looks up display titles
     * here, so the list must be filled before that runs.
     */
    private val languageList: MutableList<WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity> = mutableListOf()

    /**
     * Both pops are built on first show and then kept for later shows.
     */
    private var chooseLanguagePop: WarmUpChooseLanguagePop? = null
    private var chooseRoomIdPop: WarmUpChooseRoomIdPop? = null
    /**
     * Image name sent with the upload: the part of the uploaded path after the last slash, or
     * activityImg as given when re-sending.
     */
    private var warmUpImg: String? = null

    /**
     * Looks the adapter up from the RecyclerView on each call; it stays null until setType
     * installs one, which happens only when the config returns at least one type.
     */
    private fun typeAdapter(): WarmUpChooseTypeAdapter? =
            findViewById<RecyclerView>(R.id.uploadWarmUpTypeRV)?.adapter as? WarmUpChooseTypeAdapter

    /**
     * Prefills the form from the reSendWarmUp extra and does nothing when that extra is missing or
     * blank. It runs at the end of the config success callback, after setType, so the type grid
     * already has data to select from.
     */
    private fun autoInputData()
    {
        // 检查是否重新发布
        val resendInfo = intent?.getStringExtra(reSendWarmUp)
        if (!resendInfo.isNullOrBlank())
        {
            // The TypeToken gives Gson the target type; a string that is not valid JSON for this
            // type makes fromJson throw here.
            val typeToken = object : TypeToken<WarmUpEntity>() {}
            val warmUpEntity = GsonManager.getDefaultGson().fromJson<WarmUpEntity>(resendInfo,  typeToken.type)
            warmUpEntity?.apply()
            {
                // 语言
                findViewById<AppCompatTextView>(R.id.uploadWarmUpLanguageTV).text((languageList.find { it.language == this.language })?.title ?: "")
                // Stored even when no entry in languageList matched, in which case the label above
                // stays empty while the code is still sent.
                warmUpLanguage = this.language ?: ""
                // 房间id
                findViewById<AppCompatTextView>(R.id.uploadWarmUpRoomId).text(roomIdentityId ?: "")
                // The label shows roomIdentityId but the stored value is roomId, matching how the
                // room pop splits title and value.
                warmUpRoomId = this.roomId ?: ""

                val typeList = typeAdapter()?.data
                if (!typeList.isNullOrEmpty())
                {
                    // Matching is by type name. When no name matches, find gives null and
                    // indexOf(null) returns -1, so the bounds check below skips selection; the ?:
                    // 0 applies only when the list itself is null.
                    val index = typeList?.indexOf(typeAdapter()?.data?.find { it.typeName == activityTypeName }) ?: 0
                    if (index >= 0 && (typeAdapter()?.data?.size ?: 0) > index)
                    {
                        // Highlights the matched row and stores activityType as the type id, the
                        // same field the grid's click handler fills.
                        typeAdapter()?.notifySingle(index)
                        warmUpType = activityType
                    }
                }
                findViewById<AppCompatEditText>(R.id.uploadWarmUpNameEdit)?.setText(activityName ?: "")
                findViewById<AppCompatEditText>(R.id.uploadWarmUpDescriptionEdit)?.setText(activityDesc ?: "")
                // Shows the existing image from its URL, so the user sees what will be re-sent
                // without picking a new one.
                findViewById<RoundAngleImageView>(R.id.uploadWarmUpImage)?.apply()
                {
                    visible()
                    loadUrlWithSize(activityImg ?: "")
                }
                findViewById<TouchDownImageView>(R.id.uploadWarmUpImageShow)?.apply()
                {
                    visible()
                    // Tapping the preview opens a viewer built from activityImg through
                    // StringUtil.getImageUrl, with the thumbnail view passed as its source view.
                    this.setOnClickListener {
                        com.draggable.library.extension.ImageViewerHelper.showSimpleImage(
                            this@UploadWarmUpActivity,
                            "",
                            StringUtil.getImageUrl(activityImg ?: "", ""),
                            StringUtil.getImageUrl(activityImg ?: "", ""),
                            this@UploadWarmUpActivity.findViewById<RoundAngleImageView>(R.id.uploadWarmUpImage),
                            false)
                    }
                }
                // The re-sent image is reused without uploading it again, so checkUpload can pass
                // once the other values are set.
                warmUpImg = activityImg ?: ""
                // The setText calls above already fired the text watchers, which ran checkUpload
                // before warmUpImg was assigned; this last call reflects the complete prefilled
                // state.
                checkUpload()
            }
        }
    }

    /**
     * Registered while the activity is constructed, because the Activity Result API throws when
     * registration happens after the activity is started. The cropped result is turned into a file
     * path by CropCanhubUtil and handed to compress.
     */
    private val avatarCropLauncher: ActivityResultLauncher<CropImageContractOptions> =
            registerForActivityResult(CropImageContract())
            {
                com.bribemex.kisslive.util.crop.CropCanhubUtil.getFileFromUri(this, it, object : com.bribemex.kisslive.util.crop.CropCanhubUtil.PathCallback
                {
                    override fun onResult(path: String)
                    {
                        compress(path)
                    }
                })
            }


    /**
     * Starts cropping a local file. The last path segment serves only as a guard: when the path is
     * null or has no segment, nothing is launched. The options pass 7 and 3, then 700 and 300, two
     * pairs in the same 7:3 proportion.
     */
    private fun beginCrop(sourceCropImagePath: String?)
    {
        val destinationFileName: String? = sourceCropImagePath?.let { Uri.parse(it) }?.getLastPathSegment()
        val sourceFile = File(sourceCropImagePath)
        destinationFileName?.apply {
            avatarCropLauncher.launch(CropCanhubUtil.buildCropContractOptions(
                    sourceFile,
                    7f,
                    3f,
                    700,
                    300
                )
            )
        }
    }


    /**
     * Compresses one image with Luban, then uploads it. A blank path shows an error toast and
     * stops before any work.
     */
    fun compress(filePath: String)
    {
        if (filePath.isBlank())
        {
            toast(com.bribemex.kisslive.R.string.picker_image_error)
            return
        }
        val paths: MutableList<String> = ArrayList()
        paths.add(filePath)
        // The path list is wrapped in an Observable so the blocking Luban get() call runs inside
        // map, upstream of the RxSchedulersHelper transformer, and its result reaches subscribe.
        Observable.just(paths)
                .map {
                    try
                    {
                        // Luban skips files below 200 KB, the filter keeps GIFs out of
                        // compression, output goes to the image cache directory and alpha is kept.
                        val files = Luban.with(this)
                            .ignoreBy(200)
                            .setTargetDir(FileUtil.getImageCachePath())
                            .filter { path -> !TextUtils.isEmpty(path) && !path.lowercase(Locale.getDefault()).endsWith(".gif") }
                            .setFocusAlpha(true)
                            .load(it)
                            .get()
                        // When Luban returns nothing, the original list passes through and the
                        // upload uses the uncompressed file; an IOException takes the same
                        // fallback.
                        if (files != null && files.size>0) {
                            val temp = mutableListOf<String>()
                            files.forEach { temp.add(it.absolutePath) }
                            temp
                        } else {
                            it
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        it
                    }
                }.compose(RxSchedulersHelper.threadOnIOMain())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
                .subscribe({
                    // Uploads the first compressed path, or the original path when the list came
                    // back empty.
                    uploadImage(if (!it.isNullOrEmpty()) it[0] else paths[0])
                })

    }

    /**
     * Wires click handlers and text watchers. The dialogs and pops opened here report back through
     * fields, the time event and checkUpload rather than return values.
     */
    override fun initData(){

        findViewById<FrameLayout>(R.id.uploadWarmUpLanguageLayout)?.setOnClickListener {
            showChooseLanguagePop()
        }

        // Initial counter before any input; the watcher updates it on every change.
        findViewById<AppCompatTextView>(R.id.uploadWarmUpNameTitleLength)?.text = "0/$warmUpNameMaxLength"
        // The filter stops input past 40 characters, so the counter never goes beyond "40/40".
        findViewById<AppCompatEditText>(R.id.uploadWarmUpNameEdit)?.filters = arrayOf(InputFilter.LengthFilter(warmUpNameMaxLength))
        findViewById<AppCompatEditText>(R.id.uploadWarmUpNameEdit)?.addTextChangedListener(object: TextWatcher
        {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
            {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
            {
            }

            override fun afterTextChanged(s: Editable?)
            {
                // Typing "hello" shows "5/40".
                findViewById<AppCompatTextView>(R.id.uploadWarmUpNameTitleLength)?.text = "${s?.toString()?.length}/$warmUpNameMaxLength"
                // When SensitiveFilter finds a word, the text is replaced with its filtered
                // version, the error label is shown and a dialog explains why. Calling setText
                // from inside afterTextChanged fires this watcher again on the replaced text.
                if (SensitiveFilter.getInstance().isContainSensitiveWord(findViewById<AppCompatEditText>(R.id.uploadWarmUpNameEdit)?.text?.toString(), "3"))
                {
                    findViewById<AppCompatEditText>(R.id.uploadWarmUpNameEdit)?.setText(SensitiveFilter.getInstance().replaceSensitiveWord(findViewById<AppCompatEditText>(R.id.uploadWarmUpNameEdit)?.text?.toString(), 2, "*", "3"))
                    findViewById<AppCompatTextView>(R.id.uploadWarmUpNameError)?.visible()
                    DialogProvider.showCommonDialog(getString(R.string.error_upload_wrap_up_text), getString(R.string.confirm))
                            .show(supportFragmentManager, "uploadWarmUpNameError", this@UploadWarmUpActivity)
                }
                else
                {
                    findViewById<AppCompatTextView>(R.id.uploadWarmUpNameError)?.gone()
                }
                // Runs after the label update, so a label shown just now already blocks
                // publishing.
                checkUpload()
            }

        }
        )

        // Description field: same counter, filter and sensitive-word flow as the name, with an
        // 80-character cap.
        findViewById<AppCompatTextView>(R.id.uploadWarmUpDescriptionTitleLength)?.text = "0/$warmUpDescriptionMaxLength"
        findViewById<AppCompatEditText>(R.id.uploadWarmUpDescriptionEdit)?.filters = arrayOf(InputFilter.LengthFilter(warmUpDescriptionMaxLength))
        findViewById<AppCompatEditText>(R.id.uploadWarmUpDescriptionEdit)?.addTextChangedListener(object: TextWatcher
                                                                                                   {
                                                                                                       override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
                                                                                                       {
                                                                                                       }

                                                                                                       override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
                                                                                                       {
                                                                                                       }

                                                                                                       override fun afterTextChanged(s: Editable?)
                                                                                                       {
                                                                                                           findViewById<AppCompatTextView>(R.id.uploadWarmUpDescriptionTitleLength)?.text = "${s?.toString()?.length}/$warmUpDescriptionMaxLength"
                                                                                                           if (SensitiveFilter.getInstance().isContainSensitiveWord(findViewById<AppCompatEditText>(R.id.uploadWarmUpDescriptionEdit)?.text?.toString(), "3"))
                                                                                                           {
                                                                                                               // The replacement again re-enters this watcher, and
                                                                                                               // the visible description error label is one of the
                                                                                                               // conditions that makes checkUpload return early.
                                                                                                               findViewById<AppCompatEditText>(R.id.uploadWarmUpDescriptionEdit)?.setText(SensitiveFilter.getInstance().replaceSensitiveWord(findViewById<AppCompatEditText>(R.id.uploadWarmUpDescriptionEdit)?.text?.toString(), 2, "*", "3"))
                                                                                                               findViewById<AppCompatTextView>(R.id.uploadWarmUpDescriptionError)?.visible()
                                                                                                               DialogProvider.showCommonDialog(getString(R.string.error_upload_wrap_up_text), getString(R.string.confirm))
                                                                                                                       .show(supportFragmentManager, "uploadWarmUpDescriptionError", this@UploadWarmUpActivity)
                                                                                                           }
                                                                                                           else
                                                                                                           {
                                                                                                               findViewById<AppCompatTextView>(R.id.uploadWarmUpDescriptionError)?.gone()
                                                                                                           }
                                                                                                           checkUpload()
                                                                                                       }

                                                                                                   }
        )

        // Back button closes the screen without saving anything.
        findViewById<TouchDownImageView>(R.id.uploadWarmUpBackIv)?.setOnClickListener { el ->
            this@UploadWarmUpActivity.finishActivity()
        }

        // Opens a picker offering camera and gallery by their localized strings; the choice is
        // recognized by comparing against those same strings.
        findViewById<FrameLayout>(R.id.uploadWarmUpImageLayout)?.apply()
        {
            setOnClickListener()
            {
                DialogProvider.createFilterDialog(object: CommonFilterDialog.OnSelectListener
                                                  {
                                                      override fun onSelect(what: String)
                                                      {
                                                          if (what == this@apply.resources?.getString(R.string.camera))
                                                          {
                                                              // On Android 13 and later the app asks for runtime
                                                              // permissions and uses the system camera with its
                                                              // own output Uri; older versions go through
                                                              // EasyPhotos, which handles capture and returns
                                                              // Photo objects.
                                                              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                                              {
                                                                  permissions
                                                                          .request(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
                                                                          .compose(RxSchedulersHelper.threadOnIOMain())
                                                                          .subscribe { granted ->
                                                                              if (granted)
                                                                              {
                                                                                  val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                                                                  // Kept in the field because onActivityResult needs
                                                                                  // the Uri to find the captured image.
                                                                                  tempCameraFile = FileUtil.createImageUri(this@UploadWarmUpActivity)
                                                                                  intent.putExtra(MediaStore.EXTRA_OUTPUT, tempCameraFile)
                                                                                  // These grants let the camera app read and write the
                                                                                  // app's Uri.
                                                                                  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // read permission
                                                                                  intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION) // write permission
                                                                                  startActivityForResult(intent, Code.REQUEST_TAKE_PHOTO)
                                                                              }
                                                                              else
                                                                              {
                                                                                  // Shown when the permission request returns false;
                                                                                  // no camera is launched.
                                                                                  toast(R.string.photo_permission)
                                                                              }
                                                                          }
                                                              }
                                                              else
                                                              {
                                                                  // EasyPhotos shares its output file through the
                                                                  // FileProvider with this authority, so it has to
                                                                  // match the app's provider declaration.
                                                                  EasyPhotos.createCamera(this@UploadWarmUpActivity, true)
                                                                          .setFileProviderAuthority("com.bribemex.kisslive.provider")
                                                                          .start(Code.REQUEST_TAKE_PHOTO)
                                                              }
                                                          }
                                                          else if (what == this@apply.resources?.getString(R.string.gallery))
                                                          {
                                                              // On Android 13 and later the gallery needs only
                                                              // READ_MEDIA_IMAGES and opens the system album;
                                                              // older versions use the EasyPhotos album with
                                                              // puzzle, clean and GIF options turned off.
                                                              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                                              {
                                                                  permissions
                                                                          .request(Manifest.permission.READ_MEDIA_IMAGES)
                                                                          .compose(RxSchedulersHelper.threadOnIOMain())
                                                                          .subscribe { granted ->
                                                                              if (granted)
                                                                              {
                                                                                  OtherTools.openSystemAlbum(this@UploadWarmUpActivity, Code.REQUEST_SELECT_IMAGE)
                                                                              }
                                                                              else
                                                                              {
                                                                                  toast(R.string.photo_permission)
                                                                              }
                                                                          }
                                                              }
                                                              else
                                                              {
                                                                  EasyPhotos.createAlbum(this@UploadWarmUpActivity, true, false, GlideEngine.getInstance())
                                                                          .setFileProviderAuthority("com.bribemex.kisslive.provider")
                                                                          .setPuzzleMenu(false)
                                                                          .setCleanMenu(false)
                                                                          .setGif(false)
                                                                          .start(Code.REQUEST_SELECT_IMAGE)
                                                              }
                                                          }
                                                      }

                                                  }, *arrayOf(this.resources?.getString(R.string.camera), this.resources?.getString(R.string.gallery)))
                        .show(supportFragmentManager, "setUploadImgClick", this@UploadWarmUpActivity)
            }
        }

        // No result is read here; the start time is set only by onEvent when an EventChooseTime
        // arrives.
        findViewById<LinearLayoutCompat>(R.id.uploadWarmUpDateLayout)?.setOnClickListener {
            ChooseTimeDialog().show(supportFragmentManager, "ChooseTimeDialog", this)
        }

        findViewById<TouchDownImageView>(R.id.uploadWarmUpQuestionIv)?.setOnClickListener {
            // Logs the tap before showing the explanation dialog.
            AppApi.uploadBehavior("活动预告", "", "点击", "发布活动功能", "右上角说明按钮")
            QuestionWarmUpDialog().show(supportFragmentManager, "QuestionWarmUpDialog", this)
        }
    }

    /**
     * Sets up the screen without a transition animation, logs the page view, registers for
     * EventBus and starts loading the config.
     */
    override fun initView()
    {
        overridePendingTransition(0, 0)

        setupSystemBar()

        findViewById<SystemBarPlaceHolder>(R.id.systemHolder)?.initHeight()

        AppApi.uploadBehavior("发布活动预热页面", null, "浏览")

        // Guarded because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this)
        }

        // Asynchronous; its success path calls autoInputData, which reads languageList filled just
        // below.
        getUploadConfig()

        initLanguageList()
    }

    /**
     * Builds the ten language options in fixed order. Titles come from resources and language
     * holds the code stored in warmUpLanguage; clearing first keeps repeated calls from
     * duplicating entries.
     */
    private fun initLanguageList ()
    {
        languageList.clear()
        languageList.add(WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity().apply {
            title = resources?.getString(com.bribemex.kisslive.R.string.language_en)
            language = "en_US"
        })
        languageList.add(WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity().apply {
            title = resources?.getString(R.string.language_ar)
            language = "ar"
        })
        languageList.add(WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity().apply {
            title = resources?.getString(R.string.language_vi)
            language = "vi_VN"
        })
        languageList.add(WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity().apply {
            title = resources?.getString(R.string.language_tr)
            language = "tr"
        })
        languageList.add(WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity().apply {
            title = resources?.getString(R.string.language_th)
            language = "th_TH"
        })
        languageList.add(WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity().apply {
            title = resources?.getString(R.string.language_in)
            language = "in"
        })
        languageList.add(WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity().apply {
            title = resources?.getString(R.string.language_zh_TW)
            language = "zh_TW"
        })
        languageList.add(WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity().apply {
            title = resources?.getString(R.string.language_pt)
            // Codes mix formats such as en_US, ar and PT, and autoInputData compares them as exact
            // strings, so case matters.
            language = "PT"
        })
        languageList.add(WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity().apply {
            title = resources?.getString(R.string.language_bn)
            language = "BG"
        })
        languageList.add(WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity().apply {
            title = resources?.getString(R.string.language_hi)
            language = "HI"
        })
    }

    var chooseLanguagePos = -1
    var chooseRoomIdPos = -1
    /**
     * Builds the language pop once; a selection shows the title, stores the language code and
     * rechecks the button. The pop is anchored to the arrow icon and is not shown when that icon
     * is missing.
     */
    private fun showChooseLanguagePop()
    {
        if (chooseLanguagePop == null)
        {
            chooseLanguagePop = WarmUpChooseLanguagePop(context = this).apply()
            {
                setListener(object : WarmUpChooseLanguagePop.OnItemSelectedListener
                                {
                                    override fun onItemSelected(data: WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity?)
                                    {
                                        this@UploadWarmUpActivity.findViewById<AppCompatTextView>(R.id.uploadWarmUpLanguageTV)?.text = data?.title ?: ""
                                        warmUpLanguage = data?.language ?: ""
                                        checkUpload()
                                    }
                                })
            }
        }
        // Gravity flags are combined with a bitwise or, placing the pop to the left of and below
        // the anchor.
        val options = CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.TO_LEFT or CommonPopupWindow.LayoutGravity.TO_BOTTOM)
        val anchor = findViewById<AppCompatImageView>(R.id.uploadWarmUpLanguageIV)
        if (anchor != null)
        {
            chooseLanguagePop?.showBashOfAnchor(
                anchor,
                options,
                0,
                0)
        }
    }

    /**
     * Room pop, built like the language pop. The list is stored in NativeDataHolder under the
     * pop's key before construction, and only on the first call, when the pop does not exist yet.
     */
    private fun showChooseRoomIdPop(data: MutableList<WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity>)
    {
        if (chooseRoomIdPop == null)
        {
            NativeDataHolder.saveData(WarmUpChooseRoomIdPop.intentValue, data)
            chooseRoomIdPop = WarmUpChooseRoomIdPop(context = this).apply()
            {
                listener = object : WarmUpChooseLanguagePop.OnItemSelectedListener
                                {
                                    override fun onItemSelected(data: WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity?)
                                    {
                                        this@UploadWarmUpActivity.findViewById<AppCompatTextView>(R.id.uploadWarmUpRoomId)?.text = data?.title ?: ""
                                        // Here the entry's language field carries the room id and
                                        // the title carries the identity id shown in the label.
                                        warmUpRoomId = data?.language ?: ""
                                        checkUpload()
                                    }
                                }
            }
        }
        val options = CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.TO_LEFT or CommonPopupWindow.LayoutGravity.TO_BOTTOM)
        val anchor = findViewById<AppCompatImageView>(R.id.uploadWarmUpRoomIdIv)
        if (anchor != null)
        {
            chooseRoomIdPop?.showBashOfAnchor(anchor, options, 0, 0)
        }
    }


    /**
     * Handles camera and gallery results; non-OK results such as a cancel are ignored. Each branch
     * ends in beginCrop with a file path: Android 13 and later use tempCameraFile or the system
     * album parser, older versions read the EasyPhotos Photo list and crop only its first entry.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        var resultPhotos: ArrayList<Photo>? = null
        if (requestCode == Code.REQUEST_TAKE_PHOTO)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                tempCameraFile?.apply()
                {
                    // Converts the stored camera Uri to a file and crops it; nothing happens when
                    // tempCameraFile is null.
                    beginCrop(ImageUtil.uriToFile(this@UploadWarmUpActivity, this).path)
                }
            }
            else
            {
                resultPhotos = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                if (resultPhotos != null && resultPhotos.isNotEmpty())
                {
                    beginCrop(resultPhotos[0].path)
                }
            }
        }
        else if (requestCode == Code.REQUEST_SELECT_IMAGE)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                data?.apply()
                {
                    // Parses the album result into files and crops the first one.
                    OtherTools.parseUserSelectedPhotoFromSystemAlbum(this, 1, object : OtherTools.IParseUserSelectedPhotoCallback
                    {
                        override fun onUserSelectedPhoto(photoFileList: List<File>)
                        {
                            beginCrop(photoFileList[0].path)
                        }
                    })
                }
            }
            else
            {
                resultPhotos = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                if (resultPhotos != null && resultPhotos.isNotEmpty())
                {
                    beginCrop(resultPhotos[0].path)
                }
            }
        }
    }

    /**
     * Unregisters to match the registration in initView, so events are not delivered to a
     * destroyed activity.
     */
    override fun onDestroy()
    {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Uploads the chosen file, ignoring blank paths. The loading dialog stays up until completion
     * or error; both callbacks stop early when the activity is finishing or destroyed.
     */
    private fun uploadImage(path: String?)
    {
        if (path.isNullOrBlank()) return
        showLoadingDialog()
        if (uploadUtil == null)
        {
            uploadUtil = com.bribemex.kisslive.util.UploadUtil()
        }
        uploadUtil!!.upload(this, path, object:
            com.bribemex.kisslive.util.UploadUtil.UploadCallback
        {
            override fun onCompleted(bucketName: String, pathName: String) {
                if(this@UploadWarmUpActivity.isFinishing || this@UploadWarmUpActivity.isDestroyed) return
                dismissLoadingDialog()
                // "img/a/b.jpg" gives "b.jpg"; with no slash, lastIndexOf returns -1, plus 1 gives
                // 0, and the whole name is kept.
                warmUpImg = pathName.substring(pathName.lastIndexOf("/")+1, pathName.length)
                findViewById<RoundAngleImageView>(R.id.uploadWarmUpImage)?.apply()
                {
                    visible()
                    // The preview uses the local path, not the uploaded name.
                    withUrl(path)
                }

                findViewById<TouchDownImageView>(R.id.uploadWarmUpImageShow)?.apply()
                {
                    visible()
                    this.setOnClickListener {
                        com.draggable.library.extension.ImageViewerHelper.showSimpleImage(
                            this@UploadWarmUpActivity,
                            "",
                            path,
                            path,
                            this@UploadWarmUpActivity.findViewById<RoundAngleImageView>(R.id.uploadWarmUpImage),
                            false)
                    }
                }
                // Hides the image error that a 36003 response in uploadWarmUp shows, so a new
                // image lifts that block in checkUpload.
                findViewById<AppCompatTextView>(R.id.uploadWarmUpImgError)?.gone()
                checkUpload()
            }

            // On failure only the loading dialog is dismissed; warmUpImg keeps its previous value.
            override fun onError()
            {
                if(this@UploadWarmUpActivity.isFinishing || this@UploadWarmUpActivity.isDestroyed) return
                dismissLoadingDialog()
            }

            override fun onProgress(progress: Int) {
            }
        }, "Image")
    }

    /**
     * Receives the chosen time string; blank values are ignored. The conversion uses the current
     * warmUpLanguage, so the language picked at that moment affects the timestamp.
     */
    @Subscribe
    fun onEvent(event: com.bribemex.kisslive.eventbus.EventChooseTime)
    {
        if (event.time.isNullOrBlank()) return
        findViewById<AppCompatTextView>(R.id.uploadWarmUpDate)?.text = event.time ?: ""
        warmUpStartTime = event.time.dateStr2timeStamp(this, warmUpLanguage)
        checkUpload()
    }

    /**
     * Decides whether publishing is allowed. It first resets the button to its disabled look and
     * removes the listener, then returns at the first unmet condition, so any early return leaves
     * the button disabled.
     */
    fun checkUpload()
    {
        val uploadStatusView = findViewById<TouchDownTextView>(R.id.uploadWarmUpUpload) ?: return
        uploadStatusView.setTextColor(Color.parseColor("#222426"))
        uploadStatusView.isSelected = false
        uploadStatusView.setOnClickListener(null)

        // 活动名称
        val warmUpName = findViewById<AppCompatTextView>(R.id.uploadWarmUpNameError)
        // Error labels are checked before the values, so a visible label blocks publishing even
        // when every value is filled.
        if(warmUpName?.isVisible()==true) return

        // 活动描述
        val warmUpDescription = findViewById<AppCompatTextView>(R.id.uploadWarmUpDescriptionError)
        if(warmUpDescription?.isVisible()==true) return

        // 图片
        val warmUpImgError = findViewById<AppCompatTextView>(R.id.uploadWarmUpImgError)
        if(warmUpImgError?.isVisible()==true) return

        // 开始时间
        if (warmUpStartTime == 0L) return
        // 房间id
        if (warmUpRoomId.isNullOrBlank()) return
        // 活动类型
        if (warmUpType.isNullOrBlank()) return
        // 活动名称
        if (findViewById<AppCompatEditText>(R.id.uploadWarmUpNameEdit)?.text.isNullOrBlank()) return
        // 活动描述
        if (findViewById<AppCompatEditText>(R.id.uploadWarmUpDescriptionEdit)?.text.isNullOrBlank()) return
        // 图片
        if (warmUpImg.isNullOrBlank()) return
        // Every check passed: the button gets its enabled look and a listener that asks for
        // confirmation.
        uploadStatusView.isSelected = true
        uploadStatusView.setTextColor(Color.parseColor("#FFFFFF"))
        uploadStatusView.setOnClickListener {
            AppApi.uploadBehavior("活动预告", "", "点击", "发布活动功能","确认发布")
            // The literal "${name}" placeholder, escaped so Kotlin does not interpolate it, is
            // replaced by the cost: a cost of 50 gives "50" and a null cost gives "0".
            DialogProvider.showCommonDialog(getString(R.string.ask_upload_warm_up).replace("\${name}", "${warmUpCost?:0}", false), getString(R.string.confirm), getString(R.string.cancel), object : CommonDialog.ConfirmCallback{
                override fun onConfirm() {
                    AppApi.uploadBehavior("活动预告", "", "点击", "发布活动功能","二次确认弹窗","确认")
                    uploadWarmUp()
                }
            }, object : CommonDialog.CancelCallback{
                override fun onCancel() {
                    AppApi.uploadBehavior("活动预告", "", "点击", "发布活动功能","二次确认弹窗","取消")
                }
            }).apply {
                // Back presses and outside taps cannot close the dialog, so only confirm or cancel
                // ends it.
                this.mCancelable = false
                this.mCanceledOnTouchOutside = false
            }.show(supportFragmentManager, "uploadWarmUp", this@UploadWarmUpActivity)
            // Logs that the dialog was shown, separately from the confirm and cancel logs.
            AppApi.uploadBehavior("活动预告", "", "浏览", "发布活动功能","二次确认弹窗")
        }
    }

    /**
     * Loads types, rooms and cost. On an API error the server message is shown and on a network
     * error a toast; in both cases autoInputData is not run and warmUpType stays null, so
     * checkUpload cannot enable publishing.
     */
    fun getUploadConfig()
    {
        showLoadingDialog()
        WarmUpActivityApi.getUploadConfig()
                ?.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                ?.subscribe(object : com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber<RespUpLoadConfig>()
                            {
                                override fun onApiError(rawCode: Int, message: String?, data: Any?)
                                {
                                    dismissLoadingDialog()
                                    message.toastNow()
                                }

                                override fun onNetError(errorMsg: String?)
                                {
                                    dismissLoadingDialog()
                                    R.string.net_error.toastNow()
                                }

                                override fun onSuccess(data: RespUpLoadConfig?)
                                {
                                    dismissLoadingDialog()
                                    data?.let {
                                        // Types are installed first so autoInputData can select
                                        // the re-sent type.
                                        setType(it.activityRoomTypeList)
                                        val roomId = intent?.getStringExtra(onlyOneRoomId)
                                        val roomIdentityId = intent?.getStringExtra(onlyOneRoomIdentityId)
                                        // Both extras fix a single room: the arrow is hidden, no
                                        // click handler is set and the values go straight into the
                                        // field and label.
                                        if(!roomId.isNullOrBlank() && !roomIdentityId.isNullOrBlank()) {
                                            setRoomIdPop(null)
                                            warmUpRoomId = roomId
                                            findViewById<AppCompatTextView>(R.id.uploadWarmUpRoomId).text(roomIdentityId)
                                        } else {
                                            setRoomIdPop(it.roomList)
                                        }
                                        // A cost of 30 shows "30 " followed by the cost tip
                                        // string; null shows 0.
                                        findViewById<AppCompatTextView>(R.id.uploadWarmUpUploadGold)?.text = "${it.activityCost ?: 0} ${this@UploadWarmUpActivity.getString(R.string.tip_upload_wrap_up_cost)}"
                                        warmUpCost = it.activityCost
                                        // Runs last so the re-sent values can override the room
                                        // set above.
                                        autoInputData()
                                    }
                                }
                            })
    }

    /**
     * Turns the room list into pop entries, with identityId as title and roomId as language; a
     * null or empty list hides the arrow and leaves the layout without a click handler. The local
     * languageList here is separate from the field of the same name.
     */
    fun setRoomIdPop(data: MutableList<WarmUpRoomId>? = null)
    {
        if (data.isNullOrEmpty())
        {
            findViewById<AppCompatImageView>(R.id.uploadWarmUpRoomIdIv)?.gone()
            return
        }
        val languageList = mutableListOf<WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity>()
        data.forEach {
            languageList.add(WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity().apply {
                title = it.identityId ?: ""
                language = it.roomId ?: ""
            })
        }


        findViewById<LinearLayoutCompat>(R.id.uploadWarmUpRoomIdLayout)?.setOnClickListener {
            showChooseRoomIdPop(languageList)
        }

    }

    /**
     * Fills the type grid in three columns. A null or empty list returns before any adapter is
     * set, so typeAdapter() stays null.
     */
    fun setType(typeData: MutableList<WarmUpRoomTypeEntity>? = null)
    {
        if (typeData.isNullOrEmpty()) return
        findViewById<RecyclerView>(R.id.uploadWarmUpTypeRV)?.apply()
        {
            layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
            val adapter = WarmUpChooseTypeAdapter(typeData)
            // The row is highlighted before the bounds check, and then the type id is stored.
            adapter.setOnItemClickListener { _, _, position ->
                adapter.notifySingle(position)
                if (typeData.isNullOrEmpty() || typeData.size <= position)
                {
                    return@setOnItemClickListener
                }
                warmUpType = typeData[position]?.id
                checkUpload()
            }
            this.adapter = adapter
            ViewUtil.setNoFlash(this)
        }

    }

    /**
     * Submits the collected values; name and description are read from the edit texts at call
     * time.
     */
    fun uploadWarmUp()
    {
        showLoadingDialog()
        WarmUpActivityApi.uploadWarmUp(
            warmUpLanguage,
            warmUpStartTime,
            warmUpRoomId,
            warmUpType,
            findViewById<AppCompatEditText>(R.id.uploadWarmUpNameEdit)?.text?.toString(),
            findViewById<AppCompatEditText>(R.id.uploadWarmUpDescriptionEdit)?.text?.toString(),
            warmUpImg
        )
            ?.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            ?.subscribe(object : DefaultSubscriber<BaseResponseEntity>()
            {
                override fun onApiError(rawCode: Int, message: String?, data: Any?)
                {
                    dismissLoadingDialog()
                    DialogProvider.showCommonDialog(message, getString(R.string.confirm))
                        .show(supportFragmentManager, "onApiError", this@UploadWarmUpActivity)
                    AppApi.uploadBehavior("活动预告", "", "浏览", "发布活动功能",message)
                    // On code 36003 the image error label is shown, so the next checkUpload run
                    // keeps publishing disabled until a new upload hides it.
                    when (rawCode) {
                        36003 -> {
                            findViewById<AppCompatTextView>(R.id.uploadWarmUpImgError)?.visible()
                        }
                        else -> {

                        }
                    }
                }

                override fun onNetError(errorMsg: String?)
                {
                    dismissLoadingDialog()
                    R.string.net_error.toastNow()
                }

                // On success the loading dialog is dismissed, a refresh event is posted and the
                // screen closes; the error paths keep it open so the user can retry.
                override fun onSuccess(data: BaseResponseEntity?)
                {
                    dismissLoadingDialog()
                    EventBus.getDefault().post(com.bribemex.kisslive.eventbus.EventRefreshWarmUp(""))
                    this@UploadWarmUpActivity.finishActivity()
                }
            })
    }


}
