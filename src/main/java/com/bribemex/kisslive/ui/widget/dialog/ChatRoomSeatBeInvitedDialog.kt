/*
 * Shows a dialog that tells the user they were invited onto a mic seat and reports the answer
 * through listener. The caller passes the name under "nickName" and sets listener before showing
 * it; init fills the text, wires both buttons and logs a behavior event with the room id.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.behavior

class ChatRoomSeatBeInvitedDialog : BaseDialog() {

    lateinit var nickName: String
    lateinit var id: String

    /**
     * Gets false from the close icon and true from the confirm button, and is then dismissed. It
     * is cleared in onDestroyView, so a callback set for one showing is not kept after the view is
     * gone.
     */
    var listener: MicInviteListener? = null

    override fun init() {
        nickName = arguments?.getString("nickName") ?: ""

        view!!.findViewById<TextView>(R.id.tv)?.text = nickName + resources.getString(R.string.be_invited)
        view!!.findViewById<TouchDownImageView>(R.id.closeIv)?.setOnClickListener {
            listener?.onClick(false)
            dismissAllowingStateLoss()
        }
        view!!.findViewById<TouchDownTextView>(R.id.btn)?.setOnClickListener {
            listener?.onClick(true)
            dismissAllowingStateLoss()
        }
        behavior(
            "聊天室页面", false, "被邀请上麦弹窗",
            RoomDataCenter.getInstance().roomId,
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun getLayout(): Int {
        return R.layout.dialog_room_seat_be_invited
    }

    interface MicInviteListener {
        fun onClick(flag: Boolean)
    }

}
