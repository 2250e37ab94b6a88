/*
 * Loads each medal's image string into the row icon, after passing it through
 * StringUtil.getImageUrl with a size suffix.
 */
package com.bribemex.kisslive.ui.adapter

import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.loadUrl

class RoomTopMedalAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_room_top_medal, data) {

    override fun convert(holder: BaseViewHolder?, item: String?) {
        // A null item becomes an empty string and is not skipped, so loadUrl is still called for
        // that row.
        holder?.getView<AppCompatImageView>(R.id.iv_icon)
            .loadUrl(StringUtil.getImageUrl(item ?: "", "_100x100_0_100"))
    }

}
