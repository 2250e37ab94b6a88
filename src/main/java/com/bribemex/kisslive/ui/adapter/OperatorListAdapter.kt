/*
 * Shows a list of operator titles with one highlighted row, whose position is held in
 * selectedPosition, where -1 means no row.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.OperatorEntity

class OperatorListAdapter(data: MutableList<OperatorEntity>,) :
    BaseQuickAdapter<OperatorEntity, BaseViewHolder>(R.layout.item_operator_list, data) {


    var selectedPosition = -1

    /**
     * Moves the highlight by rebinding only the old and the new row; going from 2 to 5 refreshes
     * rows 2 and 5, and passing -1 only clears the old one.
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

    override fun convert(helper: BaseViewHolder, item: OperatorEntity) {

        helper.getTextView(R.id.chooseLanguageTv)?.run {
            text = item.operatorTitle ?: ""

            // The row is matched by layoutPosition, so its colour changes only when the row is
            // rebound.
            setTextColor(
                Color.parseColor(if (helper.layoutPosition == selectedPosition) "#BE845C" else "#ffffff")
            )
        }

    }

}
