/*
 * Lists room type ids taken from RoomDataCenter.instance.getRoomTypeSettingList(), read once when
 * the adapter is constructed, and gives each id an icon and a label.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.data.RoomDataCenter

class RoomTypeSettingAdapter :
    BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_admin_custom_more, RoomDataCenter.instance.getRoomTypeSettingList()) {
    override fun convert(helper: BaseViewHolder, item: Int) {
        // Only ids 0 (chat) and 3 (radio) are mapped. Any other id leaves the row's icon and text
        // as the layout or an earlier binding left them.
        when (item) {
            0 -> {
                helper.setImageResource(R.id.iv_icon, R.mipmap.ic_room_type_chat)
                helper.setText(R.id.tv_text, R.string.room_type_chat)
            }
            3 -> {
                helper.setImageResource(R.id.iv_icon, R.mipmap.ic_room_type_radio)
                helper.setText(R.id.tv_text, R.string.room_type_radio)
            }
        }
    }
}
