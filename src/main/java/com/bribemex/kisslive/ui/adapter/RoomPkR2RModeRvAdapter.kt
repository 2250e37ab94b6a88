/*
 * Shows game modes as a single-choice list. `selectedPosition` holds the chosen row, or -1 for
 * none, and `notifySingle` moves the choice while redrawing only the row that lost it and the row
 * that gained it. `convert` compares each row's layout position with `selectedPosition` to choose
 * the picked or normal background and the text colour.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.entity.RoomGameTitleEntity

class RoomPkR2RModeRvAdapter(data: List<RoomGameTitleEntity>) :
    BaseQuickAdapter<RoomGameTitleEntity, BaseViewHolder>(R.layout.item_pk_r2r_mode, data) {

    /**
     * Assigning this field directly refreshes no rows; `notifySingle` is the call that also
     * redraws them.
     */
    var selectedPosition = -1

    /**
     * With 2 selected, `notifySingle(5)` refreshes rows 2 and 5. Calling it again with 5 returns
     * at once, and `notifySingle(-1)` clears the choice and refreshes only row 2.
     */
    fun notifySingle(pos: Int) {
        if (selectedPosition == pos) return
        val preTmp = selectedPosition
        selectedPosition = pos
        if (preTmp != -1)
            notifyItemChanged(preTmp)
        if (selectedPosition != -1)
            notifyItemChanged(selectedPosition)
    }

    override fun convert(holder: BaseViewHolder?, item: RoomGameTitleEntity?) {
        item ?: return
        holder ?: return
        holder.getTextView(R.id.modeTitle)?.apply {
            if (selectedPosition == holder.layoutPosition) {
                setBackgroundResource(R.mipmap.bg_pk_r2r_mode_picked)
            } else {
                setBackgroundResource(R.mipmap.bg_pk_r2r_mode_normal)
            }
            text = item.gameName
            setTextColor(
                Color.parseColor(
                    if (selectedPosition == holder.layoutPosition) "#FFFFFF"
                    else "#8E9197"
                )
            )
        }
    }

}
