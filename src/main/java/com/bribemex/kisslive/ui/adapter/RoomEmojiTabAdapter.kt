/*
 * Shows expression categories as icon tabs and highlights one selected tab, tracked by position.
 * notifySingle changes the selection and redraws only the old and new tabs. convert paints the
 * selected tab light grey and the rest transparent.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.ExpressionTypeEntity
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil

class RoomEmojiTabAdapter(data: List<ExpressionTypeEntity>) : BaseQuickAdapter<ExpressionTypeEntity, BaseViewHolder>(R.layout.item_room_emoji_tab, data) {

    private var selectedPosition = -1

    /**
     * Passing the current position again does nothing, and -1 clears the highlight. Moving from 2
     * to 4 redraws rows 2 and 4.
     */
    fun notifySingle(selectedPosition: Int) {
        val lastPosition = this.selectedPosition
        if (selectedPosition == lastPosition) return
        this.selectedPosition = selectedPosition
        if (lastPosition != -1) notifyItemChanged(lastPosition)
        if (this.selectedPosition != -1) notifyItemChanged(this.selectedPosition)
    }

    override fun convert(helper: BaseViewHolder?, entity: ExpressionTypeEntity?) {
        helper?.getImageView(R.id.iv_icon)?.run {
            Loader.load(StringUtil.getImageUrl(entity?.typeIcon, ""), this, null)
        }
        helper?.getView<View>(R.id.cl_content)?.run {
            setBackgroundColor(if (helper.layoutPosition == selectedPosition) Color.parseColor("#F8F8F8") else Color.parseColor("#00000000"))
        }
    }
}
