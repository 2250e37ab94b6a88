/*
 * Lists room users for sending a gift and toggles each one between selected and unselected on tap,
 * telling listener which way it went. The user list is read from NativeDataHolder under
 * roomGiftUser_userIds, so it must be stored before initView runs, or the cast throws.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.ui.adapter.RoomGiftUserAdapter
import com.bribemex.kisslive.util.ViewUtil

//房间礼物选择用户
class RoomGiftUsersPop(context: Context?) : CommonPopupWindow(context,
    R.layout.pop_gift_users) {

    interface OnItemSelectedListener{
        fun onItemSelected(user:RoomUser)
        fun onItemUnSelected(user:RoomUser)
    }

    var listener: OnItemSelectedListener? = null

    override fun initView() {
        val list =
            NativeDataHolder.removeData("roomGiftUser_userIds") as List<RoomUser>
        val adapter = RoomGiftUserAdapter(list)
        adapter.setOnItemClickListener { _, _, position ->
            val id = adapter.data[position].userId
            // The branch follows the shared cacheSelectedSeatUserIds set, not the row's own
            // sendGiftSelected flag, and this pop never changes that set. When the set is null or
            // empty, every tap selects.
            if (!CommonInfoProvider.cacheSelectedSeatUserIds.isNullOrEmpty() && CommonInfoProvider.cacheSelectedSeatUserIds
                    .contains(id)
            ) {
                // The flag is set before notifyItemChanged, so the rebound row shows the new
                // state.
                adapter.data[position].sendGiftSelected = false
                adapter.notifyItemChanged(position)
                listener?.onItemUnSelected(adapter.data[position])
            } else {
                adapter.data[position].sendGiftSelected = true
                adapter.notifyItemChanged(position)
                listener?.onItemSelected(adapter.data[position])
            }
        }
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter

        ViewUtil.setNoFlash(recyclerView)
    }

}
