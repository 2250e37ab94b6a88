/*
 * Lists crystal wallet records with a title, a signed amount and a day-time stamp, coloring the
 * amount by whether its text starts with a plus sign.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.WalletCrystalEntity
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil

class WalletCrystalAdapter(data: List<WalletCrystalEntity>) :
    BaseQuickAdapter<WalletCrystalEntity, BaseViewHolder>(R.layout.item_wallet_crystal, data) {
    override fun convert(holder: BaseViewHolder?, entity: WalletCrystalEntity?) {
        holder?.getTextView(R.id.tv_title)?.also { it.text = entity?.title }
        holder?.getTextView(R.id.tv_number)?.apply {
            text = entity?.number
            // "+20" picks the positive color, while "-20", any other text or a null number picks
            // the negative one.
            val isPositive = entity?.number?.startsWith("+") == true
            setTextColor(resources.getColor(if (isPositive) R.color.crystal_positive else R.color.crystal_negative))
        }
        holder?.getTextView(R.id.tv_time)?.also {
            // A missing timestamp is formatted as 0.
            it.text = TimeUtil.getDayTimeString(entity?.timeStamp?: 0L)
        }
    }
}
