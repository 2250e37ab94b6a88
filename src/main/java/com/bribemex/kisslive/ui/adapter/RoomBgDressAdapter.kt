/*
 * Shows room background dress items as cells with a cover image, a VIP unlock tag, discount texts,
 * a label, a price for the item's currency and an owned mark, and tracks at most one selected
 * cell. notifySingle changes selectedPosition, tells the OnSelectListener and refreshes the old
 * and new rows. Those refreshes re-run convert, which draws the highlight by comparing each
 * holder's layoutPosition with selectedPosition. The preview button sends the animated URL if
 * there is one, else the static background, to the same listener.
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

class RoomBgDressAdapter(data: List<DressEntity>) :
    BaseQuickAdapter<DressEntity, BaseViewHolder>(R.layout.item_room_bg_dress, data) {

    /**
     * Receives select, unselect and preview callbacks; while it is null, selection changes still
     * happen but nothing is reported and preview clicks do nothing.
     */
    var listener: OnSelectListener? = null
    /**
     * A value of -1 means no cell is selected; any other value is an index into data.
     */
    private var selectedPosition = -1

    @SuppressLint("SetTextI18n")
    override fun convert(
        helper: BaseViewHolder?,
        item: DressEntity?
    ) {
        if (item == null) {
            return
        }
        helper?.getImageView(R.id.cover)?.let {
            Loader.load(
                StringUtil.getImageUrl(
                    item.roomBackground,
                    ""
                ), it, ImageLoaderKit.getDefaultImage()
            )
        }

        // Any costLevel above zero shows the unlock tag, so a costLevel of 0 or below hides it.
        helper?.getTextView(R.id.vipUnlockTv)?.visibility =
            if (item.costLevel > 0) View.VISIBLE else View.GONE

        // Only the row whose layoutPosition equals selectedPosition is marked selected;
        // notifySingle refreshes the affected rows so this check runs again.
        helper?.getView<View>(R.id.selectedIv)?.isSelected = helper?.layoutPosition == selectedPosition

        val dressDesc: String? = item.dressDesc
        helper?.getImageView(R.id.descIv)?.run {
            if (dressDesc.isNullOrBlank()) {
                this.visibility = View.GONE
            } else {
                this.visibility = View.VISIBLE
                // The click opens DressDescDialog with the description under the key "text", shown
                // on the fragment manager of the activity that ActivityCollector reports as
                // current.
                setOnClickListener {
                    val dialog = DressDescDialog()
                    val bundle = Bundle()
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
        // Both discount texts are needed; if either is null or blank, both views are passed to
        // gone together so neither shows alone.
        if (item.discountDesc.isNullOrBlank() || item.discount.isNullOrBlank()) {
            helper?.getTextView(R.id.discountTv)?.run {
                gone(this)
            }
            helper?.getTextView(R.id.discountTv2)?.run {
                gone(this)
            }
        } else {
            helper?.getTextView(R.id.discountTv)?.run {
                visible(this)
                this.text = item.discountDesc
            }
            helper?.getTextView(R.id.discountTv2)?.run {
                visible(this)
                this.text = item.discount
            }
        }
        // The label image is shown and loaded through with() only when labelUrl is non-blank.
        helper?.getImageView(R.id.labelIv)?.run {
            if (item.labelUrl.isNullOrBlank()) {
                gone(this)
            } else {
                visible(this)
                with(this, item.labelUrl)
            }
        }
        // A null or empty priceList hides the whole price block; otherwise only the first entry,
        // priceList[0], is displayed.
        if (item.priceList == null || item.priceList.isEmpty()) {
            helper?.getView<ViewGroup>(R.id.priceLay)?.let {
                gone(it)
            }
        } else {
            // The currency picks the icon and which discounted price field is shown; for example
            // "crystal" with day 30 shows discountCrystalPrice through subZeroAndDot and "30"
            // followed by the days string. Unknown currencies hide the block.
            when (item.currencyTypeNew) {
                "diamond" -> {
                    helper?.getView<ViewGroup>(R.id.priceLay)?.let {
                        visible(it)
                    }
                    helper?.getImageView(R.id.itemPriceIv)?.setImageResource(R.mipmap.ic_room_diamond)
                    helper?.getTextView(R.id.itemPriceTv)?.text =
                        StringUtil.subZeroAndDot(item.priceList[0].discountPrice)
                    helper?.getTextView(R.id.itemPriceDayTv)?.text =
                        "${item.priceList[0].day}" + mContext.getString(R.string.days)
                }
                "crystal" -> {
                    helper?.getView<ViewGroup>(R.id.priceLay)?.let {
                        visible(it)
                    }
                    helper?.getImageView(R.id.itemPriceIv)?.setImageResource(R.mipmap.ic_crystal)
                    helper?.getTextView(R.id.itemPriceTv)?.text =
                        StringUtil.subZeroAndDot(item.priceList[0].discountCrystalPrice)
                    helper?.getTextView(R.id.itemPriceDayTv)?.text =
                        "${item.priceList[0].day}" + mContext.getString(R.string.days)
                }
                "gold" -> {
                    helper?.getView<ViewGroup>(R.id.priceLay)?.let {
                        visible(it)
                    }
                    helper?.getImageView(R.id.itemPriceIv)?.setImageResource(R.mipmap.ic_room_gold)
                    helper?.getTextView(R.id.itemPriceTv)?.text =
                        StringUtil.subZeroAndDot(item.priceList[0].discountGoldPrice)
                    helper?.getTextView(R.id.itemPriceDayTv)?.text =
                        "${item.priceList[0].day}" + mContext.getString(R.string.days)
                }
                else -> {
                    helper?.getView<ViewGroup>(R.id.priceLay)?.let {
                        gone(it)
                    }
                }
            }
        }
        // The listener is read at click time, so one assigned after binding still receives the
        // preview.
        helper?.getImageView(R.id.previewIv)?.setOnClickListener {
            if (listener != null) {
                val gifImgUrl = item.gifImgUrl
                val background =
                    if (gifImgUrl.isNullOrBlank()) item.roomBackground else item.gifImgUrl
                listener!!.onPreview(background)
            }
        }
        helper?.getImageView(R.id.ownIv)?.run {
            // isOwn is compared as the string "1"; any other value, null included, hides the mark.
            if (item.isOwn == "1") {
                visible(this)
            } else {
                gone(this)
            }
        }
    }

    /**
     * Choosing the selected position again deselects it and calls onUnSelect. A new position
     * selects it and calls onSelect, and -1 clears the selection with no callback. For example,
     * with 2 selected, notifySingle(2) sets -1 and refreshes row 2, while notifySingle(5) sets 5,
     * calls onSelect(data[5]) and refreshes rows 2 and 5.
     */
    fun notifySingle(position: Int) {
        val oldSelected = selectedPosition
        if (oldSelected == position && position != -1) {
            selectedPosition = -1
            listener?.onUnSelect()
        } else {
            if (position == -1) {
                selectedPosition = -1
            } else {
                selectedPosition = position
                // The position must be a valid index into data, because it is read here before any
                // row refresh.
                listener?.onSelect(data[selectedPosition])
            }
        }

        // The previous row is refreshed so its highlight is cleared, then the new one so it gains
        // it.
        if (oldSelected != -1) {
            notifyItemChanged(oldSelected)
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition)
        }
    }

    interface OnSelectListener {
        /**
         * 选中状态回调
         */
        fun onSelect(item: DressEntity)

        /**
         * 取消选中状态回调
         */
        fun onUnSelect()

        fun onPreview(url: String)
    }
}
