/*
 * Lists head dress items and tracks one selected position, which notifySingle changes and reports
 * through OnSelectListener. convert draws each item over the head image from UserAccountProvider,
 * adding its discount, label, ownership mark and first price entry styled by currency. It marks
 * the cell selected when its position matches selectedPosition. The dress border itself is applied
 * in onViewAttachedToWindow from the item's animation and image URLs, and a description icon opens
 * DressDescDialog on the current activity.
 */
package com.bribemex.kisslive.ui.adapter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.ui.view.AvatarView
import com.bribemex.kisslive.ui.widget.dialog.DressDescDialog
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with

class HeadDressAdapter(
    data: List<DressEntity>
) :
    BaseQuickAdapter<DressEntity, BaseViewHolder>(R.layout.item_head_dress, data) {

    /**
     * -1 means nothing is selected; any other value is an index into data.
     */
    private var selectedPosition = -1

    /**
     * Receives onSelect and onUnSelect from notifySingle; clearing with -1 calls neither.
     */
    var listener: OnSelectListener? = null

    // Toggles the selection at the given position and refreshes the old and new selected items
    fun notifySingle(position: Int) {
        val sPosition = selectedPosition
        // Example: with 2 selected, notifySingle(5) selects 5, calls onSelect(data[5]) and
        // refreshes 2 and 5. Calling notifySingle(5) again clears the selection to -1, calls
        // onUnSelect and refreshes only 5.
        if (sPosition == position && position != -1) {
            selectedPosition = -1
            listener?.onUnSelect()
        } else if (position == -1) {
            selectedPosition = -1
        } else {
            // position must be a valid index into data, because the item is read from it here.
            selectedPosition = position
            listener?.onSelect(data[position])
        }
        // Refreshing the previous position is what clears its mask, since convert derives the
        // selected state only from selectedPosition.
        if (sPosition != -1) {
            notifyItemChanged(sPosition)
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder?, item: DressEntity?) {
        if (item == null) return
        holder?.getView<AvatarView>(R.id.avatar)?.apply {
            // Every cell shows the same head image from UserAccountProvider; only the border
            // differs per item.
            updateAvatar(UserAccountProvider.instance().headImg)
        }
        val vipTv = holder?.getTextView(R.id.vipUnlockTv)
        vipTv?.visibility = if(item.costLevel > 0)View.VISIBLE else View.GONE

        holder?.getView<View>(R.id.maskView)?.apply {
            isSelected = holder?.layoutPosition == selectedPosition
        }

        val desc = item.dressDesc
        holder?.getImageView(R.id.descIv)?.apply {
            if (desc.isNullOrBlank()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                // The listener is set on each bind and captures this item and desc, so a recycled
                // view opens the dialog for the item it was last bound to.
                setOnClickListener {
                    DressDescDialog().apply {
                        arguments = Bundle().apply {
                            putString("animUrl",item.headerDressAnimationUrl)
                            putString("headImg",item.headerDressImageUrl)
                            putString("text",desc)
                        }
                    }
                        .show(ActivityCollector.getCurrentActivity().supportFragmentManager, "desc", ActivityCollector.getCurrentActivity()
                        )
                }
            }
        }

        val discountDesc = item.discountDesc
        val discount = item.discount
        // Both texts must be non-blank; if either is missing, both discount views are hidden.
        if (discountDesc.isNullOrBlank() || discount.isNullOrBlank()) {
            holder?.getTextView(R.id.discountTv)?.gone()
            holder?.getTextView(R.id.discountTv2)?.gone()
        } else {
            holder?.getTextView(R.id.discountTv)?.apply {
                visible()
                text = item.discountDesc
            }
            holder?.getTextView(R.id.discountTv2)?.apply {
                visible()
                text = item.discount
            }
        }
        holder?.getImageView(R.id.labelIv)?.apply {
            val labelUrl = item.labelUrl
            if (labelUrl.isNullOrBlank()) {
                gone()
            } else {
                visible()
                with(this, item.labelUrl)
            }
        }

        // Only the first price entry is shown. currencyType picks the background, the currency
        // icon and which discounted field supplies the price; for example, "crystal" uses
        // discountCrystalPrice. An unknown type or an empty list hides the background and the
        // price row.
        if (item.priceList.isNullOrEmpty().not()) {
            when(item.currencyType){
                "gold" ->{
                    holder?.getImageView(R.id.bg)?.apply {
                        visible()
                        setImageResource(R.mipmap.bg_item_gold)
                        holder.getView<ViewGroup>(R.id.priceLay)?.visible()
                        holder.getImageView(R.id.itemPriceIv)?.setImageResource(R.mipmap.ic_room_gold)
                        holder.getTextView(R.id.itemPriceTv)?.text = StringUtil.subZeroAndDot(item.priceList[0].discountGoldPrice)
                        holder.getTextView(R.id.itemPriceDayTv)?.text = "${item.priceList[0].day}${context.getString(
                            R.string.days)}"
                    }
                }
                "crystal" ->{
                    holder?.getImageView(R.id.bg)?.apply {
                        visible()
                        setImageResource(R.mipmap.bg_item_crystal)
                        holder.getView<ViewGroup>(R.id.priceLay)?.visible()
                        holder.getImageView(R.id.itemPriceIv)?.setImageResource(R.mipmap.ic_crystal)
                        holder.getTextView(R.id.itemPriceTv)?.text = StringUtil.subZeroAndDot(item.priceList[0].discountCrystalPrice)
                        holder.getTextView(R.id.itemPriceDayTv)?.text = "${item.priceList[0].day}${context.getString(
                            R.string.days)}"
                    }
                }
                "diamond" ->{
                    holder?.getImageView(R.id.bg)?.apply {
                        visible()
                        setImageResource(R.mipmap.bg_item_diamond)
                        holder.getView<ViewGroup>(R.id.priceLay)?.visible()
                        holder.getImageView(R.id.itemPriceIv)?.setImageResource(R.mipmap.ic_room_diamond)
                        holder.getTextView(R.id.itemPriceTv)?.text = StringUtil.subZeroAndDot(item.priceList[0].discountPrice)
                        holder.getTextView(R.id.itemPriceDayTv)?.text = "${item.priceList[0].day}${context.getString(
                            R.string.days)}"
                    }
                }
                else ->{
                    holder?.getImageView(R.id.bg)?.gone()
                    holder?.getView<ViewGroup>(R.id.priceLay)?.gone()
                }
            }
        } else {
            holder?.getImageView(R.id.bg)?.gone()
            holder?.getView<ViewGroup>(R.id.priceLay)?.gone()
        }

        holder?.getImageView(R.id.ownIv)?.apply {
            // Ownership is a string flag, and only "1" shows the mark.
            if (item.isOwn == "1") {
                visible()
            } else {
                gone()
            }
        }
    }

    override fun onViewAttachedToWindow(helper: BaseViewHolder) {
        super.onViewAttachedToWindow(helper)
        // A null entry at this position skips the border update. Because this runs on attach
        // rather than on bind, the border is reapplied each time the cell comes on screen.
        val item = data[helper.layoutPosition] ?: return
        helper.getView<AvatarView>(R.id.avatar)?.apply {
            updateBorder(
                item.headerDressAnimationUrl,
                item.headerDressImageUrl,
                UserAccountProvider.instance().nickName
            )
        }
    }

    interface OnSelectListener {
        fun onSelect(item: DressEntity)
        fun onUnSelect()
    }
}
