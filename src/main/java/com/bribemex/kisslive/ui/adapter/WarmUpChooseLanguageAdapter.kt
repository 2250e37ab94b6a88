/*
 * Shows language choices as a single-selection list. notifySingle records the chosen position and
 * refreshes only the previously chosen row and the newly chosen one. convert then marks the root,
 * text and icon as selected when the row's position matches, and switches the text colour between
 * white and dark.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.pop.WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity

class WarmUpChooseLanguageAdapter(data: MutableList<WarmUpChooseLanguageEntity>) :
    BaseQuickAdapter<WarmUpChooseLanguageEntity, BaseViewHolder>(R.layout.item_warm_up_choose_language, data) {
    /**
     * -1 means nothing is selected; this is an adapter position, so inserting or removing items
     * without updating it moves the highlight to a different item.
     */
    var selectedPosition = -1
    /**
     * Example: with 2 selected, notifySingle(5) refreshes rows 2 and 5; notifySingle(-1) clears
     * the selection and refreshes only row 2; passing the current position refreshes that row
     * twice.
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

    override fun convert(helper: BaseViewHolder, item: WarmUpChooseLanguageEntity) {
        helper.getView<ConstraintLayout>(R.id.chooseLanguageRoot)?.run {
            // isSelected lets state-list drawables and colours in the item layout reflect the
            // choice; it is set on every bind so recycled views lose a stale selection.
            this.isSelected = helper.layoutPosition == selectedPosition
        }
        helper.getTextView(R.id.chooseLanguageTv)?.run {
            this.text = item.title ?: ""
            this.isSelected = helper.layoutPosition == selectedPosition
            this.setTextColor(Color.parseColor(if (helper.layoutPosition == selectedPosition) "#ffffff" else "#3E1311"))
        }
        helper.getView<ImageView>(R.id.chooseLanguageIv)?.run {
            this.isSelected = helper.layoutPosition == selectedPosition
        }
    }
}
