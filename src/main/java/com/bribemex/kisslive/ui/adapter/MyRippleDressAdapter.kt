/*
 * Binds each dress item to a row showing the user's avatar, expiry text, discount, label, currency
 * background and ripple animation, and tracks two separate positions: the row the user has
 * selected and the row marked as in use. Callers change the selection through notifySingle, which
 * toggles it and reports to the listener, and move the in-use marker through notifyUsed. Both
 * methods update their field before calling notifyItemChanged, so convert sees the new state when
 * it rebinds, and only the rows whose state changed are redrawn. The ripple SVGA animation is set
 * when a row's view is attached to the window, not in convert.
 */
package com.bribemex.kisslive.ui.adapter

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.widget.dialog.DressDescDialog
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with
import com.opensource.svgaplayer.SVGAImageView

class MyRippleDressAdapter(data: List<DressEntity>) : BaseQuickAdapter<DressEntity, BaseViewHolder>(R.layout.item_my_ripple_dress, data) {

    /**
     * Index of the selected row, or -1 for none; it is changed only through notifySingle, which
     * also informs the listener.
     */
    private var selectedPosition = -1
    /**
     * Index of the row marked in use, or -1 for none; assigning it directly skips the row redraws
     * that notifyUsed performs.
     */
    var usedPosition = -1

    /**
     * Optional; when it is null, selection changes still redraw rows but no one is told.
     */
    var listener: OnSelectListener? = null

    /**
     * Tapping the selected row again clears the selection: with 2 selected, notifySingle(2) sets
     * -1, calls onUnSelect and redraws row 2 only, while notifySingle(5) selects 5, calls
     * onSelect(data[5], 5 == usedPosition) and redraws rows 2 and 5.
     */
    fun notifySingle(position: Int) {
        val preSelected = selectedPosition
        if (preSelected == position) {
            selectedPosition = -1
            listener?.onUnSelect()
        } else {
            selectedPosition = position
            listener?.onSelect(data[selectedPosition], selectedPosition == usedPosition)
        }
        // Redraw the previous row so its selected look is cleared; skipped when nothing was
        // selected before.
        if (preSelected != -1) {
            notifyItemChanged(preSelected)
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition)
        }
    }

    /**
     * Moving the marker from 1 to 4 redraws rows 1 and 4, passing the current position again only
     * rebinds that row, and -1 clears the marker.
     */
    fun notifyUsed(used: Int) {
        val lastPosition = usedPosition
        if (lastPosition != used) {
            usedPosition = used
            if (lastPosition != -1) {
                notifyItemChanged(lastPosition)
            }
            if (usedPosition != -1) {
                notifyItemChanged(usedPosition)
            }
        } else if (lastPosition != -1) {
            notifyItemChanged(lastPosition)
        }
    }

    /**
     * Runs on every bind, and each view's visibility is set in both branches because recycled
     * holders would otherwise keep the state of an earlier item.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: DressEntity?) {
        item?.apply {
            helper?.getView<ImageView>(R.id.myAvatarIv).load(UserAccountProvider.instance().headImg)
            // Only the string "1" counts as expired and shows the expired label instead of both
            // time texts; any other value, null included, shows the expire text.
            if (isDressExpire == "1") {
                helper?.getTextView(R.id.expiredTv)?.visibility = View.VISIBLE
                helper?.getTextView(R.id.timeTv)?.gone()
                helper?.getTextView(R.id.timeTv2)?.gone()
            } else {
                helper?.getTextView(R.id.expiredTv)?.visibility = View.GONE
                helper?.getTextView(R.id.timeTv)?.visible()
                helper?.getTextView(R.id.timeTv2)?.visible()
                helper?.getTextView(R.id.timeTv)?.text = expire
            }

            // The in-use mark is shown when the holder's layout position equals usedPosition.
            helper?.getImageView(R.id.usedIv)?.visibility = if (helper?.layoutPosition == usedPosition) View.VISIBLE else View.GONE

            // From API 23, View has a foreground, so the selected frame is drawn over the avatar;
            // older versions use a selector background toggled through isSelected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                helper?.getView<ConstraintLayout?>(R.id.avatarLayout)?.apply {
                    if (this@MyRippleDressAdapter.selectedPosition == helper.layoutPosition) {
                        foreground = mContext.resources.getDrawable(R.drawable.shape_dress_selected)
                        background = null
                    } else {
                        foreground = null
                        background = mContext.resources.getDrawable(R.drawable.shape_dress_normal)
                    }
                }
            } else {
                helper?.getView<ConstraintLayout?>(R.id.avatarLayout)?.apply {
                    background = mContext.resources.getDrawable(R.drawable.selector_dress_up_bg)
                    isSelected = this@MyRippleDressAdapter.selectedPosition == helper.layoutPosition
                }
            }

            val desc  = dressDesc
            // The info icon shows only for a non-blank description; tapping it opens
            // DressDescDialog with the animation URL, image URL and text as arguments, on the
            // activity that ActivityCollector reports as current.
            helper?.getImageView(R.id.descIv)?.apply {
                if (desc.isNullOrBlank()) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        val dialog = DressDescDialog()
                        val bundle = Bundle()
                        bundle.putString("animUrl", headerDressAnimationUrl)
                        bundle.putString("headImg", headerDressImageUrl)
                        bundle.putString("text", desc)
                        dialog.arguments = bundle
                        dialog.show(ActivityCollector.getCurrentActivity().supportFragmentManager, "desc", ActivityCollector.getCurrentActivity())
                    }
                }
            }

            val discountDesc = discountDesc
            val discount = discount
            // Both discount texts appear only when both strings are non-blank; if either is
            // missing, both are hidden.
            if (discountDesc.isNullOrBlank() || discount.isNullOrBlank()) {
                helper?.getTextView(R.id.discountTv)?.gone()
                helper?.getTextView(R.id.discountTv2)?.gone()
            } else {
                helper?.getTextView(R.id.discountTv)?.visible()
                helper?.getTextView(R.id.discountTv)?.text = discountDesc
                helper?.getTextView(R.id.discountTv2)?.visible()
                helper?.getTextView(R.id.discountTv2)?.text = discount
            }

            helper?.getImageView(R.id.labelIv)?.apply {
                if (labelUrl.isNullOrBlank()) {
                    this.gone()
                } else {
                    this.visible()
                    this.with(labelUrl)
                }
            }

            // "diamond" and "crystal" each get their own background image; any other currency type
            // hides the background view.
            if (currencyType == "diamond") {
                helper?.getImageView(R.id.bgIv)?.apply {
                    this.visible()
                    setImageResource(R.mipmap.bg_item_diamond)
                }
            } else if (currencyType == "crystal") {
                helper?.getImageView(R.id.bgIv)?.apply {
                    this.visible()
                    setImageResource(R.mipmap.bg_item_crystal)
                }
            } else {
                helper?.getImageView(R.id.bgIv)?.gone()
            }
        }
    }

    /**
     * The ripple animation is set when the view is attached, using the item at the holder's layout
     * position and passing its ripple URL through StringUtil.getImageUrl to SVGADispatcher.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        data[holder.layoutPosition]?.let {
            holder.getView<SVGAImageView>(R.id.rippleView)?.apply {
                SVGADispatcher.getInstance().setSVGA(this, StringUtil.getImageUrl(it.rippleDressAnimationUrl, ""))
            }
        }
    }

    /**
     * Receives notifySingle results; selectUsed is true when the newly selected row is also the
     * in-use row.
     */
    interface OnSelectListener {
        fun onSelect(entity: DressEntity, selectUsed: Boolean)
        fun onUnSelect()
    }
}
