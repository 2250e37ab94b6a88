/*
 * Edits a room's announcement in a dialog that opens with the text passed in its arguments.
 * Depending on the isSend argument, it either sends the new text to the server itself or hands it
 * to saveCallback. init wires the views and reads the arguments, and the edit view's legality
 * callback decides whether the button is enabled. A click runs the sensitive-word check first and
 * then takes one of the two paths; saveAndSend keeps the dialog open until its request ends.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.ViewGroup
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.SensitiveFilter
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.RoomEditView
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.toastNow
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

@Layout(R.layout.dialog_room_announcement)
class RoomAnnouncementDialog : BaseDialog() {
    /**
     * Read from the arguments in init: true means the button sends to the server, false means the
     * caller saves through saveCallback.
     */
    var isSend = false
    /**
     * Text the dialog opened with; the button stays disabled while the edit text still equals it.
     */
    var cacheContent: String? = null
    /**
     * Used only when not sending: it is called with the edited text right before the dialog
     * dismisses.
     */
    var saveCallback: SaveCallback? = null

    fun interface SaveCallback {
        fun onSave(content: String)
    }

    override fun init() {
        this.requireView().findViewById<TouchDownImageView?>(R.id.closeIv)?.setOnClickListener {
            this.dismissAllowingStateLoss()
        }
        this.isSend = this.arguments?.getBoolean("isSend", false) ?: false
        this.requireView().findViewById<TouchDownTextView?>(R.id.button)?.text =
            this.resources.getString(if (this.isSend) R.string.send else R.string.confirm)
        this.requireView().findViewById<TouchDownTextView?>(R.id.button)?.setOnClickListener {
            val text = this.requireView().findViewById<RoomEditView>(R.id.edit).text
            // Flagged text shows a toast and leaves the dialog open, with no request and no
            // callback.
            if (SensitiveFilter.getInstance().isContainSensitiveWord(text, "1")) {
                toastNow(R.string.content_in_violation)
            } else {
                if (this.isSend) {
                    saveAndSend(text)
                } else {
                    // No request is made on this path and the dialog closes at once, so the
                    // receiver must persist the text.
                    this.saveCallback?.onSave(text)
                    this.dismissAllowingStateLoss()
                }
            }
        }
        this.requireView().findViewById<RoomEditView?>(R.id.edit)?.allowEmpty = (false)
        this.requireView().findViewById<RoomEditView?>(R.id.edit)?.legalListener = (object : RoomEditView.LegalListener {
            override fun onInputLegal(legal: Boolean) {
                // Enabled only for legal, non-blank input that differs from the original content
                this@RoomAnnouncementDialog.requireView().findViewById<TouchDownTextView?>(R.id.button)?.isEnabled =
                    legal && this@RoomAnnouncementDialog.requireView().findViewById<RoomEditView?>(R.id.edit)?.text?.isNotBlank() == true && this@RoomAnnouncementDialog.requireView().findViewById<RoomEditView?>(
                        R.id.edit
                    )?.text?.let { it != this@RoomAnnouncementDialog.cacheContent } == true
            }
        })
        // Assigned before the text is put into the editor, so any legality check that this
        // triggers compares against the loaded content. For example, with "Hello" loaded the
        // button stays off until the text becomes "Hello!", and turns off again if the text is
        // cleared or set back to "Hello".
        this.cacheContent = arguments?.getString("content", "") ?: ""
        this.requireView().findViewById<RoomEditView?>(R.id.edit)?.text = (this.cacheContent ?: "")
        if (this.isSend) {
            AppApi.uploadBehavior("聊天室页面", null, "浏览", "公告快捷编辑")
        }
    }

    private fun saveAndSend(content: String?) {
        this.showActivityLoading()
        // Bound to this dialog's lifecycle, so a reply that arrives after it is gone is dropped
        // instead of touching the view.
        ChatRoomApi.updateRoomAnnouncement(RoomDataCenter.getInstance().roomId, content)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any>() {
                override fun onSuccess(data: Any?) {
                    toastNow(R.string.successfully)
                    hideActivityLoading()
                    dismissAllowingStateLoss()
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    // On either failure the loading indicator is hidden and the dialog stays open,
                    // so the same text can be sent again.
                    toastNow(message)
                    hideActivityLoading()
                }

                override fun onNetError(message: String?) {
                    toastNow(R.string.net_error)
                    hideActivityLoading()
                }
            })
    }

    /**
     * Back and outside touches never close it; only closeIv or a completed save does. It spans
     * the window's width, so the editor's text is measured at the width it is shown at.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }
}
