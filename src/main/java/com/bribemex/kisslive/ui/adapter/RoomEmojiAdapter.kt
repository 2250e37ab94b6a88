/*
 * Binds each expression entry to a grid cell, loading its image through Loader with an empty
 * suffix on the image URL and showing its name; a null entry leaves the cell unbound.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.ExpressionEntity
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil

class RoomEmojiAdapter(data: List<ExpressionEntity>) : BaseQuickAdapter<ExpressionEntity, BaseViewHolder>(R.layout.item_room_emoji, data) {
    override fun convert(helper: BaseViewHolder?, entity: ExpressionEntity?) {
        entity?.run {
            helper?.getImageView(R.id.iv_icon)?.run {
                Loader.load(StringUtil.getImageUrl(entity.image, ""), this, null)
            }
            helper?.getTextView(R.id.tv_title)?.text = entity.name
        }
    }
}
