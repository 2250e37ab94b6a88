/*
 * Shows time entries from WarmUpChooseLanguagePop with a single selection kept in
 * selectedPosition, where -1 means none. notifySingle changes the selection, and convert draws
 * each row from it.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.pop.WarmUpChooseLanguagePop

/**
 * PK
 */
class PKChooseTimeAdapter(data: MutableList<WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity>) :
    BaseQuickAdapter<WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity, BaseViewHolder>(
        R.layout.item_pk_choose_time, data
    ) {


    var selectedPosition = -1

    /**
     * Only the previous and the new row are rebound; choosing 4 after 1 refreshes rows 1 and 4 and
     * leaves the others untouched.
     */
    fun notifySingle(newSelectedPosition: Int) {
        val previouslySelectedPosition = selectedPosition
        selectedPosition = newSelectedPosition

        if (previouslySelectedPosition != -1) {
            notifyItemChanged(previouslySelectedPosition)
        }


        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition)
        }
    }


    override fun convert(
        helper: BaseViewHolder,
        item: WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity
    ) {
        // The root and the text both get the selected state, so any state-based background or text
        // style in the layout follows the choice alongside the explicit colour.
        helper.getView<ConstraintLayout>(R.id.chooseTimeRoot)?.run {
            isSelected = helper.layoutPosition == selectedPosition
        }

        helper.getTextView(R.id.chooseTimeTv)?.run {
            text = item.title ?: ""
            isSelected = helper.layoutPosition == selectedPosition
            setTextColor(
                Color.parseColor(if (helper.layoutPosition == selectedPosition) "#2CCEFF" else "#ffffff")
            )
        }

    }

}
