/*
 * Lists room users as gift recipients with avatar, seat number, nickname and a checkbox that
 * mirrors each user's sendGiftSelected flag. convert only reads that flag and never writes it, so
 * the box changes only when the row is bound again.
 */
package com.bribemex.kisslive.ui.adapter

import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView

class RoomGiftUserAdapter(data: List<RoomUser>) : BaseQuickAdapter<RoomUser, BaseViewHolder>(R.layout.item_room_gift_user, data) {
    override fun convert(holder: BaseViewHolder?, data: RoomUser?) {
       if (data == null || holder == null) {
           return
       }
        holder.getView<ShapeableImageView>(R.id.icon)?.apply {
            loadUrlWithSize(data.headImg, "_100x100_50_100")
        }
        // A null or blank seat hides the number but keeps its space. A present seat must be an
        // integer string; it is zero-based and shown plus one, so "2" becomes 3.
        if (data.seat.isNullOrBlank()) {
            holder.getView<TextView>(R.id.seatNum)?.inVisible()
        } else {
            holder.getView<TextView>(R.id.seatNum)?.apply {
                visible()
                text = (data.seat!!.toInt() + 1).toString()
            }
        }
        holder.getView<TextView>(R.id.nickName).text = data.nickName?.parseNick()
        holder.getView<AppCompatCheckBox>(R.id.selected).isChecked = data.sendGiftSelected
    }
}
