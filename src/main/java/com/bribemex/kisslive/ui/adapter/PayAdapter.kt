/*
 * Binds recharge packages as a single-choice list. Each row shows the amount received, the price
 * with its currency sign and a gold or diamond icon. A row is drawn selected when its position
 * matches selectedPosition.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.RechargeEntity

class PayAdapter(data: List<RechargeEntity>) :
    BaseQuickAdapter<RechargeEntity, BaseViewHolder>(R.layout.item_pay, data) {

    /**
     * Starts at 0, so the first package is selected before any tap; getSelected indexes data with
     * this value.
     */
    private var selectedPosition = 0

    /**
     * Read only in convert, so a change shows on rows only as they are next bound.
     */
    var isGold = false

    fun notifySingle(position: Int) {
        val last = selectedPosition
        selectedPosition = position
        if (last != -1)
            notifyItemChanged(last)
        if (selectedPosition != -1)
            notifyItemChanged(selectedPosition)
    }

    override fun convert(helper: BaseViewHolder, item: RechargeEntity) {
        helper.getTextView(R.id.diamondsTv).text = item.ownMoney.toString()
        helper.getTextView(R.id.moneyTv).text =
            "${item.currencyChar} ${item.rechargeMoney.toString()}"
        helper.getView<ViewGroup>(R.id.itemLay).isSelected = helper.layoutPosition == selectedPosition
        helper.getImageView(R.id.diamondIv)?.apply {
            setImageResource(if (isGold)R.mipmap.ic_wallet_gold_lighting else R.mipmap.ic_wallet_diamond_lighting)
        }
    }

    fun getSelected(): RechargeEntity = data[selectedPosition]
}
