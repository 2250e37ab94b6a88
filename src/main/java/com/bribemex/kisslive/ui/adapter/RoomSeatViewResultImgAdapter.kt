/*
 * Shows seat result images as square thumbnails sized from the seat view's width and the number of
 * entries; blank entries are hidden.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with

/**
 * 麦位结果档
 */
class RoomSeatViewResultImgAdapter(data: List<String>, var seatViewWidth: Int) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_room_seat_result_img, data) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        if (item == null || helper == null) {
            return
        }

        val ivResult = helper.getImageView(R.id.roomSeatResultImg)
        if (ivResult != null) {
            if (item.isBlank()) {
                ivResult.gone()
            } else {
                // The count is forced to at least 1 so the division never uses zero. With a
                // seatViewWidth of 120, three entries are 40 px each, while a single entry is 120
                // × 0.66 = 79 px.
                var count = if (data.size == 0) 1 else data.size
                val layoutParam = ivResult.layoutParams
                val widthDefault = if (count >= 2) {
                    seatViewWidth / count
                } else {
                    (seatViewWidth * 0.66 / count).toInt()
                }
                layoutParam.width = widthDefault
                layoutParam.height = widthDefault
                ivResult.layoutParams = layoutParam
                ivResult.visible()
                ivResult.with(item)

            }
        }
    }
}
