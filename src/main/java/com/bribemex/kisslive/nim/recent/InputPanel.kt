/*
 * Drives the message input area of a one-to-one chat screen: it finds the input, send button,
 * sub-panels and quick-reply views under a root view, and wires them to the keyboard/panel
 * switcher. User actions are turned into text, image or video messages, built for whichever IM SDK
 * IMManager reports as active, and handed to the container's proxy. Image and video picking starts
 * an external activity with a request code from this class, so the host must forward its
 * onActivityResult here for the picked media to be sent. EventBus registration happens on
 * construction and must be undone by calling onDestroy, which also releases every view reference
 * and the container.
 */
package com.bribemex.kisslive.nim.recent

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.other.utils.OtherTools
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.SensitiveFilter
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventRefreshEditText
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.im.manager.IMMessageBuilder
import com.bribemex.kisslive.model.Code
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.nim.session.module.Container
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.ui.activity.RoomActivity
import com.bribemex.kisslive.ui.activity.P2PMessageActivity
import com.bribemex.kisslive.ui.adapter.QuickReplyAdapter
import com.bribemex.kisslive.ui.view.AudioRecordView
import com.bribemex.kisslive.ui.view.ControlView
import com.bribemex.kisslive.ui.view.P2PEmojiView
import com.bribemex.kisslive.ui.view.P2PGiftView
import com.bribemex.kisslive.ui.view.emoji.IEmoticonSelectedListener
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.TransferDialog
import com.bribemex.kisslive.ui.widget.pop.QuickReplyGuidePop
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.GlideEngine
import com.bribemex.kisslive.util.KeyboardUtils
import com.bribemex.kisslive.util.ListViewUtil
import com.bribemex.kisslive.util.MoonUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.kpswitch.util.KPSwitchConflictUtil
import com.kpswitch.util.KeyboardUtil
import com.kpswitch.widget.KPSwitchPanelLinearLayout
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.imsdk.v2.V2TIMMessage
import com.huantansheng.easyphotos.EasyPhotos
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Click handler for the send, image and video controls and receiver of emoji picks. The
 * constructor arguments are copied into nullable fields so that onDestroy can drop them.
 */
