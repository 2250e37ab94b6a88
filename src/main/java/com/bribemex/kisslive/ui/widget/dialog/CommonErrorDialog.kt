/*
 * Shows the "content" argument as an error message, with one button that dismisses the dialog.
 * When the dialog is destroyed, it exits the current room if NIM login has not succeeded or
 * IMManager.isTIM() is true.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.TouchDownTextView

/**
 * 参数
 *
 *  content
 *
 */
@Layout(R.layout.dialog_common_error)
class CommonErrorDialog : BaseDialog() {


    override fun init() {
        getView()?.findViewById<TextView>(R.id.tv)?.text =
            arguments?.getString("content")
        getView()?.findViewById<TouchDownTextView>(R.id.button)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs on every destroy, however the dialog was closed.
        if (RoomDataCenter.getInstance().nimLoginSuccess.not() || IMManager.isTIM()) {
            RoomDataCenter.getInstance().controller.exitRoom()
        }
    }

}
