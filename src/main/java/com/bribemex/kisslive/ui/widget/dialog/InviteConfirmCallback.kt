/*
 * Sends a club invitation to the user shown in a ProfileSVipDialog once a CommonDialog is
 * confirmed, then records the click through AppApi.uploadBehavior. onConfirm shows the dialog's
 * loading state and finds the room's activity context through RoomDataCenter. It then calls
 * invitationUserJoinClub with the profile's userId and the current roomId. Every outcome hides the
 * loading state again, and API or network errors also show a toast.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.toastNow
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class InviteConfirmCallback(private val profileDialog: ProfileSVipDialog) :
    CommonDialog.ConfirmCallback {

    override fun onConfirm() {
        profileDialog.showLoading()
        val instance = RoomDataCenter.instance
        // Either the missing reference holder, an activity that was collected, or a destroyed
        // activity ends the method here, so neither the invitation request nor the behavior report
        // is sent.
        val contextRef = instance.controller.mContext ?: return
        val context = contextRef.get() ?: return
        if (AppUtil.checkActivityDestroy(context)) return
        // AutoDispose ties the subscription to the activity's lifecycle, so no callback arrives
        // after that lifecycle ends.
        ChatRoomApi.invitationUserJoinClub(profileDialog.userId, instance.roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(context)))
            .subscribe(object : DefaultSubscriber<Any?>() {

                override fun onSuccess(result: Any?) {
                    profileDialog.hideLoading()
                }

                override fun onApiError(errorCode: Int, msg: String?, data: Any?) {
                    msg.toastNow()
                    profileDialog.hideLoading()
                }

                override fun onNetError(t: String?) {
                    R.string.net_error.toastNow()
                    profileDialog.hideLoading()
                }
            })

        // 上报邀请点击行为
        AppApi.uploadBehavior(
            "聊天室页面",
            "",
            "点击",
            "邀请弹窗",
            "邀请",
            "",
            profileDialog.userId
        )
    }
}
