/*
 * Lists player-count choices with at most one checked row, tracked by selectedPosition, where -1
 * means none; notifySingle moves the check and redraws only the affected rows.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R

class RoomWheelPlayerNumAdapter(data: List<Int>) :
    BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_room_wheel_player_num, data) {

    var selectedPosition = -1

    /**
     * Redraws both the old and the new row: moving from 2 to 4 refreshes rows 2 and 4. Passing -1
     * clears the check.
     */
    fun notifySingle(pos: Int) {
        val former = selectedPosition
        selectedPosition = pos
        if (former != -1)
            notifyItemChanged(former)
        if (selectedPosition != -1)
            notifyItemChanged(selectedPosition)
    }

    override fun convert(helper: BaseViewHolder?, item: Int?) {
        helper?.getView<TextView>(R.id.tvTitle)?.text = item.toString()
        helper?.getView<ImageView>(R.id.checkIv)?.visibility =
            if (helper?.layoutPosition == selectedPosition) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // The divider is hidden only on the last row.
        helper?.getView<View>(R.id.lineView)?.visibility =
            if (helper?.layoutPosition == data.size - 1) View.GONE else View.VISIBLE
    }
}
