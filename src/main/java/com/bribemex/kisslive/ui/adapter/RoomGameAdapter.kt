/*
 * Binds game buttons, each showing a title (empty when null) and an icon loaded with a size suffix
 * on its URL, and forces each cell's container to itemWidth.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.GameButtonEntity
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.loadUrl

class RoomGameAdapter(data: List<GameButtonEntity>) : BaseQuickAdapter<GameButtonEntity, BaseViewHolder>(R.layout.item_room_game, data) {

    /**
     * Width in pixels applied to every cell's container; it is 0 until the caller sets it, so set
     * it before items bind.
     */
    var itemWidth = 0

    override fun convert(helper: BaseViewHolder, item: GameButtonEntity) {
        helper.setText(R.id.tv_title, item.titleDesc ?: "")
        helper.getImageView(R.id.iv_icon)?.run {
            loadUrl(StringUtil.getImageUrl(item.imgUrl, "_300x300_0_100"))
        }

        helper.getView<ViewGroup>(R.id.cl_content)?.run {
            val params = layoutParams
            params.width = itemWidth
            layoutParams = params
        }
    }
}
