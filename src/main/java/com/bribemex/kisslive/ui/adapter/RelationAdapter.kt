/*
 * Lists relation dress cards with their price and relation label, and keeps at most one card
 * selected. notifySingle updates the selection, informs OnSelectListener and redraws the affected
 * rows. convert then marks selectView on the row whose layout position equals selectedPosition.
 */
package com.bribemex.kisslive.ui.adapter

import android.annotation.SuppressLint
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.util.StringUtil

class RelationAdapter(data: List<DressEntity>) :
    BaseQuickAdapter<DressEntity, BaseViewHolder>(R.layout.item_relation_dress, data) {
    /**
     * -1 means nothing is selected.
     */
    private var selectedPosition = -1
    var listener: OnSelectListener? = null
    fun notifySingle(position: Int) {
        val oldPosition = selectedPosition
        // Passing the selected position again deselects it and calls onUnSelect. Passing -1 clears
        // the selection without any callback. Any other position becomes the selection and
        // onSelect receives its item. For example, with row 2 selected, notifySingle(5) redraws
        // rows 2 and 5, while notifySingle(2) redraws only row 2.
        when {
            oldPosition == position && position != -1 -> {
                selectedPosition = -1
                listener?.onUnSelect()
            }
            position == -1 -> {
                selectedPosition = -1
            }
            else -> {
                selectedPosition = position
                listener?.onSelect(data[position])
            }
        }
        if (-1 != oldPosition) {
            notifyItemChanged(oldPosition)
        }
        if (-1 != selectedPosition) {
            notifyItemChanged(selectedPosition)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: DressEntity?) {
        item?.also { entity ->
            helper?.getView<View>(R.id.iconIv)
                ?.let { SVGADispatcher.getInstance().set9PNG(it, StringUtil.getImageUrl(entity.imageUrl, ""), null) }
            // Only the first entry of priceList is shown, so each item needs at least one price.
            helper?.getTextView(R.id.priceTv)?.text = StringUtil.subZeroAndDot(entity.priceList[0].discountGoldPrice)
            helper?.getTextView(R.id.relationTv)
                ?.apply {
                    // Unknown relation types map to an empty string, which hides the label.
                    this.text = getNameFromType(entity.relationType)
                    this.visibility =
                        if (this.text.isNullOrBlank()) View.GONE else View.VISIBLE
                }
            helper?.getView<View>(R.id.selectView)?.isSelected = helper?.layoutPosition == selectedPosition
        }
    }

    interface OnSelectListener {
        fun onSelect(dress: DressEntity)
        fun onUnSelect()
    }

    private fun getNameFromType(relationType: String) =
        when (relationType) {
            "friendCard" -> mContext.resources.getString(R.string.friend_card)
            "dismissCard" -> mContext.resources.getString(R.string.dismiss_card)
            "cpCard" -> mContext.resources.getString(R.string.cp_card)
            "friendExtendCard" -> mContext.resources.getString(R.string.friend_expansion_card)
            "brotherCard" -> mContext.resources.getString(R.string.brother_card_name)
            "sistersCard" -> mContext.resources.getString(R.string.sister_card_name)
            else -> ""
        }

}
