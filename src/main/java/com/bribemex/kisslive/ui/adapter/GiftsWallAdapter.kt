/*
 * Binds gift wall entries to grid cells, showing each gift's icon and its count, with the count's
 * text color chosen by the isSVip flag.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.GiftsWallEntity
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.inVisible

class GiftsWallAdapter(
    data: List<GiftsWallEntity>
) :
    BaseQuickAdapter<GiftsWallEntity, BaseViewHolder>(R.layout.item_gifts_wall_list, data) {
    /**
     * This flag is read on every bind and does not trigger a refresh itself, so a change only
     * reaches cells bound afterwards.
     */
    var isSVip: Boolean = false
    override fun convert(holder: BaseViewHolder?, item: GiftsWallEntity?) {
        holder?.getImageView(R.id.iconIv)?.apply {
            if (item?.image.isNullOrBlank()) {
                // INVISIBLE rather than gone keeps the cell's space when there is no image.
                inVisible()
            } else {
                visibility = View.VISIBLE
                Loader.load(StringUtil.getImageUrl(item?.image, "_100x100_0_100"), this, null)
            }
        }
        holder?.getTextView(R.id.giftGotTv)?.apply {
            // A count of 0 shows a single space and leaves the text color unchanged. A null item
            // shows "x1".
            if (item != null && item.count == 0) {
                text = " "
            }else{
                text = "x${item?.count ?: 1}"
                if(isSVip){
                    setTextColor(Color.parseColor("#292929"))
                }else{
                    setTextColor(Color.parseColor("#ABAEB3"))
                }
            }
        }
    }
}
