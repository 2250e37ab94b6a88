/*
 * Binds recommended chat rooms to list rows, showing the manager's avatar at the 100x100 image
 * size, the online user count, the room name and an optional coloured tag pill. Null items are
 * skipped.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import android.view.View
import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.ChatRoomEntity
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil

/**
 * 推荐房间列表
 */
class RoomRecommendListAdapter(data: List<ChatRoomEntity>) : BaseQuickAdapter<ChatRoomEntity, BaseViewHolder>(R.layout.item_room_recommend_list, data) {

    override fun convert(helper: BaseViewHolder?, item: ChatRoomEntity?) {
        if (item == null) {
            return
        }
        helper?.getImageView(R.id.avatarIv)?.let {
            Loader.load(StringUtil.getImageUrl(item.managerHeadImg, "_100x100_0_100"),it,ImageLoaderKit.getDefaultImage())
        }

        helper?.getTextView(R.id.onlineUserTv)?.text = item?.onlineUser.toString()
        helper?.getTextView(R.id.titleTv)?.text = item?.roomName
        // The tag pill is shown only when roomTag, tagName and tagColor are all present; if any
        // one is missing, the card is hidden.
        if (item.roomTag != null && item.tagName != null && item.tagColor != null) {
            helper?.setText(R.id.roomTagTv, item.tagName!!)
            helper?.getView<CardView>(R.id.roomTagCardView)?.let {
                it.visibility = View.VISIBLE
                // tagColor holds a decimal number that is turned into hex and padded. For example,
                // "4294901760" gives "ffff0000", which has 8 digits and is kept as an ARGB colour,
                // while "255" gives "ff", which is padded to "#0000ff". A value that is not a
                // decimal number makes parseLong throw.
                val color = java.lang.Long.parseLong(item.tagColor!!)
                val hex = java.lang.Long.toHexString(color)
                val colorx = "#${hex.padStart(if (hex.length > 6) 8 else 6, '0')}"
                it.setCardBackgroundColor(Color.parseColor(colorx))
            }
        } else {
            helper?.getView<CardView>(R.id.roomTagCardView)?.let {
                it.visibility = View.GONE
            }
        }
    }
}
