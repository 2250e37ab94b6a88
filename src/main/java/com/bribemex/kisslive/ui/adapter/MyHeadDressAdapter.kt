/*
 * Lists the user's head dresses as cards, each showing the current user's avatar framed by that
 * dress, along with expiry, an in-use mark, discount, label and currency icon. Two indices drive
 * the row state: notifySingle toggles selectedPosition and reports it to listener, and notifyUsed
 * moves usedPosition. Both only mark rows dirty with notifyItemChanged, and convert then redraws
 * each row by comparing its layoutPosition with the two indices. The dress frame on the avatar is
 * drawn in onViewAttachedToWindow, not in convert.
 */
package com.bribemex.kisslive.ui.adapter

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.ui.view.AvatarView
import com.bribemex.kisslive.ui.widget.dialog.DressDescDialog
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with

class MyHeadDressAdapter(data: List<DressEntity>) :
        BaseQuickAdapter<DressEntity, BaseViewHolder>(R.layout.item_my_head_dress, data) {

    /**
     * Index of the highlighted row, or -1 when no row is highlighted; only notifySingle changes
     * it.
     */
    private var selectedPosition = -1

    /**
     * Index of the row showing usedIv, or -1; assigning it directly refreshes no rows, unlike
     * notifyUsed.
     */
    var usedPosition = -1

    var listener: OnSelectListener? = null

    /**
     * Tapping the selected row clears the selection, and tapping any other row moves it there.
     * Example: with row 2 selected, notifySingle(5) reports data[5] with used true only if
     * usedPosition is 5, then refreshes rows 2 and 5; calling notifySingle(5) again sets -1, calls
     * onUnSelect and refreshes row 5.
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
     * Moves the in-use mark and redraws the old and new rows; passing -1 removes the mark. Passing
     * the current value again still redraws that row.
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
            helper?.getView<AvatarView>(R.id.avatar)?.updateAvatar(UserAccountProvider.instance().headImg)
            // Only the string "1" counts as expired; any other value shows the expire text
            // instead.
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
            // Visibility is set both ways here and below because a recycled holder keeps whatever
            // the previous row left on it.
            helper?.getView<ImageView>(R.id.usedIv)?.visibility = if (helper?.layoutPosition == usedPosition) View.VISIBLE else View.GONE
            // View.foreground can be set on this layout only from API 23; older versions get the
            // selected look from a selector background driven by isSelected.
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

            // The info icon shows only for a non-blank description; its click opens
            // DressDescDialog on the current activity with the animation URL, image URL and
            // description under animUrl, headImg and text.
            val dressDesc = item.dressDesc
            helper?.getView<ImageView>(R.id.descIv)?.apply {
                if (dressDesc.isNullOrBlank()) visibility = View.GONE
                else {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        val dialog = DressDescDialog()
                        val bundle = Bundle()
                        bundle.putString("animUrl", item.headerDressAnimationUrl)
                        bundle.putString("headImg", item.headerDressImageUrl)
                        bundle.putString("text", dressDesc)
                        dialog.arguments = bundle
                        dialog.show(ActivityCollector.getCurrentActivity().supportFragmentManager, "desc", ActivityCollector.getCurrentActivity())
                    }
                }

            }
            //折扣标签
            val discountDesc = item.discountDesc
            val discount = item.discount
            // The two discount views are shown only as a pair, when both strings are non-blank.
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
            // Only the exact values "diamond" and "crystal" get an icon; any other value, null
            // included, hides currencyIv.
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
     * Runs each time a row is attached, setting the avatar border from the dress animation and
     * image URLs and the user's nickname.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val get = data[holder.layoutPosition]
        get?.let {
            holder.getView<AvatarView>(R.id.avatar)?.updateBorder(it.headerDressAnimationUrl, it.headerDressImageUrl, UserAccountProvider.instance().nickName)
        }
    }

    /**
     * onSelect fires on a new selection, and onUnSelect fires when the selection is cleared.
     */
    interface OnSelectListener {

        fun onSelect(entity: DressEntity, used: Boolean)

        fun onUnSelect()

    }

}
