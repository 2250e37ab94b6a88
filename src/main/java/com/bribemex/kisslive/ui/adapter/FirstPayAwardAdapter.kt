/*
 * Binds first-recharge reward rows with a gift image and description, and draws a divider under
 * every row but the last.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RespFirstPayAward
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil

class FirstPayAwardAdapter(data: List<RespFirstPayAward.RechargeInfoEntity.RewardInfoEntity>) :
    BaseQuickAdapter<RespFirstPayAward.RechargeInfoEntity.RewardInfoEntity, BaseViewHolder>(
        R.layout.item_first_pay_award,
        data
    ) {
    override fun convert(
        helper: BaseViewHolder,
        item: RespFirstPayAward.RechargeInfoEntity.RewardInfoEntity
    ) {
        Loader.load(StringUtil.getImageUrl(item.giftImg, ""),helper.getImageView(R.id.iv))
        helper.getTextView(R.id.tvDes)?.let {
            it.text=item.giftDescribe;
        }
        helper.getImageView(R.id.division)?.apply {
            // The divider is hidden only when layoutPosition equals data.size - 1. With three
            // items, positions 0 and 1 show it and position 2 hides it.
            visibility = if (helper.layoutPosition!=(data.size-1)){
                View.VISIBLE
            }else{
                View.GONE
            }
        }
    }

}
