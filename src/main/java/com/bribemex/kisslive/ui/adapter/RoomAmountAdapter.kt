/*
 * Shows integer amounts as text cells, with at most one highlighted at a time. A caller passes a
 * row to notifySingle, which stores it and redraws the old row and the new row. convert then
 * highlights only the row whose position matches the stored one.
 */
package com.bribemex.kisslive.ui.adapter

import android.annotation.SuppressLint
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R

class RoomAmountAdapter(data: List<Int>) : BaseQuickAdapter<Int, BaseViewHolder>(
    R.layout.item_room_gift_amout,
    data
) {

    private var selectedPosition = -1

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

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, amount: Int) {
        val nameTv: TextView? = helper.getTextView(R.id.nameTv)
        nameTv?.isSelected = helper.layoutPosition == selectedPosition
        if (nameTv != null){
            // Zero or negative amounts show the hint string instead of a number: 0 shows the hint,
            // while 10 shows "10".
            nameTv.text = if (amount > 0) {
                amount.toString()
            } else {
                mContext.resources.getString(R.string.gift_amount_hint)
            }
        }
    }

}
