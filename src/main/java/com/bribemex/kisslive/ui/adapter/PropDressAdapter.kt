/*
 * Shows dress items in a list where at most one row is selected at a time. Each row renders image,
 * VIP, description, discount, label, price and owned marks. The selection lives in
 * selectedPosition. notifySingle is the only place that changes it; it reports the change through
 * listener and refreshes the affected rows, and convert then reads selectedPosition to mark btnBg.
 * Tapping the description icon opens DressDescDialog on the activity returned by
 * ActivityCollector.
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
import com.bribemex.kisslive.ui.widget.dialog.DressDescDialog
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with

class PropDressAdapter(data: List<DressEntity>) : BaseQuickAdapter<DressEntity, BaseViewHolder>(R.layout.item_horse_dress, data) {
    /**
     * Callbacks from notifySingle. onSelect receives the newly selected entity, and onUnSelect
     * fires when the already selected row is chosen again. Clearing with -1 calls neither.
     */
    interface OnSelectListener {
        fun onSelect(entity: DressEntity)
        fun onUnSelect()
    }

    var listener: OnSelectListener? = null
    /**
     * Adapter position of the selected row, or -1 when none is selected.
     */
    private var selectedPosition = -1

    /**
     * Toggles the selection and redraws only the old and new rows. Example: with row 2 selected,
     * notifySingle(5) selects 5, calls onSelect(data[5]) and refreshes rows 2 and 5. Calling
     * notifySingle(5) again sets -1, calls onUnSelect and refreshes row 5 through tmpP. Any
     * position other than -1 must be a valid index into data, or data[position] throws.
     */
    fun notifySingle(position: Int) {
        // The previous selection is saved first so its row can still be redrawn after
        // selectedPosition changes.
        val tmpP = selectedPosition
        if (selectedPosition == position && position != -1) {
            //取消
            selectedPosition = -1
            listener?.onUnSelect()
        } else if (position == -1) {
            //取消所有的
            selectedPosition = -1
        } else {
            selectedPosition = position
            listener?.onSelect(data[position])
        }

        if (tmpP != -1) {
            notifyItemChanged(tmpP)
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder?, item: DressEntity?) {
        item?.let { it_ ->
            holder?.getImageView(R.id.iv)?.load(it_.imageUrl)
            holder?.getTextView(R.id.vipUnlockTv)?.apply {
                // Any costLevel above 0 shows the VIP unlock text; 0 or below hides it.
                visibility = if (it_.costLevel > 0) View.VISIBLE else View.GONE
            }
            holder?.getView<View>(R.id.btnBg)?.apply {
                // This flag is compared against layoutPosition, so the notifyItemChanged calls in
                // notifySingle are what refresh it on both rows.
                isSelected = holder?.layoutPosition == selectedPosition
            }
            val dressDesc = it_.dressDesc
            holder?.getImageView(R.id.descIv)?.apply {
                if (dressDesc.isNullOrBlank()) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE

                    // The listener captures this row's imageUrl and description and hands them to
                    // the dialog under the keys "img" and "text".
                    setOnClickListener {
                        DressDescDialog().apply {
                            arguments = Bundle().apply {
                                putString("img", it_.imageUrl)
                                putString("text", dressDesc)
                            }
                        }.show(ActivityCollector.getCurrentActivity().supportFragmentManager, "desc", ActivityCollector.getCurrentActivity())
                    }
                }
            }
            val discountDesc = it_.discountDesc
            val discount = it_.discount
            // Both discount texts are required; if either is null or blank, both views are hidden
            // together.
            if (discountDesc.isNullOrBlank().not() && discount.isNullOrBlank().not()) {
                holder?.getTextView(R.id.discountTv)?.apply {
                    visible()
                    text = it_.discountDesc
                }
                holder?.getTextView(R.id.discountTv2)?.apply {
                    visible()
                    text = it_.discount
                }
            } else {
                holder?.getTextView(R.id.discountTv)?.apply {
                    gone()
                }
                holder?.getTextView(R.id.discountTv2)?.apply {
                    gone()
                }
            }

            holder?.getImageView(R.id.labelIv)?.apply {
                if (it_.labelUrl.isNullOrBlank()) {
                    gone()
                } else {
                    visible()
                    with(it_.labelUrl)
                }
            }
            //根据需要展示价格
            val priceList = it_.priceList
            // Only the first price entry is shown. The currency picks the background, icon and
            // price field: crystal uses discountCrystalPrice, diamond uses discountPrice and gold
            // uses discountGoldPrice. Any other currency hides the price views, just as an empty
            // list does.
            if (!priceList.isNullOrEmpty()) {
                val currencyType = it_.currencyTypeNew
                when (currencyType) {
                    "crystal" -> {
                        holder?.getImageView(R.id.imageIv)?.apply {
                            visible()
                            setImageResource(R.mipmap.bg_item_crystal)
                            // priceLay is made visible inside the imageIv block, so it is shown
                            // only when that image view exists in the row.
                            holder?.getView<ViewGroup>(R.id.priceLay)?.visible()
                            holder?.getImageView(R.id.itemPriceIv)?.setImageResource(R.mipmap.ic_crystal)
                            holder?.getTextView(R.id.itemPriceTv)?.text = StringUtil.subZeroAndDot(priceList[0].discountCrystalPrice)

                            // The day count is followed directly by the localized days string,
                            // with no space between them.
                            holder?.getTextView(R.id.itemPriceDayTv)?.text = "${priceList[0].day}${context.getString(R.string.days)}"
                        }
                    }
                    "diamond" -> {
                        holder?.getImageView(R.id.imageIv)?.apply {
                            visible()
                            setImageResource(R.mipmap.bg_item_diamond)
                            holder?.getView<ViewGroup>(R.id.priceLay)?.visible()
                            holder?.getImageView(R.id.itemPriceIv)?.setImageResource(R.mipmap.ic_room_diamond)
                            holder?.getTextView(R.id.itemPriceTv)?.text = StringUtil.subZeroAndDot(priceList[0].discountPrice)

                            holder?.getTextView(R.id.itemPriceDayTv)?.text = "${priceList[0].day}${context.getString(R.string.days)}"
                        }
                    }
                    "gold" -> {
                        holder?.getImageView(R.id.imageIv)?.apply {
                            visible()
                            setImageResource(R.mipmap.bg_item_gold)
                            holder?.getView<ViewGroup>(R.id.priceLay)?.visible()
                            holder?.getImageView(R.id.itemPriceIv)?.setImageResource(R.mipmap.ic_room_gold)
                            holder?.getTextView(R.id.itemPriceTv)?.text = StringUtil.subZeroAndDot(priceList[0].discountGoldPrice)
                            holder?.getTextView(R.id.itemPriceDayTv)?.text = "${priceList[0].day}${context.getString(R.string.days)}"
                        }
                    }
                    else -> {
                        holder?.getImageView(R.id.imageIv)?.apply {
                            gone()
                        }
                        holder?.getView<ViewGroup>(R.id.priceLay)?.apply {
                            gone()
                        }
                    }
                }
            } else {
                holder?.getImageView(R.id.imageIv)?.apply {
                    gone()
                }
                holder?.getView<ViewGroup>(R.id.priceLay)?.apply {
                    gone()
                }
            }
            holder?.getImageView(R.id.ownIv)?.apply {
                // Only the exact string "1" shows the owned mark; any other value, including null,
                // hides it.
                if (it_.isOwn == "1") {
                    visible()
                }else {
                    gone()
                }
            }
        }

    }
}
