/*
 * Lists report reasons, reusing the language choice entity, and highlights the single chosen
 * reason in both its text and its icon.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.pop.WarmUpChooseLanguagePop

class ReportReasonAdapter(data: MutableList<WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity>) :
    BaseQuickAdapter<WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity, BaseViewHolder>(
        R.layout.item_report_reason,
        data
    ) {
    var selectedPosition = -1

    /**
     * This is not a toggle: calling it with the already selected position keeps that row selected.
     * Only the old and new rows are redrawn, and passing -1 clears the selection.
     */
    fun notifySingle(position: Int) {
        val oldPosition = selectedPosition
        selectedPosition = position
        if (-1 != oldPosition) {
            notifyItemChanged(oldPosition)
        }
        if (-1 != selectedPosition) {
            notifyItemChanged(selectedPosition)
        }
    }

    override fun convert(
        helper: BaseViewHolder,
        item: WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity
    ) {
        helper.getTextView(R.id.chooseLanguageTv)?.run {
            text = item.title ?: ""
            // The selected row gets white text and the selected state on both views, while other
            // rows get dark text, so a rebind undoes the earlier highlight.
            isSelected = helper.layoutPosition == selectedPosition
            setTextColor(
                Color.parseColor(
                    if (helper.layoutPosition == selectedPosition) {
                        "#ffffff"
                    } else {
                        "#222426"
                    }
                )
            )
        }

        helper.getImageView(R.id.chooseLanguageIv)?.run {
            isSelected = helper.layoutPosition == selectedPosition
        }
    }
}
