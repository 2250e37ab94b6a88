/*
 * Called with a picked user's id, it builds a confirm or cancel dialog for joining team B. It
 * wires in BTeamConfirmCallback and BTeamCancelCallback, then shows the dialog through the room
 * controller's fragment manager and context.
 */
package com.bribemex.kisslive.ui.view.pk

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider

internal class BTeamUserSelected(
    private val layout: FrameLayout,
    private val view: RoomPKP2PView,
    private val activity: FragmentActivity
) : (String) -> Unit {

    override fun invoke(userId: String) {
        val commonDialog = DialogProvider.showCommonDialog(
            layout.context.getString(R.string.pk_join_pk_title),
            layout.context.getString(R.string.pk_join_pk_content),
            layout.context.getString(R.string.confirm),
            layout.context.getString(R.string.cancel),
            BTeamConfirmCallback(userId, view, activity),
            BTeamCancelCallback()
        )
        val controllerHolder = RoomDataCenter.getInstance().controller
        // The dialog is shown under the same tag, JoinATeamDialog, as the team A dialog.
        commonDialog.show(
            controllerHolder.fragmentManager, "JoinATeamDialog", controllerHolder.mContext?.get()
        )
    }
}
