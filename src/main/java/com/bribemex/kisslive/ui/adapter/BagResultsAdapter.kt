/*
 * Shows each prize from a used bag as an image only, loading prizeImageUrl through
 * StringUtil.getImageUrl with an empty suffix into head_img. No other field of the entity is
 * bound.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RespUseProp
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil

class BagResultsAdapter(data: List<RespUseProp.UseBagPrizeEntity>) :
    BaseQuickAdapter<RespUseProp.UseBagPrizeEntity, BaseViewHolder>(R.layout.item_bag_result, data) {
    override fun convert(helper: BaseViewHolder, item: RespUseProp.UseBagPrizeEntity) {
        Loader.load(StringUtil.getImageUrl(item.prizeImageUrl, ""), helper.getImageView(R.id.head_img))
    }
}
