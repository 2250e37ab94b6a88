/*
 * Lists purchasable room background dresses. Each row loads the background image, offers a preview
 * URL and marks owned items. It shows the first price entry in the currency named by currencyType.
 * The purchase button appears only if that price panel ended up visible, and a click passes the
 * first price and the dress name to DressCallback.onPurchase. The listener is read when a click
 * happens, so it can be set after rows are bound.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.model.DressPriceEntity
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

class RoomBackgroundDressAdapter(list: List<DressEntity>?) : BaseQuickAdapter<DressEntity, BaseViewHolder>(R.layout.item_room_background_dress, list) {

    var listener: DressCallback? = null

    override fun convert(holder: BaseViewHolder?, entity: DressEntity?) {
        holder?.getImageView(R.id.itemIv)?.let {
            Loader.load(StringUtil.getImageUrl(entity?.roomBackground, ""), it, ImageLoaderKit.getDefaultImage())
        }

        holder?.getImageView(R.id.previewIv)?.setOnClickListener {
            // The gif URL wins when not blank; otherwise roomBackground is used, or an empty
            // string if that is null.
            listener?.onPreview(if (entity?.gifImgUrl.isNullOrBlank()) {
                entity?.roomBackground ?: ""
            } else {
                entity?.gifImgUrl ?: ""
            })
        }

        holder?.getImageView(R.id.ownIv)?.let {
            // The owned marker shows only for isOwn "1"; any other value, including null, hides
            // it.
            if (entity?.isOwn == "1") {
                visible(it)
            } else {
                gone(it)
            }
        }

        // With no price entries, or with an unknown currency below, the price panel is hidden,
        // which in turn hides the purchase button.
        if (entity?.priceList.isNullOrEmpty()) {
            holder?.getView<ViewGroup>(R.id.priceLay)?.let {
                gone(it)
            }
        } else {
            // The currency branches share the panel but pick their own icon, color and price
            // field: diamond uses discountPrice, crystal uses discountCrystalPrice and gold uses
            // discountGoldPrice. Only priceList[0] is shown, and the list is non-empty here.
            when(entity?.currencyType) {
                "diamond" -> {
                    holder?.getView<ViewGroup>(R.id.priceLay)?.let {
                        visible(it)
                    }
                    holder?.getImageView(R.id.itemPriceIv)?.let {
                        it.setImageResource(R.mipmap.ic_room_diamond)
                    }
                    holder?.getTextView(R.id.itemPriceTv)?.let {
                        it.text = StringUtil.subZeroAndDot(entity.priceList!![0].discountPrice)
                        it.setTextColor(it.context.resources.getColor(R.color.currency_diamond))
                    }
                    holder?.getTextView(R.id.itemPriceDayTv)?.let {
                        // The day label is the day count followed directly by the days string,
                        // with no space added; for example, 30 then the string.
                        it.text = entity.priceList!![0].day.toString() + mContext.getString(R.string.days)
                    }
                }
                "crystal" -> {
                    holder?.getView<ViewGroup>(R.id.priceLay)?.let {
                        visible(it)
                    }
                    holder?.getImageView(R.id.itemPriceIv)?.let {
                        it.setImageResource(R.mipmap.ic_crystal)
                    }
                    holder?.getTextView(R.id.itemPriceTv)?.let {
                        it.text = StringUtil.subZeroAndDot(entity.priceList!![0].discountCrystalPrice)
                        it.setTextColor(it.context.resources.getColor(R.color.currency_crystal))
                    }
                    holder?.getTextView(R.id.itemPriceDayTv)?.let {
                        it.text = entity.priceList!![0].day.toString() + mContext.getString(R.string.days)
                    }
                }
                "gold" -> {
                    holder?.getView<ViewGroup>(R.id.priceLay)?.let {
                        visible(it)
                    }
                    holder?.getImageView(R.id.itemPriceIv)?.let {
                        it.setImageResource(R.mipmap.ic_room_gold)
                    }
                    holder?.getTextView(R.id.itemPriceTv)?.let {
                        it.text = StringUtil.subZeroAndDot(entity.priceList!![0].discountGoldPrice)
                        it.setTextColor(it.context.resources.getColor(R.color.currency_gold))
                    }
                    holder?.getTextView(R.id.itemPriceDayTv)?.let {
                        it.text = entity.priceList!![0].day.toString() + mContext.getString(R.string.days)
                    }
                }
                else -> {
                    holder?.getView<ViewGroup>(R.id.priceLay)?.let {
                        gone(it)
                    }
                }
            }
        }

        holder?.getTextView(R.id.purchaseTv)?.let {
            // Relies on the panel visibility set just above, so this block must stay after the
            // price block; the currency check therefore decides whether buying is offered.
            if (holder.getView<ViewGroup>(R.id.priceLay)?.visibility == View.VISIBLE) {
                visible(it)
                it.setOnClickListener {
                    // Reads the first price when the button is clicked, not when the row is bound,
                    // so it sees the entity's list as it is at that moment.
                    entity?.priceList?.get(0)?.let { price ->
                        listener?.onPurchase(price, entity.name)
                    }
                }
            } else {
                gone(it)
            }
        }
    }

    interface DressCallback {
        fun onPreview(url: String)
        fun onPurchase(price: DressPriceEntity, name: String)
    }

}
