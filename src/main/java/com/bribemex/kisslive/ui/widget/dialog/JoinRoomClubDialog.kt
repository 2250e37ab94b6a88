/*
 * Shows a join-the-club offer for the current room, built from two sources. The response object
 * comes from NativeDataHolder, and the cover, name and ID come from RoomDataCenter's roomInfo.
 * init reads the response first and closes the dialog if it is absent, so every later line can use
 * data as non-null. The join button goes through the room controller's joinRoomClub and closes
 * only in its callback. The close button closes at once. Opening, closing and joining are each
 * reported through AppApi.uploadBehavior.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespJoinRoomClubInfo
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RoomClubDescAdapter
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.toastNow

@Layout(R.layout.dialog_join_room_club)
class JoinRoomClubDialog : BaseDialog() {

    override fun init() {
        // Without this response there is no member count, title or description to show, so a null
        // result ends init before any view is filled.
        val data = NativeDataHolder.removeData("JoinRoomClubDialogData") as RespJoinRoomClubInfo?
        if (data == null) {
            toastNow(R.string.net_error)
            dismissAllowingStateLoss()
            return
        }
        requireView().findViewById<ImageView>(R.id.coverIv).load(RoomDataCenter.getInstance().roomInfo?.roomCover)
        requireView().findViewById<TextView>(R.id.nameTv)?.let {
            it.text = RoomDataCenter.getInstance().roomInfo?.roomName?.parseNick()
        }
        requireView().findViewById<TextView>(R.id.idTv)?.let {
            // Kotlin templates print null literally, so with no roomInfo this reads "ID:null".
            it.text = "ID:${RoomDataCenter.getInstance().roomInfo?.identityId}"
        }
        requireView().findViewById<TextView>(R.id.memberTv)?.let {
            // The label and count are joined with a colon, e.g. a label text and clubAmount 12
            // give "label:12".
            it.text = "${resources.getString(R.string.room_member_amount)}:${data.clubAmount}"
        }
        requireView().findViewById<TextView>(R.id.titleTv)?.let {
            it.text = data.clubTitle
        }
        requireView().findViewById<TouchDownImageView>(R.id.closeIv)?.setOnClickListener {
            AppApi.uploadBehavior("聊天室页面", null, "点击", "加入圈子引导弹窗", "关闭")
            AppApi.uploadBehavior("聊天室信息", null, "点击", "房间信息页面", "加入房间", "关闭")
            dismissAllowingStateLoss()
        }
        val list = data.clubDesc
        // With a null or empty description list the recycler is left with no adapter or layout
        // manager, so it shows nothing.
        if (!list.isNullOrEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recycler)?.apply {
                adapter = RoomClubDescAdapter(data.clubDesc)
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            }
        }
        requireView().findViewById<TouchDownTextView>(R.id.button)?.setOnClickListener {
            AppApi.uploadBehavior("聊天室信息", null, "点击", "房间信息页面", "加入房间", "免费加入")
            // The dialog stays open until the controller invokes this callback, so a join that
            // never calls back leaves it on screen.
            RoomDataCenter.getInstance().controller.joinRoomClub(true, null) {
                AppApi.uploadBehavior("聊天室页面", null, "点击", "加入圈子引导弹窗", "加入")
                dismissAllowingStateLoss()
            }
        }
        // This view event is sent once per init, after all listeners are set.
        AppApi.uploadBehavior("聊天室页面", null, "浏览", "加入圈子引导弹窗")
    }

    override fun onStart() {
        super.onStart()
        // Back and outside taps cannot dismiss the dialog, so it closes only through the close
        // button, the join callback or missing data.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }
}
