/*
 * Shows gift category tabs and highlights one. The selected tab gets the selected state, fake bold
 * text and a rounded background, and the others get none. notifySingle moves the highlight and
 * redraws the old and new tabs, which convert compares against each tab's layout position.
 */
package com.bribemex.kisslive.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.GiftTitleEntity

class RoomGiftTabAdapter(data: List<GiftTitleEntity>) : BaseQuickAdapter<GiftTitleEntity, BaseViewHolder>(R.layout.item_room_gift_tab, data) {
    /**
     * -1 means no tab is highlighted, which holds until notifySingle is first called.
     */
    private var selectedPosition = -1

    fun notifySingle(position: Int) {
        val temp = selectedPosition
        selectedPosition = position
        if (temp != -1)
            notifyItemChanged(temp)
        if (selectedPosition != -1)
            notifyItemChanged(selectedPosition)
    }

    override fun convert(holder: BaseViewHolder?, entity: GiftTitleEntity?) {
        val selected = if (holder != null) {
            holder.layoutPosition == selectedPosition
        } else {
            false
        }
        holder?.getView<TextView>(R.id.tabTv)?.apply {
            text = entity?.typeName
            isSelected = selected
            paint.isFakeBoldText = selected
            // Resource 0 removes the background, so a recycled tab loses its highlight.
            setBackgroundResource(
                if (selected) R.drawable.bg_5b67ff_5dp else 0
            )
        }
    }
}
