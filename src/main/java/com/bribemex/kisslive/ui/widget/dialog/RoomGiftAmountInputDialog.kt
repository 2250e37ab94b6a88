/*
 * A bottom dialog for typing a gift amount, which opens with the soft keyboard already shown.
 * While the user types, a text watcher clamps the value to between 1 and a stored maximum.
 * Submitting passes the amount as an Int to the SubmitListener and closes the dialog.
 * KeyboardPatch reports when the keyboard hides, and the dialog then closes too; tapping
 * layout_key_board also closes it.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.content.DialogInterface
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.view.ResizeLayout
import com.bribemex.kisslive.util.DeviceInfoManager
import com.bribemex.kisslive.util.KeyboardPatch
import com.bribemex.kisslive.util.KeyboardUtils
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.toast
import kotlinx.android.synthetic.main.dialog_room_gift_amount_input.*

@Layout(R.layout.dialog_room_gift_amount_input)
class RoomGiftAmountInputDialog : BaseBottomAnimTransparentDialog(), ResizeLayout.OnResizeListener {
    private var mKeyboardPatch: KeyboardPatch? = null
    var listener: SubmitListener? = null

    @SuppressLint("WrongViewCast")
    override fun init() {
        // Only when hasLightSM is true is the keyboard area given a minimum height of half the
        // screen.
        if (DeviceInfoManager.hasLightSM(context))
            layout_key_board.minimumHeight = ViewUtil.getScreenSize(context).height() / 2
        editTextMessage.setSelection(editTextMessage.text.length)
        // Both the unspecified and the send IME actions submit and consume the event. Any other
        // action returns false, so default handling runs.
        editTextMessage.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_UNSPECIFIED -> {
                    submit()
                    true
                }

                EditorInfo.IME_ACTION_SEND -> {
                    submit()
                    true
                }

                else -> false
            }
        }
        layout_key_board.setOnClickListener {
            if (editTextMessage != null && context != null) {
                KeyboardUtils.hideKeyboard(editTextMessage)
                dismissAllowingStateLoss()
            }
        }
        submitTv?.setOnClickListener {
            submit()
        }
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        // activity!! throws if the dialog is not attached. Passing this as listener routes
        // keyboard show and hide events to onInputUIChanged. The matching disable() runs in
        // onDismiss.
        mKeyboardPatch = KeyboardPatch(activity!!, layout_key_board)
        mKeyboardPatch?.setOnUIChangedListener(this)
        mKeyboardPatch?.setPadding(false)
        mKeyboardPatch?.enable()
        KeyboardUtils.showKeyboard(editTextMessage)

        // 可发送最大数量
        val maxSize = MMKVUtil.getInstance().decodePrimitive("roomGiftMaxSize", Int::class.java) as? Int ?: 9999
        // The maximum is read from MMKV under "roomGiftMaxSize" and falls back to 9999 when unset.
        editTextMessage?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // The watcher detaches itself before setText and reattaches afterwards, so the
                // rewrite does not retrigger afterTextChanged. Blank text or text that is not an
                // Int becomes "1", "0" becomes "1", and with the default maximum "12345" becomes
                // "9999".
                editTextMessage?.removeTextChangedListener(this)
                editTextMessage?.apply {
                    setText(
                        if (editable.isNullOrBlank()) "1" else {
                            val editValue = editable.toString().toIntOrNull() ?: 1
                            if (editValue > maxSize) {
                                maxSize.toString()
                            } else {
                                if (editValue < 1) "1" else editValue.toString()
                            }
                        }
                    )
                }
                editTextMessage.addTextChangedListener(this)
                // setText moves the cursor, so it is put back at the end.
                editTextMessage.setSelection(editTextMessage.text.length)
            }
        })
    }

    private fun submit() {
        if (editTextMessage.text.isNullOrBlank()) {
            return
        }
        val txt = editTextMessage.text.toString()
        // Text longer than five characters only shows a toast and leaves the dialog open.
        if (txt.length > 5) {
            toast(R.string.gift_amount_input_max)
            return
        } else {
            listener?.onSubmit(txt.toInt())
        }
        dismissAllowingStateLoss()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping these references stops the dialog from holding the caller's listener after its
        // view is gone.
        mKeyboardPatch = null
        listener = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        editTextMessage?.apply {
            if (this@RoomGiftAmountInputDialog.context != null) {
                KeyboardUtils.hideKeyboard(this)
            }
        }
        mKeyboardPatch?.disable()
    }

    override fun onInputUIChanged(show: Boolean): Boolean {
        // Closes the dialog when the keyboard hides while the fragment is still added. The method
        // always returns false.
        if (!show && isAdded && !isDetached) {
            dismissAllowingStateLoss()
        }
        return false
    }

    // Receives the validated amount.
    interface SubmitListener {
        fun onSubmit(amount: Int)
    }


}
