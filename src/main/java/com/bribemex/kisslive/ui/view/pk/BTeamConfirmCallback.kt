/*
 * Handles confirmation of the team B join dialog in the same way as the team A callback, but with
 * side "B". It reports the choice through behavior and refuses a user already found in either
 * group with a toast. Otherwise it sends the join request bound to the activity lifecycle and
 * hands the result to BTeamJoinSubscriber.
 */
package com.bribemex.kisslive.ui.view.pk

import androidx.fragment.app.FragmentActivity
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.apis.PkApi
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.toast
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class BTeamConfirmCallback internal constructor(
    private val userId: String,
    private val view: RoomPKP2PView,
    private val activity: FragmentActivity
) : CommonDialog.ConfirmCallback {

    override fun onConfirm() {
        behavior(
            "聊天室页面", true, "房间内PK-进行中页面", "可加入空位", "确认加入", "B"
        )

        // Both groups are checked, not only B. A missing PK state or group counts as not in the
        // PK.
        val aInPk = RoomDataCenter.getInstance().pkState?.groupA?.any { it.userId == userId } ?: false
        val bInPk = RoomDataCenter.getInstance().pkState?.groupB?.any { it.userId == userId } ?: false

        if (aInPk || bInPk) {
            toast(R.string.title_user_is_in_pk)
            return
        }

        val pkId = RoomDataCenter.getInstance().pkState?.pkId ?: ""
        // The view's normalPersonNum is used when no PK state exists.
        val pkPersonNum =
            RoomDataCenter.getInstance().pkState?.pkPersonNum ?: view.normalPersonNum
        val roomId = RoomDataCenter.getInstance().roomId ?: ""
        PkApi.joinPk("B", pkId, userId, pkPersonNum.toInt(), roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity.lifecycle)))
            .subscribe(BTeamJoinSubscriber(view, userId))
    }
}
