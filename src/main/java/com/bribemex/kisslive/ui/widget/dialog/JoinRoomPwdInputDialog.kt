/*
 * Collects a four-digit room password and hands it to the room join flow over EventBus. The caller
 * passes an EventJoinRoom in the "event" argument. On submit, its fields and the typed code are
 * copied into an EventJoinRoomPwd and posted. The dialog itself never checks the password. It
 * waits for EventRoomPwdError to show an error, or for EventHideRoomPwdInputDialog to close. Bus
 * registration happens in init only after the argument is found, and onDestroy undoes it. Closing
 * posts EventCloseRoom so the room side can react.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Color
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventCloseRoom
import com.bribemex.kisslive.eventbus.EventHideRoomPwdInputDialog
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.eventbus.EventJoinRoomPwd
import com.bribemex.kisslive.eventbus.EventRoomPwdError
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.KeyboardUtils
import com.tuo.customview.VerificationCodeView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.dialog_room_pwd_input)
class JoinRoomPwdInputDialog : BaseDialog() {

    /**
     * The original join request, kept so its room, user, invite and table fields can be copied
     * into every password submission.
     */
    private var event: EventJoinRoom? = null

    override fun init() {
        // A missing or non-EventJoinRoom argument closes the dialog before it registers with the
        // bus.
        event = arguments?.getSerializable("event") as EventJoinRoom?
        if (event == null) {
            dismissAllowingStateLoss()
            return
        }
        // EventBus rejects registering the same subscriber twice, so the check guards a repeated
        // init.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        requireView().findViewById<TouchDownTextView>(R.id.button)?.setOnClickListener {
            val content = requireView().findViewById<VerificationCodeView>(R.id.codeEditView)?.getInputContent()
            // A null, blank or wrong-length code, e.g. "123", only shows the short-password hint
            // and sends nothing.
            if (content.isNullOrBlank() || content.length != 4) {
                showShort()
                return@setOnClickListener
            }
            // Clearing the previous hint or error first means a stale message does not stay
            // visible while the new attempt is pending.
            clearContent()
            ActivityCollector.showCurrentLoading()
            EventBus.getDefault().post(EventJoinRoomPwd().apply {
                event?.let {
                    // This also writes the code back into the stored EventJoinRoom, while the pwd
                    // assignment below sets it on the posted event.
                    it.pwd = content
                    roomId = it.roomId
                    userId = it.userId
                    inviteId = it.inviteId
                    inviteFromIdentity = it.inviteFromIdentity
                    inviteFromNickName = it.inviteFromNickName
                    pwd = content
                    tableId = it.tableId
                    bannerEntity = it.bannerEntity
                }
            })
        }
        requireView().findViewById<TouchDownImageView>(R.id.closeIv)?.setOnClickListener {
            EventBus.getDefault().post(EventCloseRoom())
            dismissAllowingStateLoss()
        }
        // The submit button tracks the code length, enabled only at exactly four characters and
        // disabled on any deletion.
        requireView().findViewById<VerificationCodeView>(R.id.codeEditView)?.setInputCompleteListener(object : VerificationCodeView.InputCompleteListener {
            override fun deleteContent() {
                requireView().findViewById<TouchDownTextView>(R.id.button)?.isEnabled = false
            }

            override fun inputComplete() {
                requireView().findViewById<TouchDownTextView>(R.id.button)?.apply {
                    isEnabled = requireView().findViewById<VerificationCodeView>(R.id.codeEditView)
                        ?.getInputContent()?.length == 4
                }
            }

        })
        // Posting defers the keyboard until the view is laid out, so getEditText has a view to
        // focus.
        requireView().findViewById<VerificationCodeView>(R.id.codeEditView)?.post {
            requireView().findViewById<VerificationCodeView>(R.id.codeEditView)?.apply {
                KeyboardUtils.showKeyboard(getEditText())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: EventRoomPwdError) {
        showError()
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    @Subscribe
    fun onEvent(event: EventHideRoomPwdInputDialog) {
        dismissAllowingStateLoss()
    }

    /**
     * Shows the wrong-password text in the red_dot color, falling back to gray when the context is
     * gone.
     */
    private fun showError() {
        requireView().findViewById<TextView>(R.id.contentTv)?.let {
            it.text = context?.getString(R.string.room_pwd_wrong)
        }
        requireView().findViewById<TextView>(R.id.contentTv)?.let {
            it.setTextColor(context?.resources?.getColor(R.color.red_dot) ?: Color.GRAY)
        }
    }

    /**
     * The length hint uses gray3, unlike the error text, so the two messages differ in color.
     */
    private fun showShort() {
        requireView().findViewById<TextView>(R.id.contentTv)?.let {
            it.text = context?.getString(R.string.room_pwd_short)
        }
        requireView().findViewById<TextView>(R.id.contentTv)?.let {
            it.setTextColor(context?.resources?.getColor(R.color.gray3) ?: Color.GRAY)
        }
    }

    private fun clearContent() {
        requireView().findViewById<TextView>(R.id.contentTv)?.text = null
    }
}
