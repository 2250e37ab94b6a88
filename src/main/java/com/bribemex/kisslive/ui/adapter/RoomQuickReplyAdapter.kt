/*
 * Fills each row's tvMsg with one quick-reply string; a null item sets the text to null.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R

/**
 * 房间快捷回复
 */
class RoomQuickReplyAdapter(data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_room_quick_reply, data) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.getTextView(R.id.tvMsg)?.text = item
    }
}
