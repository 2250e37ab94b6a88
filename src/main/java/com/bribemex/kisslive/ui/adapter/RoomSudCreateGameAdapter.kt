/*
 * Lists games to create in a room, with one selectable entry. notifySingle rebinds the old and new
 * rows, and convert uses selectedPosition to colour the name green (#15FFB6) and show the
 * selection image on that row, with white text on every other row.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.entity.RoomGameTitleEntity
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.opensource.svgaplayer.SVGAImageView

class RoomSudCreateGameAdapter(data: List<RoomGameTitleEntity>) : BaseQuickAdapter<RoomGameTitleEntity, BaseViewHolder>(R.layout.item_room_sud_create_game, data) {

    private var selectedPosition = -1  //点击选定位置

    /**
     * Repeating the current position returns early and skips the rebinds; passing -1 clears the
     * selection and rebinds only the old row.
     */
    fun notifySingle(position: Int) {
        if (selectedPosition == position) {
            return
        }
        val old = selectedPosition
        selectedPosition = position
        if (old != -1) {
            notifyItemChanged(old)
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition)
        }
    }

    override fun convert(helper: BaseViewHolder?, item: RoomGameTitleEntity?) {
        if (item == null || helper == null) {
            return
        }

        // The logo is set from a resource id held by the entity.
        helper?.getView<SVGAImageView>(R.id.room_theme_img)?.setImageResource(item.gameLogoRes)
        helper?.getTextView(R.id.room_theme_name)?.let {
            it.text = item.gameName ?: ""
            it.setTextColor(Color.parseColor(if (selectedPosition == helper.layoutPosition) "#15FFB6" else "#FFFFFF"))
        }

        helper.getImageView(R.id.room_theme_img_selected)?.let {
            if (selectedPosition == helper.layoutPosition) it.visible() else it.gone()
        }

    }
}
