/*
 * Lists the user's mount dresses as cards, each showing a thumbnail, name, expiry, in-use mark,
 * discount, label and currency icon. Row state comes from two indices: notifySingle toggles
 * selectedPosition and reports it to listener, and notifyUsed moves usedPosition. Both only
 * refresh the affected rows, and convert redraws each row by comparing its layoutPosition with
 * those indices.
 */
package com.bribemex.kisslive.ui.adapter

import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with

class MyHorseDressAdapter(data: List<DressEntity>) :
    BaseQuickAdapter<DressEntity, BaseViewHolder>(R.layout.item_my_horse_dress, data) {

    /**
     * -1 means no row is highlighted.
     */
    private var selectedPosition = -1

    /**
     * Set it through notifyUsed so the old and new rows are refreshed; -1 means no dress is in
     * use.
     */
    var usedPosition = -1

    var listener: OnSelectListener? = null

    /**
     * Example: with row 1 selected and usedPosition 3, notifySingle(3) moves the highlight to row
     * 3, calls onSelect(data[3], true) and refreshes rows 1 and 3. Calling notifySingle(3) again
     * resets it to -1 and calls onUnSelect.
     */
    fun notifySingle(position: Int) {
        if (selectedPosition == position) {
            val last = selectedPosition
            selectedPosition = -1
            listener?.onUnSelect()
            if (last != -1) {
                notifyItemChanged(last)
            }
        } else {
            val last = selectedPosition
            selectedPosition = position
            listener?.onSelect(data[position], selectedPosition == usedPosition)
            if (last != -1) {
                notifyItemChanged(last)
            }
            if (position != -1) {
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Passing the current value again still refreshes that row, so its usedIv and other views are
     * rebound.
     */
    fun notifyUsed(position: Int) {
        if (usedPosition != position) {
            val last = usedPosition
            usedPosition = position
            if (last != -1) {
                notifyItemChanged(last)
            }
            if (usedPosition != -1) {
                notifyItemChanged(usedPosition)
            }
        } else if (usedPosition != -1) {
            notifyItemChanged(usedPosition)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: DressEntity?) {
        item?.also {
            var beast = helper?.getView<ImageView>(R.id.beastIv)
            beast?.run {
                // The URL comes from StringUtil.getImageUrl, applied to the dress image URL with a
                // size suffix; ImageLoaderKit's default image is passed to Loader.load as well.
                Loader.load(StringUtil.getImageUrl(it.horseDressImageUrl, "_200x200_0_100"), beast!!, ImageLoaderKit.getDefaultImage())
            }
            helper?.getView<TextView>(R.id.nameTv)?.text = it.name
            // Only "1" counts as expired; otherwise the time views show expire.
            val dressExpire = it.isDressExpire == "1"
            if (dressExpire) {
                //expired
                helper?.getView<View>(R.id.expiredTv)?.visibility = View.VISIBLE
                helper?.getView<TextView>(R.id.timeTv)?.gone()
                helper?.getView<TextView>(R.id.timeTv2)?.gone()
            } else {
                helper?.getView<View>(R.id.expiredTv)?.visibility = View.GONE
                helper?.getView<TextView>(R.id.timeTv)?.visible()
                helper?.getView<TextView>(R.id.timeTv2)?.visible()
                helper?.getView<TextView>(R.id.timeTv)?.text = it.expire
            }
            // Both visibility states are set because a recycled holder keeps the previous row's
            // views.
            helper?.getView<ImageView>(R.id.usedIv)?.visibility =
                if (helper?.layoutPosition == usedPosition) View.VISIBLE else View.GONE
            // Foreground on this layout needs API 23; older versions use a selector background
            // toggled through isSelected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                helper?.getView<ConstraintLayout>(R.id.rootLl)?.apply {
                    if (helper.layoutPosition == selectedPosition) {
                        foreground = mContext.resources.getDrawable(R.drawable.shape_dress_selected)
                        background = null
                    } else {
                        foreground = null
                        background = mContext.resources.getDrawable(R.drawable.shape_dress_normal)
                    }
                }


            } else {
                helper?.getView<ConstraintLayout>(R.id.rootLl)?.apply {
                    background = mContext.resources.getDrawable(R.drawable.selector_dress_up_bg)
                    isSelected = helper.layoutPosition == selectedPosition
                }
            }

            //折扣标签
            val discountDesc = item.discountDesc
            val discount = item.discount
            // The discount views appear only together, when both strings are non-blank, and
            // otherwise both are hidden.
            if (!discountDesc.isNullOrBlank() && !discount.isNullOrBlank()) {
                helper?.getView<TextView>(R.id.discountTv)?.run {
                    visible()
                    text = item.discountDesc
                }
                helper?.getView<TextView>(R.id.discountTv2)?.run {
                    visible()
                    text = item.discount
                }
            } else {
                helper?.getView<TextView>(R.id.discountTv)?.gone()
                helper?.getView<TextView>(R.id.discountTv2)?.gone()
            }
            helper?.getView<ImageView>(R.id.labelIv)?.run {
                val labelUrl = item.labelUrl
                if (labelUrl.isNullOrBlank()) {
                    gone()
                } else {
                    visible()
                    this.with(item.labelUrl)
                }
            }
            // Only "diamond" and "crystal" have icons; any other value hides currencyIv.
            val currencyType = item.currencyType
            if (currencyType == "diamond") {
                helper?.getView<ImageView>(R.id.currencyIv)?.run {
                    visible()
                    setImageResource(R.mipmap.bg_item_diamond)
                }
            } else if (currencyType == "crystal") {
                helper?.getView<ImageView>(R.id.currencyIv)?.run {
                    visible()
                    setImageResource(R.mipmap.bg_item_crystal)
                }
            } else {
                helper?.getView<ImageView>(R.id.currencyIv)?.run {
                    gone()
                }
            }

        }
    }

    /**
     * Receives notifySingle's changes; used is true when the newly selected row equals
     * usedPosition.
     */
    interface OnSelectListener {

        fun onSelect(entity: DressEntity, used: Boolean)

        fun onUnSelect()

    }

}
