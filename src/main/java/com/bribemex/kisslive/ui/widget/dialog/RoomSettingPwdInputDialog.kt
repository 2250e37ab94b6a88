/*
 * Collects a four-character room password and submits it for the current room through
 * ChatRoomApi.openPwd. init sets the title and wires the submit button, the close icon and the
 * code view's input listener, which enables the button only for a full entry. It then opens the
 * soft keyboard once the view has been posted. The submit button validates the length again,
 * showing a gray "too short" message on failure, or clears that message and calls setPwd. onStart
 * makes the dialog non-cancelable, so it closes only through the close icon or a successful
 * submit.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Color
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.KeyboardUtils
import com.bribemex.kisslive.util.toastNow
import com.tuo.customview.VerificationCodeView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

@Layout(R.layout.dialog_room_pwd_input)
class RoomSettingPwdInputDialog : BaseDialog() {

    private fun setPwd(pwd: String) {
        // Uses the activity's loading indicator, not a spinner inside this dialog.
        showActivityLoading()
        ChatRoomApi.openPwd(RoomDataCenter.getInstance().roomId, pwd)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any>() {
                // Failures leave the dialog open so the user can edit and resubmit.
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    hideActivityLoading()
                    toastNow(msg)
                }

                override fun onNetError(msg: String?) {
                    hideActivityLoading()
                    toastNow(R.string.net_error)
                }

                // The response body is ignored. Any success closes the dialog.
                override fun onSuccess(data: Any?) {
                    hideActivityLoading()
                    toastNow(R.string.successfully)
                    dismissAllowingStateLoss()
                }
            })
    }

    /**
     * Removes a previous "too short" message before the request is sent.
     */
    private fun clearContent() {
        requireView().findViewById<TextView>(R.id.contentTv)
            ?.text =
            null
    }

    private fun showShort() {
        requireView().findViewById<TextView>(R.id.contentTv)?.text =
            context?.getString(R.string.room_pwd_short)
        // When the context is null, Color.GRAY is used in place of the gray3 resource.
        requireView().findViewById<TextView>(R.id.contentTv)
            ?.setTextColor(context?.resources?.getColor(R.color.gray3) ?: Color.GRAY)
    }

    override fun init() {

        requireView().findViewById<TextView>(R.id.titleTv)?.text =
            context?.getString(R.string.room_pwd_set_tip)
        requireView().findViewById<TouchDownTextView>(R.id.button)
            ?.setOnClickListener {
                val content =
                    requireView().findViewById<VerificationCodeView>(R.id.codeEditView)?.getInputContent()
                // For example, "12" shows the short message, while "1234" is sent. A null content
                // from a missing view also counts as too short.
                if (content.isNullOrBlank() || content.length != 4) {
                    showShort()
                } else {
                    clearContent()
                    setPwd(content)
                }
            }

        requireView().findViewById<TouchDownImageView>(R.id.closeIv)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<VerificationCodeView>(R.id.codeEditView)
            ?.setInputCompleteListener(object : VerificationCodeView.InputCompleteListener {
                // Any deletion disables submit until the input is complete again.
                override fun deleteContent() {
                    requireView().findViewById<TouchDownTextView>(R.id.button)
                        ?.apply {
                            isEnabled = false
                        }
                }

                // Enabled only when exactly four characters are present, matching the check in the
                // click handler.
                override fun inputComplete() {
                    requireView().findViewById<TouchDownTextView>(R.id.button)
                        ?.apply {
                            isEnabled = requireView().findViewById<VerificationCodeView>(R.id.codeEditView)
                                ?.getInputContent()?.length == 4
                        }
                }

            })
        // post defers the keyboard request until the view is attached, so the edit text can take
        // focus.
        requireView().findViewById<VerificationCodeView>(R.id.codeEditView)?.post {
            requireView().findViewById<VerificationCodeView>(R.id.codeEditView)?.run {
                KeyboardUtils.showKeyboard(editText)
            }
        }
    }

    /**
     * Set in onStart, where the dialog object exists. Back presses and outside taps are then
     * ignored.
     */
    override fun onStart() {
        super.onStart()
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

}
