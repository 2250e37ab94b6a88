/*
 * Shows warm-up room types as a single-selection list, using the same pattern as the language
 * list: notifySingle moves the selected position and rebinds only the old and new rows, and
 * convert highlights the matching row.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.WarmUpRoomTypeEntity

class WarmUpChooseTypeAdapter(data: MutableList<WarmUpRoomTypeEntity>) :
    BaseQuickAdapter<WarmUpRoomTypeEntity, BaseViewHolder>(R.layout.item_warm_up_choose_type, data) {
    var selectedPosition = -1
    /**
     * A position of -1 clears the selection; only positions other than -1 are passed to
     * notifyItemChanged.
     */
    fun notifySingle(position: Int) {
        val preNotifyPosition = selectedPosition
        selectedPosition = position
        if (preNotifyPosition != -1) {
            notifyItemChanged(preNotifyPosition)
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition)
        }
    }

    override fun convert(helper: BaseViewHolder, item: WarmUpRoomTypeEntity) {
        helper.getTextView(R.id.chooseTypeTv)?.run {
            this.text = item.typeName ?: ""
            this.isSelected = helper.layoutPosition == selectedPosition
            // Both the selected flag and the colour are set on every bind, so a recycled view
            // drops any highlight left from its earlier row.
            this.setTextColor(Color.parseColor(if (helper.layoutPosition == selectedPosition) "#2896EE" else "#222426"))
        }
    }
}
