/*
 * Shows the kicked-out notice when a StackPerformer task resumes. It looks up the current
 * activity's fragment manager and, if there is one, shows a common dialog with the kicked-out text
 * and a confirm button under the tag "kick_out_dialog".
 */
package com.bribemex.kisslive.room.control

import androidx.fragment.app.FragmentManager

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.StackPerformer

class KickedOutRoomResumeCallback internal constructor() : StackPerformer.TaskResumeCallback {
    override fun onResume(): Boolean {
        ActivityCollector.getCurrentActivity()?.supportFragmentManager?.let { fragmentManager: FragmentManager ->
            DialogProvider.showCommonDialog(
                AppApplication.mContext?.getString(R.string.you_have_benn_kicked_out_of_the_room),
                AppApplication.mContext?.getString(R.string.confirm),
                null,
                null
            ).show(
                fragmentManager, "kick_out_dialog", ActivityCollector.getCurrentActivity()
            )
        }
        // True is returned whether or not a fragment manager was found and the dialog shown.
        return true
    }
}
