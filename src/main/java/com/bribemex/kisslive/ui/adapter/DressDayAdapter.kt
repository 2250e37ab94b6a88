/*
 * Renders a list of day-count price options as text cells and keeps at most one cell selected.
 * notifySingle moves the selection, and convert marks the cell whose position matches it.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.DressPriceEntity

class DressDayAdapter(data: List<DressPriceEntity>) :
    BaseQuickAdapter<DressPriceEntity, BaseViewHolder>(R.layout.item_dress_day, data) {

    /**
     * -1 means no selection, so convert marks no cell.
     */
    private var selectedPosition = -1

    /**
     * Rebinds only the old and new rows. For example, moving from 2 to 4 refreshes rows 2 and 4,
     * and passing -1 clears the selection.
     */
    fun notifySingle(selectedPosition: Int) {
        val tempSelectedPosition = this.selectedPosition
        this.selectedPosition = selectedPosition
        if (tempSelectedPosition != -1) {
            notifyItemChanged(tempSelectedPosition)
        }
        if (this.selectedPosition != -1) {
            notifyItemChanged(this.selectedPosition)
        }
    }

    override fun convert(helper: BaseViewHolder, item: DressPriceEntity) {
        val tv = helper.getTextView(R.id.day_tv)
        tv?.isSelected = helper.layoutPosition == selectedPosition
        tv?.text = item.day.toString() + mContext?.getString(R.string.day)
    }
}
