/*
 * Shows discovery banners as rounded images. Tapping one hands the whole banner entity to
 * NavUtil.nav and logs a click event.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.view.RoundAngleImageView
import com.bribemex.kisslive.util.load

class DynamicListBannerAdapter(data: List<BannerEntity>) :
        BaseQuickAdapter<BannerEntity, BaseViewHolder>(R.layout.item_dynamic_list_banner_item, data) {
    override fun convert(helper: BaseViewHolder?, entity: BannerEntity?) {

        // If the row has no bannerIv view, it gets no image and no listener.
        helper?.getView<RoundAngleImageView>(R.id.bannerIv)?.run {

            load(entity?.imageUrl)
            setOnClickListener {
                // With a null entity the click does nothing: there is no navigation and no event.
                entity?.run {
                    NavUtil.nav(context, this)

                    AppApi.uploadBehavior("发现", null, "点击", "推荐聊天室/banner页")

                }
            }
        }
    }
}
