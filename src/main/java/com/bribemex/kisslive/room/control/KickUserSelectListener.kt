/*
 * Turns a filter-dialog choice into a confirm dialog. If that dialog is confirmed,
 * KickConfirmCallback kicks the user out of the room.
 */
package com.bribemex.kisslive.room.control

import android.content.res.Resources
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider

class KickUserSelectListener(
    private val res: Resources?,
    private val controller: RoomController,
    private val userId: String
) : CommonFilterDialog.OnSelectListener {
    override fun onSelect(what: String) {
        // Only the kick label acts. If res is null the left side is a non-null string compared
        // with null, which is false, so the !! below runs only when res is present.
        if (what == res?.getString(R.string.ludo_kick)) {
            val commonDialog = DialogProvider.showCommonDialog(
                res!!.getString(R.string.ludo_kick_tip),
                res.getString(R.string.confirm),
                res.getString(R.string.cancel),
                KickConfirmCallback(controller, userId)
            )
            // The dialog is shown on the controller's fragment manager with the activity from
            // mContext, which may be null.
            commonDialog.show(
                controller.fragmentManager,
                "ludo_kick_tip", controller.mContext.let { it?.get() })
        }
    }

}
