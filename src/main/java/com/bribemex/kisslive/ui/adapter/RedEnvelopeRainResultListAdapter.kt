/*
 * Lists red-envelope-rain prizes, one row per RedEnvelopeEntity. Each row has an optional SVGA
 * animation of the prize and an amount label.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.entity.RedEnvelopeEntity
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.svga
import com.bribemex.kisslive.util.visible
import com.opensource.svgaplayer.SVGAImageView

/**
 * 红包雨结果列表
 *
 * */
class RedEnvelopeRainResultListAdapter(data: List<RedEnvelopeEntity>)
    : BaseQuickAdapter<RedEnvelopeEntity, BaseViewHolder>(R.layout.item_red_envelope_rain_result, data) {

    override fun convert(helper: BaseViewHolder?, entity: RedEnvelopeEntity?) {
        val entity = entity ?: return
        val helper = helper ?: return
        helper.getView<SVGAImageView>(R.id.resultImage)?.run {
            // The animation is shown only when the URL is non-blank and is not the literal text
            // "null". Otherwise the view is hidden, so a recycled row does not keep the previous
            // prize's animation.
            if (entity.prizeImageUrl?.isNotBlank()==true && entity.prizeImageUrl!="null") {
                visible()
                svga(this,entity.prizeImageUrl)
            } else {
                gone()
            }
        }

        helper.getTextView(R.id.resultTxt)?.run {
            // An amount of 5 shows as "x 5".
            text = "x ${entity.prizeAmount}"
        }
    }
}
