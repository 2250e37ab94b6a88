/*
 * Binds banner entries to menu tab views, loading each entry's image at the 200x200 size and
 * showing its content text. The same adapter serves both grid and horizontal layouts through
 * isGrid.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.ui.view.MenuTabView
import com.bribemex.kisslive.ui.view.RoundAngleImageView
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.loadUrl

/**
 * 配置列表
 */
class RoomTabConfigAdapter(list: List<BannerEntity>?) : BaseQuickAdapter<BannerEntity, BaseViewHolder>(R.layout.item_tab_room_config, list) {

    /**
     * Read only inside convert, so after changing it, rows must be rebound before their widths
     * change.
     */
    var isGrid = false

    override fun convert(helper: BaseViewHolder?, item: BannerEntity?) {
        if (item == null || helper == null) {
            return
        }
        helper.getView<MenuTabView>(R.id.bannerTabView)?.let {
            val layoutParams = it.layoutParams
            // Grid cells fill their column; otherwise each tab is only as wide as its content.
            if (isGrid) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            it.layoutParams = layoutParams

            it.findViewById<RoundAngleImageView>(R.id.tabImg).loadUrl(StringUtil.getImageUrl(item.imageUrl, "_200x200_0_100"))
            it.findViewById<TextView>(R.id.tabText).text = item.content
        }

    }

}
