/*
 * Shows dress items as profile cards and keeps track of one selected position. notifySingle
 * changes that selection, tells the listener and refreshes the affected rows. convert then reads
 * the selection to set each row's check icon. convert also fills the description icon, discount,
 * label, price, background and owned mark from each item, plus the current user's avatar.
 * onViewAttachedToWindow starts the foreground animation through SVGADispatcher each time a row
 * becomes visible.
 */
package com.bribemex.kisslive.ui.adapter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.view.AvatarView
import com.bribemex.kisslive.ui.widget.dialog.DressDescDialog
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with
import com.opensource.svgaplayer.SVGAImageView

class ProfileDressAdapter(data: List<DressEntity>) : BaseQuickAdapter<DressEntity, BaseViewHolder>(R.layout.item_profile_dress,data) {

    /**
     * Adapter position of the selected row, or -1 when nothing is selected; only notifySingle
     * changes it.
     */
    private var selectedPosition = -1

    /**
     * Told about selection changes made by notifySingle; it stays silent when the selection is
     * cleared with -1.
     */
    var listener: OnSelectListener? = null

    /**
     * Example: if row 2 is selected, tapping 2 clears it and calls onUnSelect, and only row 2 is
     * refreshed. Tapping 5 instead selects 5, calls onSelect(data[5]), and refreshes rows 2 and 5.
     */
    fun notifySingle(position: Int) {
        val oldPosition = selectedPosition
        when {
            // The position != -1 check stops a call with -1 from firing onUnSelect when nothing
            // was selected.
            oldPosition == position && position != -1 -> {
                selectedPosition = -1
                listener?.onUnSelect()
            }
            position == -1 -> {
                selectedPosition = -1
            }
            else -> {
                selectedPosition = position
                // position must be a valid index into data here, because it is read directly.
                listener?.onSelect(data[position])
            }
        }
        // The old row and the new row are both rebound, so convert can clear the old check mark
        // and set the new one.
        if (oldPosition != -1) notifyItemChanged(oldPosition)
        if (selectedPosition != -1) notifyItemChanged(selectedPosition)
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: DressEntity?) {
        item?.apply {
            helper?.getView<View>(R.id.vipUnlockTv)?.isVisible = costLevel > 0
            // The check icon is selected only on the row whose layoutPosition matches
            // selectedPosition, which notifySingle keeps current.
            helper?.getView<View>(R.id.checkIv)?.isSelected =
                helper?.layoutPosition == selectedPosition
            // The info icon appears only when dressDesc has text. Tapping it opens DressDescDialog
            // with that text under the "text" argument, on the current activity's fragment
            // manager.
            helper?.getView<ImageView>(R.id.descIv)?.run {
                if (dressDesc.isNullOrBlank()) {
                    isVisible = false
                } else {
                    isVisible = true
                    setOnClickListener {
                        val dialog = DressDescDialog().apply {
                            val bundle = Bundle()
                            bundle.putString("text", dressDesc)
                            arguments = bundle
                        }
                        dialog.show(
                            ActivityCollector.getCurrentActivity().supportFragmentManager, "desc",
                            ActivityCollector.getCurrentActivity()
                        )
                    }
                }
            }

            // Both discount views are shown together only when discountDesc and discount both have
            // text; if either is blank, both are hidden.
            if (discountDesc.isNullOrBlank() || discount.isNullOrBlank()) {
                helper?.getView<TextView>(R.id.discountTv)?.apply {
                    gone(this)
                }
                helper?.getView<TextView>(R.id.discountTv2)?.apply {
                    gone(this)
                }
            } else {
                helper?.getView<TextView>(R.id.discountTv)?.apply {
                    visible(this)
                    text = discountDesc
                }
                helper?.getView<TextView>(R.id.discountTv2)?.apply {
                    visible(this)
                    text = discount
                }
            }
            helper?.getView<ImageView>(R.id.labelIv)?.apply {
                if (labelUrl.isNullOrBlank()) {
                    gone(this)
                } else {
                    visible(this)
                    with(
                        this,
                        labelUrl
                    )
                }
            }

            // The price comes from the first priceList entry, and currencyType picks the field and
            // icon. "gold" uses discountGoldPrice, "diamond" uses discountPrice and "crystal" uses
            // discountCrystalPrice. Any other type hides the price row.
            if (priceList.isNullOrEmpty() || currencyType == null) {
                helper?.getView<ViewGroup>(R.id.priceLay)?.apply {
                    gone(this)
                }
            } else {
                when (currencyType) {
                    "gold" -> {
                        helper?.getView<ViewGroup>(R.id.priceLay)?.apply {
                            visible(this)
                        }
                        helper?.getView<ImageView>(R.id.itemPriceIv)
                            ?.setImageResource(R.mipmap.ic_room_gold)
                        helper?.getView<TextView>(R.id.itemPriceTv)?.text =
                            StringUtil.subZeroAndDot(priceList[0].discountGoldPrice)
                        // Example: day 30 gives "30" followed by the days string.
                        helper?.getView<TextView>(R.id.itemPriceDayTv)?.text =
                            priceList[0].day.toString() + mContext.getString(R.string.days)
                    }
                    "diamond" -> {
                        helper?.getView<ViewGroup>(R.id.priceLay)?.apply {
                            visible(this)
                        }
                        helper?.getView<ImageView>(R.id.itemPriceIv)
                            ?.setImageResource(R.mipmap.ic_room_diamond)
                        helper?.getView<TextView>(R.id.itemPriceTv)?.text =
                            StringUtil.subZeroAndDot(priceList[0].discountPrice)
                        helper?.getView<TextView>(R.id.itemPriceDayTv)?.text =
                            priceList[0].day.toString() + mContext.getString(R.string.days)
                    }
                    "crystal" -> {
                        helper?.getView<ViewGroup>(R.id.priceLay)?.apply {
                            visible(this)
                        }
                        helper?.getView<ImageView>(R.id.itemPriceIv)
                            ?.setImageResource(R.mipmap.ic_crystal)
                        helper?.getView<TextView>(R.id.itemPriceTv)?.text =
                            StringUtil.subZeroAndDot(priceList[0].discountCrystalPrice)
                        helper?.getView<TextView>(R.id.itemPriceDayTv)?.text =
                            priceList[0].day.toString() + mContext.getString(R.string.days)
                    }
                    else -> {
                        helper?.getView<ViewGroup>(R.id.priceLay)?.apply {
                            gone(this)
                        }
                    }
                }
            }

            helper?.getView<ImageView>(R.id.ivBg)?.apply {
                loadUrlWithNoPlaceHolder(profileBackground)

            }

            helper?.getView<ImageView>(R.id.ownIv)?.apply {
                // The owned mark shows only when isOwn is exactly the string "1".
                if (isOwn == "1") {
                    visible(this)
                } else {
                    gone(this)
                }

            }


        }

        // The avatar always shows the logged-in user's head image, not the item's, and is set even
        // when item is null.
        helper?.getView<AvatarView>(R.id.itemAvatarView)?.updateAvatar(
            UserAccountProvider.instance().headImg
        )

    }

    /**
     * The foreground animation is loaded on attach, not in convert, using the item at the holder's
     * layoutPosition. profileForeground is turned into a URL through StringUtil.getImageUrl with
     * an empty second argument.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val item = data[holder.layoutPosition]
        item?.apply {
            val svgaImageView = holder.getView<SVGAImageView>(R.id.avatarDress)
            svgaImageView?.let {
                SVGADispatcher.getInstance().also { dispatcher ->
                    dispatcher.setSVGA(
                        it, StringUtil.getImageUrl(
                            profileForeground,
                            ""
                        )
                    )
                }
            }
        }

    }


    /**
     * Implemented by the host to react to notifySingle.
     */
    interface OnSelectListener {

        fun onSelect(dress: DressEntity)

        fun onUnSelect()

    }

}
