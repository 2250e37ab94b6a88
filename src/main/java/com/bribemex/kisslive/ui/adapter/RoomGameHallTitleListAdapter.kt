/*
 * Shows each game entry's name and logo in a row and marks one row as selected by showing its back
 * image. notifySingle moves the selection and redraws only the old and new rows, and convert
 * compares selectedPosition with each row's layout position to set that image's visibility.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.entity.RoomGameTitleEntity
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.visible

class RoomGameHallTitleListAdapter(data: List<RoomGameTitleEntity>) :
    BaseQuickAdapter<RoomGameTitleEntity, BaseViewHolder>(R.layout.item_room_game_title, data) {
    /**
     * Adapter index of the highlighted row; -1 means no row is selected.
     */
    var selectedPosition = -1

    fun notifySingle(position: Int) {
        // Selecting the row that is already selected returns early, so no redraw happens.
        if (selectedPosition == position) {
            return
        }
        val temp = selectedPosition
        selectedPosition = position
        if (temp != -1)
            notifyItemChanged(temp)
        if (selectedPosition != -1)
            notifyItemChanged(selectedPosition)
    }

    override fun convert(holder: BaseViewHolder?, entity: RoomGameTitleEntity?) {
        if (entity == null || holder == null) {
            return
        }
        holder.getImageView(R.id.roomGameBack)?.apply {
            if (selectedPosition == holder.layoutPosition) {
                visible()
            }else{
                inVisible()
            }
        }
        holder.getTextView(R.id.roomGameTitle)?.apply {
            text = entity.gameName
        }
        holder.getImageView(R.id.roomGameLogo)?.apply {
            setImageResource(entity.gameLogoRes)
        }
    }
}
