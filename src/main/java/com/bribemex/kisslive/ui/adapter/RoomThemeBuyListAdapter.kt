/*
 * Binds each RoomThemeBuyEntity to a purchase row showing its name, its price and an optional
 * discount badge. Taps on the buy button go to whatever buyClickListener is set, with the entity's
 * price, topicId and topicPriceId. The click handler reads the listener when the tap happens, not
 * when the row is bound, so a listener assigned later still receives taps.
 */
package com.bribemex.kisslive.ui.adapter

import androidx.appcompat.widget.AppCompatButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.entity.RoomThemeBuyEntity
import com.bribemex.kisslive.ui.widget.TouchDownButton
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

class RoomThemeBuyListAdapter(data: List<RoomThemeBuyEntity>) :
    BaseQuickAdapter<RoomThemeBuyEntity, BaseViewHolder>(R.layout.item_room_theme_buy,data) {
    interface BuyClickListener {
        fun clickBuy(price: Int, topicId: String, topicPriceId: String)
    }

    /**
     * Null by default, so taps are dropped until a caller assigns a listener.
     */
    var buyClickListener: BuyClickListener? = null

    override fun convert(holder: BaseViewHolder?, entity: RoomThemeBuyEntity?) {
        entity?.apply {
            holder?.apply {
                setText(R.id.room_theme_buy_days, entity.name)
                setText(R.id.room_theme_buy_price, entity.price.toString())
                getView<TouchDownButton>(R.id.room_theme_buy_button).setOnClickListener {
                    // An entity with a blank topicPriceId never reaches clickBuy, so its button
                    // does nothing.
                    if (entity.topicPriceId.isNotBlank())
                        buyClickListener?.clickBuy(entity.price, entity.topicId, entity.topicPriceId)
                }

                // A null or blank priceDayDesc hides the badge. Otherwise the badge shows that
                // text, tilted 10 degrees counterclockwise. Both branches set visibility, so a
                // recycled row never keeps the previous entity's badge.
                getView<AppCompatButton>(R.id.room_theme_buy_discount)?.apply {
                    if (entity.priceDayDesc.isNullOrBlank()) {
                        gone()
                    } else {
                        text = entity.priceDayDesc
                        rotation = -10f
                        visible()
                    }
                }
            }
        }
    }
}
