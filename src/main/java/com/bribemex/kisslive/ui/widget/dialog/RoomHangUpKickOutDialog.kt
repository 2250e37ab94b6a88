/*
 * Shows a non-cancelable disconnect prompt whose buttons depend on whether a "cancel" label was
 * passed. Without one, only confirm is shown and it just dismisses. With one, confirm records the
 * room to return to, posts EventJoinRoom over EventBus and logs a behavior event, while cancel
 * logs a different event and dismisses.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.View
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.dialog_room_hang_up_kick_out)
class RoomHangUpKickOutDialog : BaseDialog() {

    override fun init() {
        val image = arguments?.getString("image")
        val content = arguments?.getString("content")
        val confirm = arguments?.getString("confirm")
        val cancel = arguments?.getString("cancel")
        val roomId = arguments?.getString("roomId")
        Loader.load(StringUtil.getImageUrl(image, ""), requireView().findViewById(R.id.iv))
        requireView().findViewById<TextView>(R.id.contentTv)?.text = content
        requireView().findViewById<TouchDownTextView>(R.id.confirmTv)?.text = confirm
        // A blank or missing cancel label means single-button mode: confirm only closes the
        // dialog, and the cancel view is set to GONE so it takes no space.
        if (cancel.isNullOrBlank()) {
            requireView().findViewById<TouchDownTextView>(R.id.confirmTv)?.setOnClickListener {
                dismissAllowingStateLoss()
            }
            requireView().findViewById<TouchDownTextView>(R.id.cancelTv)?.visibility = View.GONE
        } else {
            requireView().findViewById<TouchDownTextView>(R.id.confirmTv)?.setOnClickListener {
                // This is stored before the event is posted, so handlers of EventJoinRoom can
                // already read the return room id. It is null if the roomId argument was absent.
                CommonInfoProvider.currentReturnRoomIdWhenHangUp =
                    roomId

                EventBus.getDefault()
                    .post(EventJoinRoom(roomId, ""))

                AppApi.uploadBehavior("聊天室页面", "", "点击", "用户断开连接弹窗", "重试")
                dismissAllowingStateLoss()
            }
            requireView().findViewById<TouchDownTextView>(R.id.cancelTv)?.visibility = View.VISIBLE
            requireView().findViewById<TouchDownTextView>(R.id.cancelTv)?.text = cancel
            requireView().findViewById<TouchDownTextView>(R.id.cancelTv)?.setOnClickListener {
                AppApi.uploadBehavior("聊天室页面", "", "点击", "用户断开连接弹窗", "退出")
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * With cancelling disabled, neither the back key nor an outside touch closes the dialog, so it
     * closes only through its buttons.
     */
    override fun onStart() {
        super.onStart()
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

}
