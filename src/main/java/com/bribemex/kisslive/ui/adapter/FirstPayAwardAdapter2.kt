/*
 * Binds reward rows with a gift image and description in the item_first_pay_award2 layout, with no
 * divider handling.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RespFirstPayAward
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil

class FirstPayAwardAdapter2(data: List<RespFirstPayAward.RechargeInfoEntity.RewardInfoEntity>) :
    BaseQuickAdapter<RespFirstPayAward.RechargeInfoEntity.RewardInfoEntity, BaseViewHolder>(
        R.layout.item_first_pay_award2,
        data
    ) {
    override fun convert(
        helper: BaseViewHolder,
        item: RespFirstPayAward.RechargeInfoEntity.RewardInfoEntity
    ) {
        // The giftImg path goes through StringUtil.getImageUrl with an empty suffix before
        // loading, and the description is set only if tvDes exists in the layout.
        Loader.load(StringUtil.getImageUrl(item.giftImg, ""),helper.getImageView(R.id.iv))
        helper.getTextView(R.id.tvDes)?.let {
            it.text=item.giftDescribe;
        }
    }
}
