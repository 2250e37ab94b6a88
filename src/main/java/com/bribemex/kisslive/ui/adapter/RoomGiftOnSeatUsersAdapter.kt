/*
 * Binds seated room users to a gift-recipient list with avatar, seat number and nickname, and each
 * user's sendGiftSelected flag drives the row's look. Selected rows get a highlighted background
 * and seat badge and show the nickname. Unselected rows clear the background, use the plain badge
 * and hide the nickname. Both branches set the same three properties, so a recycled row never
 * keeps the previous user's styling.
 */
package com.bribemex.kisslive.ui.adapter

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView

class RoomGiftOnSeatUsersAdapter(data: List<RoomUser>) : BaseQuickAdapter<RoomUser, BaseViewHolder>(R.layout.item_room_gift_on_seat_user, data) {

    override fun convert(holder: BaseViewHolder?, data: RoomUser?) {
        if (data == null || holder == null) {
            return
        }
        holder.getView<ShapeableImageView>(R.id.icon)?.apply {
            loadUrlWithSize(data.headImg, "_100x100_50_100")
        }
        // A null or blank seat hides the number but keeps its space. Otherwise the seat string
        // must parse as an integer; it is zero-based, so "0" shows as 1.
        if (data.seat.isNullOrBlank()) {
            holder.getView<TextView>(R.id.seatNum)?.inVisible()
        } else {
            holder.getView<TextView>(R.id.seatNum)?.apply {
                visible()
                text = (data.seat!!.toInt() + 1).toString()
            }
        }
        // The text is set on every bind, and the selection branch below only shows or hides it.
        holder.getView<TextView>(R.id.nickName).text = data.nickName?.parseNick()
        if (data.sendGiftSelected) {
            holder.getView<ConstraintLayout>(R.id.bg)?.apply {
                background = mContext.getDrawable(R.drawable.bg_16_161718_ffcc60)
            }
            holder.getView<TextView>(R.id.seatNum)?.apply {
                background = mContext.getDrawable(R.mipmap.bg_gift_dialog_user_seat_num_selected)
            }
            holder.getView<TextView>(R.id.nickName)?.apply {
                visible()
            }
        } else {
            holder.getView<ConstraintLayout>(R.id.bg)?.apply {
                background = null
            }
            holder.getView<TextView>(R.id.seatNum)?.apply {
                background = mContext.getDrawable(R.mipmap.bg_gift_dialog_user_seat_num)
            }
            holder.getView<TextView>(R.id.nickName)?.apply {
                gone()
            }
        }
    }
}
