/*
 * Shows a prompt whose button opens profile editing and logs the upload click. isClickClose is set
 * before the button dismisses the dialog, so onDismiss logs the close event only for dismissals
 * not caused by the button.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.DialogInterface
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.behavior

@Layout(R.layout.dialog_friend_match_tip)
class FriendMatchTipDialog : BaseDialog() {

    private var isClickClose = false

    override fun init() {
        requireView().findViewById<TouchDownTextView>(R.id.button)?.let {
            it.setOnClickListener {
                Navigator.navToProfileEdit(context)
                behavior("交友广场", true, "匹配交友", "上传头像", "立即上传")
                // Must be set before dismissAllowingStateLoss, since onDismiss reads it.
                isClickClose = true
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Covers back-key, outside-tap and programmatic dismissals, which are allowed because
        // onStart is not overridden here.
        if (!isClickClose) {
            behavior("交友广场", true, "匹配交友", "上传头像", "关闭")
        }
    }
}
