/*
 * Binds dress items in a list that allows at most one selection, shown as the selected state of
 * each row's user icon. notifySingle toggles the selection, reports picks and un-picks to the
 * optional listener, and refreshes only the old and new rows so convert redraws them. convert
 * fills each row from its DressEntity: the bubble preview, the VIP, description, discount and
 * label badges, an owned marker, and a price block chosen by currency type. Each optional view is
 * shown or hidden on every bind because rows are recycled.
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
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.widget.dialog.DressDescDialog
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with

class PopDressAdapter(data: List<DressEntity>) :
    BaseQuickAdapter<DressEntity, BaseViewHolder>(R.layout.item_pop_dress, data) {

    /**
     * -1 means nothing is selected, which is also the starting state.
     */
    private var selectedPosition = -1

    /**
     * Invoked only from notifySingle; when it is null, selection changes go unreported.
     */
    var listener: OnSelectListener? = null

    fun notifySingle(position: Int) {
        val last = selectedPosition
        // Tapping the selected row again deselects it: with row 2 selected, notifySingle(2) sets
        // -1, calls onUnSelect and refreshes row 2. Passing -1 clears the selection without
        // calling the listener.
        if (last == position && position != -1) {
            selectedPosition = -1
            listener?.onUnSelect()
        } else {
            if (position == -1)
                selectedPosition = -1
            else {
                // Selecting row 5 while row 2 is selected calls onSelect(data[5]) and refreshes
                // rows 2 and 5, so position must be a valid index into data.
                selectedPosition = position
                listener?.onSelect(data[position])
            }
        }

        if (last != -1) {
            notifyItemChanged(last)
        }

        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder?, entity: DressEntity?) {
        // A null entity leaves the row as it was last bound, and a null holder turns every view
        // step below into a no-op.
        if (null == entity) return
        holder?.getView<View>(R.id.popView)?.let {
            SVGADispatcher.getInstance().set9PNG(it, StringUtil.getImageUrl(entity.popDressImageUrl, ""), null)
        }
        holder?.getTextView(R.id.vipUnlockTv)?.let {
            it.visibility = if (entity.costLevel > 0) View.VISIBLE else View.GONE
        }
        holder?.getView<View>(R.id.userIcon)?.let {
            it.isSelected = holder.layoutPosition == selectedPosition
        }

        val dressDesc = entity.dressDesc
        holder?.getImageView(R.id.descIv)?.let {
            // The info icon and its click handler are set up only when there is description text.
            // The dialog gets the bubble image URL under "img" and the text under "text", and it
            // opens on the current activity.
            if (dressDesc.isNullOrBlank()) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.setOnClickListener {
                    val dialog = DressDescDialog()
                    val bundle = Bundle()
                    bundle.putString("img", entity.popDressImageUrl)
                    bundle.putString("text", dressDesc)
                    dialog.arguments = bundle
                    dialog.show(
                        ActivityCollector.getCurrentActivity().supportFragmentManager,
                        "desc",
                        ActivityCollector.getCurrentActivity()
                    )
                }
            }
        }

        val discountDesc = entity.discountDesc
        val discount = entity.discount
        // Both discount texts show together or not at all: if either field is null or blank, both
        // are hidden.
        if (discountDesc.isNullOrBlank() || discount.isNullOrBlank()) {
            holder?.getTextView(R.id.discountTv)?.let { gone(it) }
            holder?.getTextView(R.id.discountTv2)?.let { gone(it) }
        } else {
            holder?.getTextView(R.id.discountTv)?.let {
                visible(it)
                it.text = entity.discountDesc
            }
            holder?.getTextView(R.id.discountTv2)?.let {
                visible(it)
                it.text = entity.discount
            }
        }

        holder?.getImageView(R.id.labelIv)?.let {
            if (entity.labelUrl.isNullOrBlank()) {
                gone(it)
            } else {
                visible(it)
                with(it, entity.labelUrl)
            }
        }

        // Inside this block, this is priceList, and only its first entry feeds the price, so a
        // list with several prices shows just the first.
        with(entity.priceList) {
            if (!this.isNullOrEmpty()) {
                // A known currency sets the matching background, icon and price field, then
                // returns early from the block. Any other currency, or an empty or null list,
                // falls through to the lines that hide the price views.
                when (entity.currencyType) {
                    "gold" -> {
                        holder?.getImageView(R.id.priceBg)?.let {
                            visible(it)
                            it.setImageResource(R.mipmap.bg_item_gold)
                            holder.getView<ViewGroup>(R.id.priceLay)?.let { it1 ->
                                visible(it1)
                            }
                            holder.getImageView(R.id.itemPriceIv)?.let { it1 ->
                                it1.setImageResource(R.mipmap.ic_room_gold)
                            }
                            holder.getTextView(R.id.itemPriceTv)?.let { it1 ->
                                it1.text = StringUtil.subZeroAndDot(this[0].discountGoldPrice)
                            }
                            // The day count is followed directly by the days string with no space,
                            // so day 30 shows as 30 and then that string.
                            holder.getTextView(R.id.itemPriceDayTv)?.let { it1 ->
                                it1.text = "${this[0].day}${it.context.getString(R.string.days)}"
                            }
                        }

                        return@with
                    }
                    "diamond" -> {
                        holder?.getImageView(R.id.priceBg)?.let {
                            visible(it)
                            it.setImageResource(R.mipmap.bg_item_diamond)
                            holder.getView<ViewGroup>(R.id.priceLay)?.let { it1 ->
                                visible(it1)
                            }
                            holder.getImageView(R.id.itemPriceIv)?.let { it1 ->
                                it1.setImageResource(R.mipmap.ic_room_diamond)
                            }
                            holder.getTextView(R.id.itemPriceTv)?.let { it1 ->
                                it1.text = StringUtil.subZeroAndDot(this[0].discountPrice)
                            }
                            holder.getTextView(R.id.itemPriceDayTv)?.let { it1 ->
                                it1.text = "${this[0].day}${it.context.getString(R.string.days)}"
                            }
                        }
                        return@with
                    }
                    "crystal" -> {
                        holder?.getImageView(R.id.priceBg)?.let {
                            visible(it)
                            it.setImageResource(R.mipmap.bg_item_crystal)
                            holder.getView<ViewGroup>(R.id.priceLay)?.let { it1 ->
                                visible(it1)
                            }
                            holder.getImageView(R.id.itemPriceIv)?.let { it1 ->
                                it1.setImageResource(R.mipmap.ic_crystal)
                            }
                            holder.getTextView(R.id.itemPriceTv)?.let { it1 ->
                                it1.text = StringUtil.subZeroAndDot(this[0].discountCrystalPrice)
                            }
                            holder.getTextView(R.id.itemPriceDayTv)?.let { it1 ->
                                it1.text = "${this[0].day}${it.context.getString(R.string.days)}"
                            }
                        }
                        return@with
                    }
                }
            }

            // Hiding here is needed because a recycled row may still show the price of an earlier
            // item.
            holder?.getImageView(R.id.priceBg)?.let { gone(it) }
            holder?.getView<ViewGroup>(R.id.priceLay)?.let { gone(it) }
        }

        holder?.getImageView(R.id.ownIv)?.let {
            // Ownership is a string flag, and only exactly "1" shows the marker.
            if (entity.isOwn == "1") {
                visible(it)
            } else {
                gone(it)
            }
        }
    }

    interface OnSelectListener {

        /**
         * Receives the entity at the newly selected position.
         */
        fun onSelect(entity: DressEntity)

        /**
         * Called when the selected row is tapped again, but not when the selection is cleared by
         * passing -1.
         */
        fun onUnSelect()
    }
}
