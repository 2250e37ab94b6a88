/*
 * Binds room tags as selectable labels. When nothing is selected yet, the first bound tag that
 * matches the room's current tag from RoomDataCenter becomes selected. The selected tag is drawn
 * with its own colour, and all others use a shared unselected background.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.RoomTagEntity
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.ViewUtil

/**
 * 房间标签Adapter
 */
class RoomTagAdapter(data: List<RoomTagEntity>) : BaseQuickAdapter<RoomTagEntity, BaseViewHolder>(R.layout.item_room_tag, data) {

    /**
     * The value -1 means none. It is public, so callers can read or reset it, though a reset only
     * shows up once rows are rebound.
     */
    var selectedPosition = -1

    fun notifySingle(position: Int) {
        val old = selectedPosition
        selectedPosition = position
        if (old != -1) {
            notifyItemChanged(old)
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition)
        }
    }

    override fun convert(helper: BaseViewHolder?, item: RoomTagEntity?) {
        val tagTv = helper?.getTextView(R.id.tvMsg)
        tagTv?.text = item?.tagName
        // Only the row being bound can adopt the selection, and only while it is -1, so the room's
        // tag is shown as selected once it scrolls into view.
        if (selectedPosition == -1 && item?.tagId == RoomDataCenter.instance.roomTag) {
            selectedPosition = helper?.layoutPosition ?: -1
        }
        tagTv?.isSelected = helper != null && selectedPosition == helper.layoutPosition
        val background: Drawable? = if (tagTv?.isSelected == true) {
            // The colour is turned into hex and padded to 6 or 8 digits. For example, 16711680
            // gives "#ff0000", and a null colour becomes 0, which gives "#000000".
            ViewUtil.getTagDrawable(mContext, Color.parseColor("#${java.lang.Long.toHexString(item?.tagColor?.toLong() ?: 0).let { it.padStart(if (it.length > 6) 8 else 6, '0') }}"), 11, false)
        } else {
            mContext.resources.getDrawable(R.drawable.shape_label_no_selected_bg)
        }
        tagTv?.background = background

    }
}