class InputPanel(mRootView: View, container: Container) : View.OnClickListener,
    IEmoticonSelectedListener {
    var mRootView: View? = null
    var container: Container? = null
    private var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    var mInputEdit: EditText? = null
    var mIvSendMessage: ImageView? = null
    var mPanelRoot: KPSwitchPanelLinearLayout? = null
    var mRv: RecyclerView? = null
    var mPanelControl: FrameLayout? = null
    var mIvOpenMoreControl: ImageView? = null
    var mIvEmoji: ImageView? = null
    var mControlImage: ControlView? = null
    var mControlVideo: ControlView? = null
    var mControlTransfer: ControlView? = null
    var mEmojiView: P2PEmojiView? = null
    var mAudioRecord: AudioRecordView? = null
    var mPanelGift: P2PGiftView? = null
    private var softKeyBoardListener: KeyboardUtils.SoftKeyBoardListener? = null
    var mTitleLay: ViewGroup? = null
    var mControlGift: ControlView? = null
    var mQuickReplyLay: ConstraintLayout? = null
    var mQuickReplyRecycler: RecyclerView? = null
    var mInputLay: LinearLayout? = null
    var mStrangerLay: ConstraintLayout? = null
    var mStrangerGift: ImageView? = null
    private var guidePop: QuickReplyGuidePop? = null
    /**
     * Request codes are derived as base * 2 + 1, so each is odd and distinct base codes give
     * distinct values; onActivityResult matches results against these same fields.
     */
    private val TAKE_PHOTO =
        Code.REQUEST_TAKE_PHOTO * 2 + 1
    /**
     * Uri the TIRAMISU camera intent writes its photo to; it is set just before the camera starts
     * and read back, then cleared, when the TAKE_PHOTO result arrives.
     */
    var tempCameraFile: Uri? = null
    private val SELECT_IMAGE =
        Code.REQUEST_SELECT_IMAGE * 2 + 1
    private val SELECT_VIDEO =
        Code.REQUEST_SELECT_VIDEO * 2 + 1
    var mIvAudioRecord: ImageView? = null
    /**
     * 31 * 1000 - 1 = 30999 ms. Pre-TIRAMISU picks are rejected above this, so a 31000 ms clip is
     * refused and a 30999 ms one is sent.
     */
    val videoMaxDuration: Long = (31 * 1000 - 1).toLong()

    init {
        this.mRootView = mRootView
        this.container = container
        init()
    }

    /**
     * The isRegistered check keeps a second init from registering twice. initView must run first
     * because the listener and panel setup below use the views it finds; until then they are null
     * and the safe calls would skip them.
     */
    private fun init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initView()
        initListener()
        initPanelConfig()
    }

    private fun initListener() {
        mIvSendMessage?.setOnClickListener(this)
        mControlImage?.setOnClickListener(this)
        mControlVideo?.setOnClickListener(this)
    }

    /**
     * Sets up the visibility swap between send and more buttons, the tap-to-dismiss areas, and the
     * KPSwitch link between the keyboard, the panel root and its sub-panels.
     */
    private fun initPanelConfig() {
        mPanelRoot?.setIgnoreRecommendHeight(true)
        mInputEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Non-empty text shows the send button and hides the more-controls trigger; emptying
            // the field reverses this, so exactly one of the two is visible.
            override fun afterTextChanged(editable: Editable?) {
                val sendStatus = if (editable?.toString()?.isNotEmpty() == true) View.VISIBLE else View.GONE
                val controlStatus = if (editable?.toString()?.isNotEmpty() == true) View.GONE else View.VISIBLE
                mIvSendMessage?.visibility = sendStatus
                mIvOpenMoreControl?.visibility = controlStatus
            }
        })
        mInputEdit?.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                // Scrolls the message list only after 200 ms, giving the keyboard time to open and
                // shrink the list first.
                mRv?.postDelayed({ ListViewUtil.scrollToBottom(mRv) }, 200)
            }
            // Returning false leaves the touch to the EditText, so focus and the cursor still work
            // normally.
            false
        }
        mRv?.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                // A tap on the message list, the title bar or the quick-reply bar closes both the
                // keyboard and any open panel.
                mInputEdit?.let { KeyboardUtils.hideKeyboard(it) }
                KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot)
            }
            false
        }
        mTitleLay?.setOnClickListener {
            mInputEdit?.let { KeyboardUtils.hideKeyboard(it) }
            KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot)
        }
        mQuickReplyLay?.setOnClickListener {
            mInputEdit?.let { KeyboardUtils.hideKeyboard(it) }
            KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot)
        }
        // The returned layout listener is kept only so onDestroy can detach it from the activity.
        onGlobalLayoutListener = KeyboardUtil.attach(container?.activity, mPanelRoot) { }
        // Pairs each trigger view with its sub-panel; the gift panel is listed twice, so the gift
        // control and the stranger gift icon both open it. For the emoji trigger the input keeps
        // focus so picked emoji go into it; other panels drop focus and the keyboard when opening
        // and take focus back when closing. Every switch then scrolls the list to the bottom.
        KPSwitchConflictUtil.attach(mPanelRoot, mInputEdit, { view, switchToPanel ->
            if (view.id == R.id.iv_emoji) {
                mInputEdit?.requestFocus()
            } else {
                if (switchToPanel) {
                    mInputEdit?.let {
                        KeyboardUtils.hideKeyboard(it)
                        it.clearFocus()
                    }
                } else {
                    mInputEdit?.requestFocus()
                }
            }
            ListViewUtil.scrollToBottom(mRv)
        },
            KPSwitchConflictUtil.SubPanelAndTrigger(mPanelControl, mIvOpenMoreControl),
            KPSwitchConflictUtil.SubPanelAndTrigger(mEmojiView, mIvEmoji),
            KPSwitchConflictUtil.SubPanelAndTrigger(mAudioRecord, mIvAudioRecord),
            KPSwitchConflictUtil.SubPanelAndTrigger(mPanelGift, mControlGift),
            KPSwitchConflictUtil.SubPanelAndTrigger(mPanelGift, mStrangerGift))
        // The non-null assertion throws if no container is set; the container always exists here
        // because the constructor assigns it before init. When the soft keyboard appears the panel
        // root is hidden, so both are never shown together.
        softKeyBoardListener = KeyboardUtils.SoftKeyBoardListener.setListener(
            container!!.activity,
            object : KeyboardUtils.SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                override fun keyBoardShow(height: Int) {
                    mPanelRoot?.gone()
                }

                override fun keyBoardHide(height: Int) {}
            }
        )
    }

    private fun initView() {
        mInputEdit = mRootView?.findViewById(R.id.send_edit)
        // Multi-line flag lets the Enter key insert line breaks rather than act as a single-line
        // action.
        mInputEdit?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        mIvSendMessage = mRootView?.findViewById(R.id.iv_send_message)
        mPanelRoot = mRootView?.findViewById(R.id.panel_root)
        mRv = mRootView?.findViewById(R.id.rv)
        mPanelControl = mRootView?.findViewById(R.id.sub_panel_1)
        mIvOpenMoreControl = mRootView?.findViewById(R.id.iv_open_more_control)
        mIvEmoji = mRootView?.findViewById(R.id.iv_emoji)
        mControlImage = mRootView?.findViewById(R.id.v_control_image)
        mControlVideo = mRootView?.findViewById(R.id.v_control_video)
        mAudioRecord = mRootView?.findViewById(R.id.sub_panel_audio_record)
        // The audio recorder, gift panel and emoji panel each get the container, fragment manager
        // or peer account they need; a null container leaves them unset.
        container?.let { mAudioRecord?.setContainer(it) }
        mIvAudioRecord = mRootView?.findViewById(R.id.iv_audio_record)
        mPanelGift = mRootView?.findViewById(R.id.sub_panel_gift)
        mPanelGift?.fragmentManager = container?.fragmentManager

        mEmojiView = mRootView?.findViewById(R.id.sub_panel_emoji)
        mEmojiView?.fragmentManager = container?.fragmentManager
        mEmojiView?.account = container?.account

        mTitleLay = mRootView?.findViewById(R.id.titleLay)
        mControlGift = mRootView?.findViewById(R.id.v_control_gift)
        container?.account?.let {
            mPanelGift?.setToUserId(it)
        }
        mQuickReplyLay = mRootView?.findViewById(R.id.quickReplyLay)
        mQuickReplyRecycler = mRootView?.findViewById(R.id.quickReplyRecycler)
        mInputLay = mRootView?.findViewById(R.id.inputLay)
        mStrangerLay = mRootView?.findViewById(R.id.strangerLay)
        mStrangerGift = mRootView?.findViewById(R.id.strangerGiftIv)
        mControlTransfer = mRootView?.findViewById(R.id.v_control_transfer)
    }

    /**
     * Empty input sends nothing. Non-empty text passes through the sensitive-word filter, which
     * masks matches with "*", and only the filtered string is sent.
     */
    private fun onTextMessageSendButtonPressed() {
        val content = mInputEdit?.text.toString()
        if (TextUtils.isEmpty(content))
            return
        val result: String =
            SensitiveFilter.getInstance()
                .replaceSensitiveWord(content, 2, "*", "3")
        sendTextMessage(result)
    }

    private fun sendImageMessage(file: File) {
        // The TIM builder needs only the file; the NIM builder also takes the peer account and
        // session type. A behaviour event tagged with the current room id is reported after the
        // send call either way.
        if (IMManager.isTIM()) {
            container?.proxy?.sendMessage(IMMessageBuilder.createImageMessageTim(file))
        } else {
            container?.proxy?.sendMessage(
                IMMessageBuilder.createImageMessageNim(
                    file,
                    container?.account,
                    container?.sessionType
                )
            )
        }
        AppApi.uploadBehavior(
            "聊天室页面",
            null,
            "点击",
            "私信",
            "发送",
            null,
            RoomDataCenter.getInstance().roomInfo?.roomId
        )
    }

    /**
     * The input is cleared only when the proxy's sendMessage returns true. If the container is
     * null or the send reports false, the typed text stays for the user to retry.
     */
    private fun sendTextMessage(content: String) {
        if (IMManager.isTIM()) {
            val message: V2TIMMessage = IMMessageBuilder.createTextMessageTim(content)
            if (container?.let { it.proxy.sendMessage(message) } == true) {
                restoreText(true)
            }
        } else {
            val message: IMMessage =
                IMMessageBuilder.createTextMessageNim(content, container?.account, container?.sessionType)
            if (container?.let { it.proxy.sendMessage(message) } == true) {
                restoreText(true)
            }
        }
    }

    /**
     * Same split as image sending, except the NIM video builder also receives the activity. A
     * separate behaviour event is reported after the send call.
     */
    private fun sendVideoMessage(file: File) {
        if (IMManager.isTIM()) {
            container?.proxy?.sendMessage(IMMessageBuilder.createVideoMessageTim(file))
        } else {
            container?.proxy?.sendMessage(
                IMMessageBuilder.createVideoMessageNim(
                    file,
                    container?.account,
                    container?.sessionType,
                    container?.activity
                )
            )
        }
        AppApi.uploadBehavior(
            "聊天室页面",
            null,
            "点击",
            "私信",
            "发送视频",
            null,
            RoomDataCenter.getInstance().roomInfo?.roomId
        )
    }

    /**
     * Closes the keyboard and panels, then offers camera or gallery in a filter dialog. Nothing
     * happens if the container has no activity.
     */
    @SuppressLint("AutoDispose")
    private fun showSelectImage() {
        KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot)
        val activity = container?.activity ?: return
        DialogProvider.createFilterDialog(object : CommonFilterDialog.OnSelectListener {
            override fun onSelect(what: String) {
                if (what == activity.getString(R.string.camera)) {
                    // On TIRAMISU and later, camera, image and video read permissions are
                    // requested together; a denial only shows a toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        RxPermissions(container?.activity!!)
                            .request(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO
                            )
                            .compose(RxSchedulersHelper.threadOnIOMain())
                            .subscribe { aBoolean: Boolean ->
                                if (aBoolean) {
                                    val intent =
                                        Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                    // The capture target Uri is stored in tempCameraFile because
                                    // this path receives no file in the result intent; read and
                                    // write grants let the camera app use it.
                                    tempCameraFile = FileUtil.createImageUri(container?.activity!!)
                                    intent.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        tempCameraFile
                                    )
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                    activity.startActivityForResult(
                                        intent,
                                        TAKE_PHOTO
                                    )
                                } else {
                                    toast(R.string.photo_permission)
                                }
                            }
                    } else {
                        // Below TIRAMISU, EasyPhotos handles the camera and returns the photo in
                        // its result extra, which onActivityResult reads for TAKE_PHOTO.
                        EasyPhotos.createCamera(
                            container?.activity!!,
                            true
                        )
                            .setFileProviderAuthority("com.bribemex.kisslive.provider")
                            .start(TAKE_PHOTO)
                    }
                } else if (what == activity.getString(R.string.gallery)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        RxPermissions(container?.activity!!)
                            .request(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO
                            )
                            .compose(RxSchedulersHelper.threadOnIOMain())
                            .subscribe { aBoolean: Boolean ->
                                if (aBoolean) {
                                    // The system album is opened with SELECT_IMAGE;
                                    // onActivityResult parses up to 9 picked photos on this path.
                                    container?.activity?.let {
                                        OtherTools.openSystemAlbum(
                                            it,
                                            SELECT_IMAGE
                                        )
                                    }
                                } else {
                                    toast(R.string.photo_permission)
                                }
                            }
                    } else {
                        // Pre-TIRAMISU gallery: EasyPhotos album with up to 9 photos, GIFs
                        // excluded, and the puzzle and clean menus turned off.
                        EasyPhotos.createAlbum(
                            container?.activity,
                            true,
                            false,
                            GlideEngine.getInstance()
                        )
                            .setFileProviderAuthority("com.bribemex.kisslive.provider")
                            .setCount(9)
                            .setPuzzleMenu(false)
                            .setCleanMenu(false)
                            .setGif(false)
                            .start(SELECT_IMAGE)
                    }
                }
            }
        }, activity.getString(R.string.camera), activity.getString(R.string.gallery))
            .show(activity.supportFragmentManager, "PhotoDialog", activity)
    }

    /**
     * Before any picker opens, sending video is gated by the room's or the P2P screen's own flags.
     * Example: sendVideoIgnore false, friend, costLevel 2, limit 3 gives the limit dialog and
     * stops; costLevel 3 with limit 3 passes. A non-friend is always stopped unless
     * sendVideoIgnore is true. Other activity types skip the gate.
     */
    private fun showSelectVideo() {
        KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot)
        val activity = container?.activity
        if (activity != null) {
            if (activity is RoomActivity) {
                val dataCenter = RoomDataCenter.getInstance()
                if (!dataCenter.sendVideoIgnore
                    && (!dataCenter.isFriend || UserAccountProvider.instance()
                        .costLevel < dataCenter.sendVideoVipLimit)
                ) {
                    showSendVideoVipLimitDialog(dataCenter.sendVideoVipLimit.toString())
                    return
                }
            } else if (activity is P2PMessageActivity) {
                if (!activity.sendVideoIgnore
                    && (!activity.isFriend || UserAccountProvider.instance()
                        .costLevel < activity.sendVideoVipLimit)
                ) {
                    showSendVideoVipLimitDialog(activity.sendVideoVipLimit.toString())
                    return
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                RxPermissions(activity)
                    .request(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO
                    )
                    .compose(RxSchedulersHelper.threadOnIOMain())
                    .subscribe { aBoolean: Boolean ->
                        if (aBoolean) {
                            // The TIRAMISU photo picker is limited to video MIME types; the chosen
                            // Uri comes back as the intent data for SELECT_VIDEO.
                            val intent = Intent(MediaStore.ACTION_PICK_IMAGES)
                            intent.type = "video/*"
                            container?.activity?.startActivityForResult(intent, SELECT_VIDEO)
                        } else {
                            toast(R.string.photo_permission)
                        }
                    }
            } else {
                // Pre-TIRAMISU: EasyPhotos album filtered to video with one item allowed; its
                // duration is checked against videoMaxDuration in onActivityResult.
                EasyPhotos.createAlbum(
                    container?.activity,
                    true,
                    true,
                    GlideEngine.getInstance()
                )
                    .setFileProviderAuthority("com.bribemex.kisslive.fileprovider")
                    .setCount(1)
                    .filter("video")
                    .setPuzzleMenu(false)
                    .setCleanMenu(false)
                    .start(SELECT_VIDEO)
            }
        }
    }

    /**
     * Shows at most the first three replies. Tapped positions index the full list, which lines up
     * because the shown items are its first entries. Taps within 5000 ms of the previous one are
     * refused with a toast, and each accepted tap sends the reply text as a message and reports a
     * behaviour event.
     */
    fun bindQuickReply(quickReplyContent: List<String>) {
        mQuickReplyRecycler?.let { view ->
            val data: MutableList<String> = quickReplyContent.toMutableList()
            val quickReplyData =
                if (data.size > 3) {
                    data.subList(0, 3)
                } else {
                    data
                }
            val adapter = QuickReplyAdapter(quickReplyData)
            adapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
                if (TouchUtil.isFastAction(5000, "p2pQuickReply")) {
                    toast(R.string.send_message_frequently)
                    return@OnItemClickListener
                }
                if (IMManager.isTIM()) {
                    container?.proxy?.sendMessage(
                        IMMessageBuilder.createTextMessageTim(data[position])
                    )
                } else {
                    container?.proxy?.sendMessage(
                        IMMessageBuilder.createTextMessageNim(
                            data[position],
                            container?.account,
                            container?.sessionType
                        )
                    )
                }
                AppApi.uploadBehavior(
                    "一对一消息",
                    null,
                    "点击",
                    "一对一快捷消息",
                    data[position]
                )
            })
            view.adapter = adapter
            // Adds an 8 dp margin before the first chip and after the last one only. With three
            // items, position 0 gets a start inset, position 2 an end inset and position 1 none.
            val margin = ViewUtil.convertDIP2PX(view.context, 8)
            view.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = parent.getChildLayoutPosition(view)
                    val start = if (position == 0) margin else 0
                    val end = if (position == quickReplyData.size - 1) margin else 0
                    outRect.set(start, 0, end, 0)
                }
            })
            view.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        }
        // The quick-reply bar is made visible even when the recycler was not found, then the list
        // is scrolled so the bar does not hide the latest message.
        mQuickReplyLay?.visibility = View.VISIBLE
        ListViewUtil.scrollToBottom(mRv)
    }

    /**
     * Routes picker results by request code. Any exception thrown while reading or converting a
     * result is caught and printed, so the message for that item is not sent.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            if (requestCode == TAKE_PHOTO) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The TIRAMISU camera path puts nothing in the intent, so the photo comes from
                    // tempCameraFile. If that Uri is null or the capture was cancelled, nothing is
                    // sent. The Uri is cleared so it is used at most once.
                    val capturedUri = tempCameraFile
                    tempCameraFile = null
                    if (resultCode == Activity.RESULT_OK) capturedUri?.let {
                        val file: File = ImageUtil.uriToFile(container?.activity, it)
                        sendImageMessage(file)
                    }
                } else {
                    // EasyPhotos camera result: only the first returned photo is sent.
                    val selectData = data?.getParcelableArrayListExtra<Photo>(
                        "keyOfEasyPhotosResult"
                    )
                    if (selectData != null && !selectData.isEmpty()) {
                        val photo: Photo = selectData[0]
                        val file = File(photo.path)
                        sendImageMessage(file)
                    }
                }
            } else if (requestCode == SELECT_IMAGE) {
                if (resultCode == Activity.RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (data != null) {
                            // Up to 9 photos are parsed. Each file is copied into the Download
                            // folder under external storage with the same name and the copy is
                            // sent, e.g. a picked path ending "/abc.jpg" becomes
                            // "<external>/Download/abc.jpg".
                            OtherTools.parseUserSelectedPhotoFromSystemAlbum(data, 9,
                                object : OtherTools.IParseUserSelectedPhotoCallback {
                                    override fun onUserSelectedPhoto(photoFileList: List<File>) {
                                        for (file in photoFileList) {
                                            val sourceFilePath = file.absolutePath
                                            val downloadPath = Environment.getExternalStorageDirectory().absolutePath +
                                                File.separator + "Download" + File.separator +
                                                sourceFilePath.substringAfterLast("/")
                                            FileUtil.copyFile(sourceFilePath, downloadPath)
                                            sendImageMessage(File(downloadPath))
                                        }
                                    }
                                })
                        }
                    } else {
                        val selectedData = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                        // Pre-TIRAMISU gallery: every returned photo is sent as its own image
                        // message, in list order.
                        if (!CollectionUtil.isEmpty(selectedData)) {
                            for (photo in selectedData!!) {
                                sendImageMessage(File(photo.path))
                            }
                        }
                    }
                }
            } else if (requestCode == SELECT_VIDEO) {
                if (resultCode == Activity.RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (data != null) {
                            val uri = data.data
                            if (uri != null) {
                                // A persistable read grant is taken on the picked Uri before it is
                                // converted into a local file and sent.
                                AppApplication.mContext.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                val file: File = ImageUtil.uriToFile(container?.activity, uri)
                                sendVideoMessage(file)
                            }
                        }
                    } else {
                        val selectedData = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                        if (selectedData != null) {
                            if (!selectedData.isEmpty()) {
                                // A zero duration or one over videoMaxDuration shows a toast
                                // instead of sending; only the first selected video is considered.
                                if (selectedData[0].duration == 0L || selectedData[0].duration > videoMaxDuration) {
                                    toast(R.string.tip_video_choose_duration)
                                } else {
                                    sendVideoMessage(File(selectedData[0].path))
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true when the back press was used to close the quick-reply guide popup, so the
     * caller can skip its own back handling.
     */
    fun onBack(): Boolean {
        if (guidePop?.isShowing == true) {
            guidePop?.dismiss()
            guidePop = null
            return true
        }

        return false
    }

    override fun onClick(view: View?) {
        view?.let {
            when (it.id) {
                R.id.iv_send_message -> {
                    onTextMessageSendButtonPressed()
                }
                R.id.v_control_image -> {
                    showSelectImage()
                }
                R.id.v_control_video -> {
                    showSelectVideo()
                }
            }
        }
    }

    /**
     * Undoes init: detaches the keyboard layout listener, destroys the soft-keyboard listener and
     * unregisters from EventBus. The audio stop reads container?.activity, so it must run before
     * container is nulled. The gift panel's peer id is cleared and the emoji and gift views are
     * destroyed before their references are dropped.
     */
    fun onDestroy() {
        KeyboardUtil.detach(container?.activity, onGlobalLayoutListener)
        onGlobalLayoutListener = null
        softKeyBoardListener?.destroy()
        softKeyBoardListener = null
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        mPanelGift?.setToUserId("")
        MessageAudioControl.getInstance(container?.activity).stopAudio()
        mRootView = null
        container = null
        mInputEdit = null
        mIvSendMessage = null
        mPanelRoot = null
        mRv = null
        mPanelControl = null
        mIvOpenMoreControl = null
        mControlImage = null
        mControlVideo = null
        mControlTransfer = null
        mEmojiView?.let {
            it.destory()
            mEmojiView = null
        }
        mIvEmoji = null
        mAudioRecord = null
        mIvAudioRecord = null
        mPanelGift?.destroy()
        mPanelGift = null
        mControlGift = null
        mQuickReplyLay = null
        mQuickReplyRecycler = null
        mInputLay = null
        mStrangerLay = null
        mStrangerGift = null
    }

    /**
     * "/DEL" is turned into a delete key event on the input rather than inserted as text.
     */
    override fun onEmojiSelected(key: String?) {
        val mEditable = mInputEdit?.text
        if ("/DEL" == key) {
            mInputEdit?.dispatchKeyEvent(
                KeyEvent(
                    KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL
                )
            )
            return
        }
        // The key is turned into an emoji span at a 0.6 scale. It is inserted at the cursor when
        // the cursor is inside the text; at the end (index equal to length) or with no selection
        // (-1) it is appended. With "ab" and the cursor at 1, the span lands between a and b.
        val spannableString =
            MoonUtil.makeSpannableStringTags(container?.activity, key, 0.6f, 0)
        // The non-null assertion throws if the input view is missing, for example after onDestroy.
        val index = mInputEdit!!.selectionStart
        if (index >= 0 && index < mInputEdit!!.length()) {
            mEditable?.insert(index, spannableString)
        } else {
            mEditable?.append(spannableString)
        }
    }

    override fun onStickerSelected(categoryName: String?, stickerName: String?) {
    }

    /**
     * EventBus handler: appends the event's text to the current input and moves the cursor to the
     * end.
     */
    @Subscribe
    fun onEvent(event: EventRefreshEditText) {
        mInputEdit?.setText(mInputEdit?.text.toString() + event.text)
        mInputEdit?.setSelection(mInputEdit?.text?.length ?: 0)
    }

    /**
     * The transfer control is shown only when the transfer permission flag is set and the peer
     * account is not the current user; otherwise it is hidden. Fast repeat clicks are ignored, and
     * the dialog opens only if the current activity is not destroyed.
     */
    fun setTransferBtn() {
        if (CommonInfoProvider.transferPermissions
            && UserAccountProvider.instance().userId != container?.account
        ) {
            mControlTransfer?.let {
                it.setOnClickListener {
                    if (TouchUtil.isFastClick()) return@setOnClickListener
                    val currentActivity = ActivityCollector.getCurrentActivity()
                    if (!AppUtil.checkActivityDestroy(currentActivity)) {
                        val dialog = TransferDialog()
                        dialog.show(
                            currentActivity.supportFragmentManager,
                            "TransferDialog",
                            currentActivity
                        )
                    }
                }
                it.visible()
            }
        } else {
            mControlTransfer?.gone()
        }
    }

    fun showFriend() {
        showFriend(false)
    }

    /**
     * Replaces the literal "${name}" placeholder in the tip string with the required level before
     * showing the dialog; it does nothing if the activity is missing or destroyed.
     */
    fun showSendVideoVipLimitDialog(sendVideoVipLimit: String) {
        val activity = container?.activity
        if (activity != null && !AppUtil.checkActivityDestroy(activity)) {
            val content = activity.getString(R.string.tip_video_send)
            DialogProvider.showCommonDialog(
                content.replace("\${name}", sendVideoVipLimit),
                activity.getString(R.string.cancellation_yes)
            )
                .show(activity.supportFragmentManager, "SendVideoVipLimitDialog", activity)
        }
    }

    /**
     * Stranger mode: hides the input row, quick replies and emoji panel, shows the stranger
     * layout, closes the keyboard and reports a view event.
     */
    fun showStranger() {
        mInputLay?.gone()

        mQuickReplyLay?.gone()

        mStrangerLay?.visible()

        mInputEdit?.let { KeyboardUtils.hideKeyboard(it) }

        mEmojiView?.gone()

        AppApi.uploadBehavior(
            "一对一消息",
            null,
            "浏览",
            "需添加好友可发送消息"
        )
    }

    /**
     * Friend mode: restores the input row and quick replies and hides the stranger layout. The
     * guide popup is shown at most once per stored flag; the flag is written right away, not when
     * the popup appears, and the popup is posted so the recycler has been laid out before it is
     * anchored 20 dp from it.
     */
    fun showFriend(isRefresh: Boolean) {
        mInputLay?.visible()
        mQuickReplyLay?.visible()
        mRootView?.let {
            val showGuide = MMKVUtil.getInstance().decodePrimitive("p2pQuickReplyGuideSingleShow", Boolean::class.java) == true

            if (!showGuide) {
                mQuickReplyRecycler?.post {
                    guidePop = QuickReplyGuidePop(it.context)
                    guidePop?.isOutsideTouchable = true
                    guidePop?.isTouchable = true
                    guidePop?.showAsTopRight(
                        mQuickReplyRecycler,
                        -ViewUtil.convertDIP2PX(it.context, 20)
                    )
                }

                MMKVUtil.getInstance().encodePrimitive("p2pQuickReplyGuideSingleShow", true)
            }
        }
        mStrangerLay?.gone()
    }

    /**
     * Only the audio trigger is hidden; its sub-panel stays registered with the switcher.
     */
    fun hideAudio() {
        mIvAudioRecord?.visibility = View.GONE
    }

    /**
     * Empties the input only when clearText is true; the text watcher then shows the more-controls
     * trigger again.
     */
    private fun restoreText(clearText: Boolean) {
        if (clearText) {
            mInputEdit?.setText("")
        }
    }
}
