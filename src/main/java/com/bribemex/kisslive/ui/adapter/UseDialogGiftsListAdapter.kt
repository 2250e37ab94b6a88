/*
 * Binds bag gift entries into rows: the prize image plays as an SVGA animation when its URL is
 * usable, the amount label depends on the amount type, and a count badge appears only when the
 * count is above one.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.BagGiftsList
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.svga
import com.bribemex.kisslive.util.visible
import com.opensource.svgaplayer.SVGAImageView

class UseDialogGiftsListAdapter(data: List<BagGiftsList>) :
    BaseQuickAdapter<BagGiftsList, BaseViewHolder>(
        R.layout.item_use_dialog_gifts_list,
        data
    ) {
    override fun convert(helper: BaseViewHolder?, item: BagGiftsList?) {
        if (item == null) return
        helper ?: return
        val giftImg = helper.getView<SVGAImageView>(R.id.giftIv)
        if (giftImg != null) {
            val image = item.prizeImageUrl
            // A blank URL or the literal text "null" counts as no image, so the view is hidden
            // rather than loaded.
            if (image != null && image.isNotBlank() && image != "null") {
                giftImg.visible()
                giftImg.svga(image)
            } else {
                giftImg.gone()
            }
        }
        helper.getTextView(R.id.giftTime)?.also {
            // With prizeAmount 3, "day" gives "3 " plus the days string, "amount" gives "x 3", and
            // any other type gives "3".
            it.text = when (item.amountType) {
                "day" -> item.prizeAmount.toString() + " " + mContext.resources?.getString(R.string.days)
                "amount" -> "x ${item.prizeAmount}"
                else -> "${item.prizeAmount}"
            }
        }
        helper.getTextView(R.id.giftNum)?.also {
            if (item.count > 1) {
                it.text = item.count.toString()
                it.visible()
            } else {
                it.gone()
            }
        }
    }
}
