/*
 * Shows a list of strings where at most one row is selected, tracked by selectedPosition.
 * notifySingle redraws only the old and new rows, and convert marks a row's TextView selected when
 * its position matches.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R

class LudoGoldListAdapter(
    data: List<String>,
) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_ludo_gear_list, data) {
    /**
     * -1 means no row is selected.
     */
    var selectedPosition = -1

    fun notifySingle(position: Int) {
        val old = selectedPosition
        // Picking the current row again returns early, so it stays selected rather than toggling
        // off.
        if (old == position) return
        selectedPosition = position

        // Notify the RecyclerView to update the old and new positions.
        if (old != -1) {
            notifyItemChanged(old)
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition)
        }
    }

    override fun convert(holder: BaseViewHolder?, item: String?) {
        if (item == null || holder == null) return
        holder.getTextView(R.id.ludoGearTv)?.let {
            it.text = item
            it.isSelected = (selectedPosition == holder.layoutPosition)
        }
    }
}
