/*
 * Provides a bottom chat input dialog for a live room, sending plain, horn or quick-reply text
 * through the room controller or RoomApi. init restores a draft and an optional @-mention, then
 * wires the edit field, buttons, KeyboardPatch and an optional quick-reply row. The fields at and
 * atUserId carry the mention from arguments or from the CommonInfoProvider backup into
 * sendTextMessage, and onDismiss writes them back. The dialog registers with EventBus in init and
 * unregisters in onDismiss. It posts EventScrollMsgView(true) on show and
 * EventScrollMsgView(false) on dismiss, and it closes itself when KeyboardPatch reports the
 * keyboard hidden.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.app.Activity
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventLoudSpeakerNumUpdate
import com.bribemex.kisslive.eventbus.EventScrollMsgView
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.RoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RoomQuickReplyAdapter
import com.bribemex.kisslive.ui.view.PasteEditText
import com.bribemex.kisslive.ui.view.ResizeLayout
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.DeviceInfoManager
import com.bribemex.kisslive.util.KeyboardPatch
import com.bribemex.kisslive.util.KeyboardUtils
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getLanguageValue
import com.bribemex.kisslive.util.ludoBehaviorState
import com.bribemex.kisslive.util.ludoBehaviorTitle
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.content.DialogInterface

@Layout(R.layout.dialog_room_msg_input)
class RoomMsgInputDialog : BaseBottomAnimTransparentDialog(), View.OnClickListener,
    ResizeLayout.OnResizeListener {

    private var at: String? = null
    /**
     * User id passed with the mention to sendTextMessage. It is cleared and saved alongside at.
     */
    private var atUserId: String? = null
    /**
     * Created and enabled in init. It is disabled, released and nulled in onDismiss.
     */
    private var mKeyboardPatch: KeyboardPatch? = null
    override fun init() {
        // greenrobot EventBus throws if the same subscriber registers twice, so the check guards
        // any repeated init.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // On devices flagged by hasLightSM, the keyboard layout keeps at least half the screen
        // height. For example, a 2400 px tall screen gives a minimum of 1200 px.
        if (DeviceInfoManager.hasLightSM(context)) {
            requireView().findViewById<ResizeLayout>(R.id.layout_key_board)
                .minimumHeight = ViewUtil.getScreenSize(context).height() / 2
        }
        // The more button (image sending) is only offered while sendImgToggle is on.
        // afterTextChanged applies the same rule as text changes.
        if (RoomDataCenter.getInstance().sendImgToggle) {
            requireView().findViewById<TouchDownImageView>(R.id.moreIv)?.visible()
        } else {
            requireView().findViewById<TouchDownImageView>(R.id.moreIv)?.gone()
        }
        requireView().findViewById<PasteEditText>(R.id.editTextMessage).apply {
            if (this == null)
                return@apply
            at = arguments?.getString("at");
            atUserId = arguments?.getString("atUserId");
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    val content = charSequence.toString()
                    // Drop the whole mention once an edit would break it
                    if (content.isNotBlank() && at?.isNotBlank() == true) {
                        val msg = StringBuffer(content).replace(start, start + count, "")
                        if (msg.contains("\u202A@$at", false)) {
                        } else {
                            val keepAt = at!!
                            // at is nulled before setText because setText re-enters this watcher.
                            // With at null, the nested call skips the check instead of recursing.
                            at = null
                            setText(content.replace("\u202A@$keepAt", ""))
                        }
                    }
                }

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    // The send and more buttons swap. Send shows only when there is text, and more
                    // shows only when the field is empty and image sending is enabled.
                    requireView().findViewById<TouchDownImageView>(R.id.sendIv)?.run {
                        visibility = if ((editable?.toString()?.length ?: 0) > 0) View.VISIBLE else View.GONE
                    }
                    requireView().findViewById<TouchDownImageView>(R.id.moreIv)?.run {
                        visibility =
                            if (RoomDataCenter.getInstance().sendImgToggle && (editable?.toString()?.length ?: 0) <= 0) View.VISIBLE else View.GONE
                    }

                }
            })
            // A mention from the arguments wins and is written with a trailing space. Otherwise
            // the draft text and mention saved by onDismiss are restored.
            if (at?.isNotBlank() == true) {
                setText("\u202A@$at ")
            } else {
                at = CommonInfoProvider.getInputAtBackup()
                atUserId = CommonInfoProvider.getInputAtUserIdBackup()
                setText(CommonInfoProvider.getInputTextBackup())
            }
            // Places the caret after the restored text.
            setSelection(text!!.length)
            setOnEditorActionListener { v, actionId, event ->
                when (actionId) {
                    // IME_NULL comes from an Enter key. For a hardware key, only ACTION_DOWN
                    // sends, so one press does not send twice; both halves are still consumed by
                    // returning true.
                    EditorInfo.IME_NULL -> {
                        if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                            checkInputMsg()
                        }
                        true
                    }
                    EditorInfo.IME_ACTION_SEND -> {
                        checkInputMsg()
                        true
                    }
                    else -> false
                }
            }
            // Each paste is reported as a behavior event tagged with the current room id.
            setOnPasteCallback {
                AppApi.uploadBehavior(
                    "聊天室页面", null, "点击", *arrayOf("粘贴", null, null, RoomDataCenter.getInstance().roomInfo?.roomId)
                )
            }
        }
        // A tap on the keyboard layout itself hides the keyboard and closes the dialog.
        requireView().findViewById<ResizeLayout>(R.id.layout_key_board).setOnClickListener {
            requireView().findViewById<PasteEditText>(R.id.editTextMessage)?.let {
                if (context != null) {
                    KeyboardUtils.hideKeyboard(it)
                    dismissAllowingStateLoss()
                }
            }
        }

        requireView().findViewById<TouchDownImageView>(R.id.sendIv).setOnClickListener(this)
        requireView().findViewById<TouchDownImageView>(R.id.emojiIv).setOnClickListener(this)
        requireView().findViewById<TouchDownImageView>(R.id.moreIv)?.setOnClickListener(this)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        // KeyboardPatch watches the layout, and this dialog is its listener. Keyboard show/hide
        // changes therefore reach onInputUIChanged.
        mKeyboardPatch = KeyboardPatch(
            activity,
            requireView().findViewById<ResizeLayout>(R.id.layout_key_board)
        )
        mKeyboardPatch?.setOnUIChangedListener(this)
        mKeyboardPatch?.setPadding(false)
        mKeyboardPatch?.enable()
        KeyboardUtils.showKeyboard(requireView().findViewById<PasteEditText>(R.id.editTextMessage))
        // The quick-reply row appears only when the arguments ask for it and the room has replies.
        // An empty or null list hides the recycler.
        if (arguments?.getBoolean("showLudoQuickReply", false) == true) {
            val quickReplyList = RoomDataCenter.getInstance().roomInfo?.ludoQuickReplyContents
            requireView().findViewById<RecyclerView>(R.id.quickReplyRecycler)?.run {
                visibility = if (quickReplyList.isNullOrEmpty()) View.GONE else View.VISIBLE
                if (!quickReplyList.isNullOrEmpty()) {
                    // The copy fixes the list size that the item decoration uses to find the last
                    // item.
                    val listData = quickReplyList.toList()
                    val quickReplyAdapter = RoomQuickReplyAdapter(listData)
                    quickReplyAdapter.setOnItemClickListener { adapter, view, position ->
                        val text = quickReplyAdapter.data[position]
                        // Only a send that passes the throttle logs the behavior, hides the
                        // keyboard and dismisses. A throttled tap leaves the dialog open.
                        if (sendQuickMsg(text)) {
                            behavior(ludoBehaviorTitle, true, "发送快捷消息", ludoBehaviorState, RoomDataCenter.getInstance().roomId)
                            requireView().findViewById<PasteEditText>(R.id.editTextMessage)?.let {
                                if (context != null) {
                                    KeyboardUtils.hideKeyboard(it)
                                }
                            }
                            dismissAllowingStateLoss()
                        }
                    }
                    this.adapter = quickReplyAdapter
                    // The tag marks the RecyclerView once decorated, so a repeated init does not
                    // stack extra spacing.
                    if (getTag(R.id.tag_item_decoration) != true) {
                        setTag(R.id.tag_item_decoration, true);
                        val spacing = ViewUtil.convertDIP2PX(context, 8)
                        addItemDecoration(object : RecyclerView.ItemDecoration() {
                            override fun getItemOffsets(
                                outRect: Rect,
                                view: View,
                                parent: RecyclerView,
                                state: RecyclerView.State
                            ) {
                                super.getItemOffsets(outRect, view, parent, state)
                                val position = parent.getChildLayoutPosition(view)
                                // Adds 8 dp before the first item and after the last. With three
                                // items, position 0 gets left spacing, position 2 gets right
                                // spacing, and position 1 gets none; a single item gets both.
                                outRect.set(
                                    if (position == 0) spacing else 0, 0, if (position == listData.size - 1) spacing else 0, 0
                                )
                            }
                        })
                    }
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                }
            }
        }
        // The horn button only toggles its selected state. sendMsg reads that state to choose the
        // horn path.
        requireView().findViewById<TouchDownImageView>(R.id.hornIv)?.setOnClickListener {
            it.isSelected = !it.isSelected
        }
        refreshHornCount()
    }

    /**
     * The badge shows the loudspeaker count only when it is positive. It runs on init and on each
     * EventLoudSpeakerNumUpdate.
     */
    private fun refreshHornCount() {
        if (CommonInfoProvider.loudspeakerNum > 0) {
            requireView().findViewById<TextView>(R.id.hornTv)?.run {
                visible()
            }
            requireView().findViewById<TextView>(R.id.hornTv)?.run {
                text = CommonInfoProvider.loudspeakerNum.toString()
            }
        } else {
            requireView().findViewById<TextView>(R.id.hornTv)?.run {
                gone()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The emoji button closes this dialog first, then asks the room controller to show its
            // clear-msg-list dialog.
            R.id.emojiIv -> {
                requireView().findViewById<PasteEditText>(R.id.editTextMessage)?.let {
                    if (context != null) {
                        KeyboardUtils.hideKeyboard(it)
                    }
                }
                dismissAllowingStateLoss()
                RoomDataCenter.getInstance().controller.showClearMsgListDialog()
            }
            // The more button closes the input and hands over to the controller's image picker.
            R.id.moreIv -> {
                requireView().findViewById<PasteEditText>(R.id.editTextMessage)?.let {
                    if (context != null) {
                        KeyboardUtils.hideKeyboard(it)
                    }
                }
                dismissAllowingStateLoss()
                showPhoto()
            }
            R.id.sendIv -> {
                checkInputMsg()
            }
        }
    }


    /**
     * Checks run in order: empty text returns silently, and text over 300 by
     * StringUtil.getStringLength shows a toast. An active temporary mute comes next, and only then
     * does the message go to sendMsg.
     */
    private fun checkInputMsg() {
        requireView().findViewById<PasteEditText>(R.id.editTextMessage).let {
            val msg = it.text.toString()
            if (android.text.TextUtils.isEmpty(msg)) {
                return
            }
            if (StringUtil.getStringLength(msg) > 300) {
                R.string.too_much_input.toast()
                return
            }
            // The mute cache is keyed by room id. While an entry's timestamp is in the future and
            // the controller has a fragment manager, a dialog with the localized mute text and
            // timestamp is shown instead of sending.
            val map = CommonInfoProvider.getRoomTempMuteCacheHashMap()
            if (map != null) {
                val data = map[RoomDataCenter.getInstance().roomId]
                if (data != null && data.timestamp > System.currentTimeMillis()) {
                    val fm = RoomDataCenter.getInstance().controller.fragmentManager
                    if (fm != null) {
                        DialogProvider.showCommonDialog(
                            data.text?.let { getLanguageValue(it)?.toString() },
                            context?.getString(R.string.confirm),
                            null,
                            data.timestamp,
                            null
                        ).show(
                            fm,
                            "mute",
                            RoomDataCenter.getInstance().controller.mContext?.get()
                        )
                        return
                    }
                }
            }
            sendMsg(msg)
        }
    }

    private fun sendMsg(msg: String) {
        // When the horn is selected and no loudspeakers remain, the controller loads horn price
        // info and nothing is sent. The draft stays in the field.
        val hornIv = requireView().findViewById<TouchDownImageView>(R.id.hornIv)
        if (hornIv != null && hornIv.isSelected) {
            if (CommonInfoProvider.loudspeakerNum <= 0) {
                RoomDataCenter.getInstance().controller.loadHornPriceInfo()
                return
            } else {
                // The request is bound to the view lifecycle through AutoDispose. The field is
                // cleared only in onSuccess; API and network errors only toast.
                RoomApi.sendHornMsg(msg)
                    .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewLifecycleOwner)))
                    .subscribe(object : DefaultSubscriber<Any?>() {
                        override fun onApiError(status: Int, message: String?, data: Any?) {
                            toast(message)
                        }

                        override fun onNetError(message: String?) {
                            toast(R.string.net_error)
                        }

                        override fun onSuccess(data: Any?) {
                            sendSuccess()
                        }
                    })
            }
        } else {
            // The plain path passes the current mention to the controller and clears the field
            // right away, without waiting for a result.
            RoomDataCenter.getInstance().controller.sendTextMessage(msg, at, atUserId)
            sendSuccess()
        }
    }

    private fun sendQuickMsg(msg: String): Boolean {
        // Quick replies are throttled to one per 5000 ms under the "roomQuickReply" tag. onDismiss
        // removes that tag, so reopening the dialog resets the window.
        if (TouchUtil.isFastAction(5000, "roomQuickReply")) {
            toast(R.string.send_message_frequently)
            return false
        } else {
            RoomDataCenter.getInstance().controller.sendTextMessage(msg, null, null)
            return true
        }
    }

    /**
     * Clears the text and mention so the next message carries no stale @. It then disables send
     * for 2000 ms through a delayed coroutine on lifecycleScope, to space out repeated sends.
     */
    private fun sendSuccess() {
        requireView().findViewById<PasteEditText>(R.id.editTextMessage)?.run {
            setText("")
        }
        at = null
        atUserId = null
        requireView().findViewById<TouchDownImageView>(R.id.sendIv)?.run {
            isEnabled = false
        }
        CoroutinesUtil.launchMainDelay(lifecycleScope, {
            requireView().findViewById<TouchDownImageView>(R.id.sendIv)?.run {
                isEnabled = true
            }
        }, 2000)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The draft and mention are saved for the next init to restore. A missing mention is
        // stored as an empty string.
        requireView().findViewById<PasteEditText>(R.id.editTextMessage)?.let {
            if (context != null) {
                CommonInfoProvider.setInputTextBackup(it.text.toString())
                CommonInfoProvider.setInputAtBackup(at ?: "")
                CommonInfoProvider.setInputAtUserIdBackup(atUserId ?: "")
                KeyboardUtils.hideKeyboard(it)
            }
        }
        // The keyboard patch is disabled before release, and the field is nulled so no later
        // callback reaches it.
        mKeyboardPatch?.disable()
        mKeyboardPatch?.release()
        mKeyboardPatch = null
        TouchUtil.removeTag("roomQuickReply")
        // This pairs with the true posted from show, telling listeners the input is gone.
        sendScrollMsgViewEvent(false)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(eventLoudSpeakerNumUpdate: EventLoudSpeakerNumUpdate) {
        refreshHornCount()
    }

    /**
     * A hidden keyboard closes the dialog. The isAdded and isDetached checks and the swallowed
     * exception keep a late callback from failing. Returning false is the value handed back to
     * KeyboardPatch.
     */
    override fun onInputUIChanged(isKeyboardShow: Boolean): Boolean {
        if (!isKeyboardShow && isAdded && !isDetached) {
            try {
                dismissAllowingStateLoss()
            } catch (e: Exception) {
            }
        }
        return false
    }

    /**
     * After showing, posts EventScrollMsgView(true); onDismiss later posts the matching false.
     */
    override fun show(fm: FragmentManager?, tag: String?, attachedActivity: Activity?) {
        super.show(fm, tag, attachedActivity)
        sendScrollMsgViewEvent(true)
    }

    private fun sendScrollMsgViewEvent(show: Boolean) {
        EventBus.getDefault().post(EventScrollMsgView(show))
    }

    private fun showPhoto() {
        RoomDataCenter.getInstance().controller.tryShowSelectImage()
    }
}
