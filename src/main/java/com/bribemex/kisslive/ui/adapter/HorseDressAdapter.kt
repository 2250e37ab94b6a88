/*
 * Shows dress items in a list that allows one selection at a time. notifySingle changes
 * selectedPosition, tells the listener, and asks for the old and new rows to be rebound. convert
 * then reads selectedPosition to set each row's cover selected state, so the field must change
 * before those rebinds happen. convert also shows or hides the description button (which opens
 * DressDescDialog), the discount texts, the label image, a price box styled by currency type, and
 * the owned icon.
 */
package com.bribemex.kisslive.ui.adapter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.ui.widget.dialog.DressDescDialog
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with

class HorseDressAdapter(data: List<DressEntity>) :
    BaseQuickAdapter<DressEntity, BaseViewHolder>(R.layout.item_horse_dress, data) {

    /**
     * -1 means nothing is selected. Otherwise it holds an adapter position.
     */
    private var selectedPosition = -1
    var listener: OnSelectListener? = null

    /**
     * Example: with 2 selected, notifySingle(2) clears the selection, calls onUnSelect and rebinds
     * row 2. notifySingle(5) then selects row 5, calls onSelect(data[5]) and rebinds rows 2 and 5.
     * notifySingle(-1) clears the selection without calling the listener. The position must be -1
     * or a valid index into data.
     */
    fun notifySingle(position: Int) {
        val lastPosition = selectedPosition
        if (selectedPosition == position && position != -1) {
            selectedPosition = -1
            listener?.onUnSelect()
        } else if (position == -1) {
            selectedPosition = -1
        } else {
            selectedPosition = position
            listener?.onSelect(data[position])
        }
        // The previous row is rebound so its cover loses the selected look.
        if (lastPosition != -1) {
            notifyItemChanged(lastPosition)
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder?, item: DressEntity?) {
        // A null item leaves the recycled row exactly as it was last bound.
        if (item == null)
            return

        holder?.getImageView(R.id.dressIv)?.let {
            Loader.load(StringUtil.getImageUrl(item.horseDressImageUrl, "_200x200_0_100"), it, ImageLoaderKit.getDefaultImage())
        }
        // The unlock label is shown only when costLevel is above 0.
        holder?.getTextView(R.id.vipUnlockTv)?.visibility = if (item.costLevel > 0) View.VISIBLE else View.GONE

        holder?.getView<View>(R.id.coverView)?.isSelected = holder?.layoutPosition == selectedPosition

        /*作品描述*/
        val dressDesc = item.dressDesc
        holder?.getImageView(R.id.descIv)?.apply {
            if (dressDesc.isNullOrBlank()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                // The click handler captures the image URL and the description and passes them to
                // the dialog under the bundle keys "img" and "text".
                val url = item.horseDressImageUrl
                setOnClickListener {
                    val fragment = DressDescDialog()
                    val bundle = Bundle()
                    bundle.putString("img", url)
                    bundle.putString("text", dressDesc)
                    fragment.arguments = bundle
                    // The activity is looked up through ActivityCollector when the click happens,
                    // not when the row is bound.
                    fragment.show(
                        ActivityCollector.getCurrentActivity().supportFragmentManager,
                        "desc",
                        ActivityCollector.getCurrentActivity()
                    )
                }
            }
        }

        /*折扣*/
        if (item.discountDesc.isNullOrBlank() || item.discount.isNullOrBlank()) {
            // Both discount texts are hidden unless both discountDesc and discount are non-blank.
            holder?.getTextView(R.id.discountTv)?.gone()
            holder?.getTextView(R.id.discountTv2)?.gone()
        } else {
            holder?.getTextView(R.id.discountTv)?.run {
                visible()
                text = item.discountDesc
            }
            holder?.getTextView(R.id.discountTv2)?.run {
                visible()
                text = item.discount
            }
        }

        /*标签*/
        holder?.getImageView(R.id.labelIv)?.apply {
            if (item.labelUrl.isNullOrBlank()) {
                gone()
            } else {
                visible()
                with(this, item.labelUrl)
            }
        }

        /*价格*/
        when {
            // With a null or empty price list, the price background and the price layout are both
            // hidden.
            item.priceList.isNullOrEmpty() -> {
                holder?.getImageView(R.id.bgPriceIv)?.gone()
                holder?.getView<ViewGroup>(R.id.priceLay)?.gone()
            }

            else -> {
                val priceList = item.priceList
                // Only the first price entry is used. Its day count is joined to the localized
                // days string, so a day value of 7 shows as "7" followed by that string. The price
                // is formatted with StringUtil.subZeroAndDot.
                fun show(bgRes: Int, iconRes: Int, price: Double) {
                    holder?.getImageView(R.id.bgPriceIv)?.apply {
                        visible()
                        setImageResource(bgRes)
                        holder?.getView<ViewGroup>(R.id.priceLay)?.visible()
                        holder?.getImageView(R.id.itemPriceIv)?.setImageResource(iconRes)
                        holder?.getTextView(R.id.itemPriceTv)?.text = StringUtil.subZeroAndDot(price)
                        holder?.getTextView(R.id.itemPriceDayTv)?.text = "${priceList[0].day}${context.getString(R.string.days)}"
                    }
                }
                // currencyType chooses which discounted price field of the first entry to show,
                // along with its background and icon.
                when (item.currencyType) {
                    "crystal" -> {
                        show(R.mipmap.bg_item_crystal, R.mipmap.ic_crystal, priceList[0].discountCrystalPrice)
                    }
                    "diamond" -> {
                        show(R.mipmap.bg_item_diamond, R.mipmap.ic_room_diamond, priceList[0].discountPrice)
                    }
                    "gold" -> {
                        show(R.mipmap.bg_item_gold, R.mipmap.ic_room_gold, priceList[0].discountGoldPrice)
                    }
                    else -> {
                        // An unknown currency type hides the price the same way an empty list
                        // does.
                        holder?.getImageView(R.id.bgPriceIv)?.gone()
                        holder?.getView<ViewGroup>(R.id.priceLay)?.gone()
                    }
                }
            }
        }

        /*拥有图标*/
        holder?.getImageView(R.id.ownIv)?.apply {
            // Only the exact string "1" shows the owned icon. Any other value, including null,
            // hides it.
            if (item.isOwn == "1") {
                visible()
            } else {
                gone()
            }
        }
    }

    /**
     * onSelect receives the entity at the newly selected position. onUnSelect fires only when the
     * current selection is tapped again.
     */
    interface OnSelectListener {
        fun onSelect(horseGiftEntity: DressEntity)
        fun onUnSelect()
    }

}
