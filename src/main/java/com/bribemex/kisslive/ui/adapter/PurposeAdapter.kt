/*
 * Binds purpose options, showing each entry's content and reflecting its selected state in both
 * the text color and the check icon.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.PurposeEntity

/**
 * @description 目的adapter
 */
class PurposeAdapter(data: List<PurposeEntity>) : BaseQuickAdapter<PurposeEntity, BaseViewHolder>(R.layout.item_purpose, data) {
    override fun convert(holder: BaseViewHolder?, item: PurposeEntity?) {
        item?.let {
            holder?.getTextView(R.id.item_hint)?.apply {
                text = it.content
                // A selected entry uses the first color string and any other uses black.
                // checkIv.isSelected mirrors the same flag below, so text and icon always agree.
                setTextColor(Color.parseColor(if (it.selected) "#2472EC" else "#000000"))
            }

            holder?.getImageView(R.id.checkIv)?.apply {
                isSelected = it.selected
            }

        }
    }

}
