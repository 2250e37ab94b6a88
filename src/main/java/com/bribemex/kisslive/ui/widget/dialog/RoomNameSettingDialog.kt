/*
 * A room-name editing dialog. It pre-fills the edit view from the "content" argument and enables
 * the save button only while the edit view reports legal input. On save it passes the edited text
 * to saveCallback and then dismisses. Back and outside touches are disabled in onStart, so only
 * the close icon or the save button close the dialog.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.widget.RoomEditView
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView

@Layout(R.layout.dialog_room_name_setting)
class RoomNameSettingDialog : BaseDialog() {
    /**
     * The caller sets this before the user saves; if it is null, saving only dismisses the dialog.
     */
    var saveCallback: SaveCallback? = null

    override fun init() {
        view!!.findViewById<TouchDownImageView>(R.id.closeIv)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        view!!.findViewById<TouchDownTextView>(R.id.button)?.text = resources.getString(R.string.save)
        view!!.findViewById<TouchDownTextView>(R.id.button)?.setOnClickListener {
            val content = view!!.findViewById<RoomEditView>(R.id.edit).text
            saveCallback?.onSave(content)
            dismissAllowingStateLoss()
        }

        // Empty text is not accepted, so the listener below can report empty input as illegal and
        // disable the button.
        view!!.findViewById<RoomEditView>(R.id.edit)?.allowEmpty = (false)
        view!!.findViewById<RoomEditView>(R.id.edit)?.legalListener = (object : RoomEditView.LegalListener {
            override fun onInputLegal(legal: Boolean) {
                view!!.findViewById<TouchDownTextView>(R.id.button)?.isEnabled = legal
            }
        })
        // A missing argument or a null value falls back to an empty string, which the edit view
        // treats as not allowed.
        view!!.findViewById<RoomEditView>(R.id.edit)?.text = arguments?.getString("content", "") ?: ""
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    interface SaveCallback {
        fun onSave(content: String)
    }
}
