/*
 * Binds owned dress items into list rows and tracks two independent row indexes: the highlighted
 * row and the row of the dress in use. notifySingle and notifyUsed change those indexes and then
 * request notifyItemChanged for each affected row. convert reads both indexes while binding, so
 * the highlight frame and used mark only move after one of these methods runs. OnSelectListener
 * tells the caller about each selection change. onViewAttachedToWindow fills the OfficialView
 * again whenever a row comes on screen.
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
import com.bribemex.kisslive.ui.view.OfficialView
import com.bribemex.kisslive.ui.widget.dialog.DressDescDialog
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with

class MyOfficialDressAdaper(data: List<DressEntity>) :
    BaseQuickAdapter<DressEntity, BaseViewHolder>(R.layout.item_my_official_dress, data) {
    /**
     * Index of the highlighted row, or -1 when none; it is private, so only notifySingle changes
     * it.
     */
    private var selectedPosition: Int = -1
    /**
     * Index of the dress in use, or -1 when none; assigning it directly redraws nothing, while
     * notifyUsed also refreshes the affected rows.
     */
    var usedPosition: Int = -1
    var listener: OnSelectListener? = null

    /**
     * used is true when the row just selected is also the usedPosition row.
     */
    interface OnSelectListener {
        fun onSelect(entity: DressEntity, used: Boolean)

        fun onUnSelect()
    }

    /**
     * Tapping the highlighted row again clears the highlight; tapping any other row moves it
     * there. Example: with row 2 selected, notifySingle(5) selects 5 and redraws 2 and 5, and a
     * second notifySingle(5) sets -1, calls onUnSelect and redraws only 5. position must be a
     * valid index into data.
     */
    fun notifySingle(position: Int) {
        val oldPos = selectedPosition
        if (oldPos == position) {
            selectedPosition = -1
            listener?.onUnSelect()
        } else {
            selectedPosition = position
            listener?.onSelect(data[position], selectedPosition == usedPosition)
        }
        // When the same row is tapped twice, this is the only redraw, because selectedPosition is
        // already -1 below.
        if (oldPos != -1) {
            notifyItemChanged(oldPos)
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition)
        }
    }

    /**
     * Moves the used mark to position, and passing -1 removes it. Example: used 1, notifyUsed(4)
     * redraws rows 1 and 4.
     */
    fun notifyUsed(position: Int) {
        val oldPos = usedPosition
        if (oldPos != position) {
            usedPosition = position
            if (oldPos != -1) {
                //关闭旧的Used
                notifyItemChanged(oldPos)
            }
            if (usedPosition != -1) {
                //添加新的Used
                notifyItemChanged(usedPosition)
            }
        } else {
            // The index is unchanged, but the row is still redrawn so convert binds it again.
            if (oldPos != -1) {
                notifyItemChanged(oldPos)
            }
        }
    }

    /**
     * Runs each time a row is attached, not only when it is bound, so the OfficialView gets its
     * image URL and officialDesc again after scrolling back; the row is looked up by
     * layoutPosition.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val entity: DressEntity? = data[holder.layoutPosition]
        if (entity != null) {
            val officialView: OfficialView? = holder.getView(R.id.officialView)
            officialView?.set(StringUtil.getImageUrl(entity.imageUrl, ""), entity.officialDesc)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder?, entity: DressEntity?) {
        if (entity != null) {
            // The image comes from the current account's headImg, not from the entity, so every
            // row shows the same picture.
            load(holder?.getView(R.id.imageView), UserAccountProvider.instance().headImg)
            // Only the exact string "1" counts as expired; null or any other value shows the
            // expire text.
            val expire = entity.isDressExpire == "1"
            if (expire) {
                holder?.getView<View>(R.id.expiredTv)?.visibility = View.VISIBLE
                holder?.getView<TextView>(R.id.timeTv)?.gone()
                holder?.getView<TextView>(R.id.timeTv2)?.gone()
            } else {
                holder?.getView<View>(R.id.expiredTv)?.visibility = View.GONE
                holder?.getView<TextView>(R.id.timeTv)?.visible()
                holder?.getView<TextView>(R.id.timeTv2)?.visible()
                holder?.getView<TextView>(R.id.timeTv)?.text = entity.expire
            }
            // Each branch sets the view in both directions because recycled rows keep state from
            // the item they showed before.
            holder?.getView<ImageView>(R.id.usedIv)?.visibility =
                if (holder?.layoutPosition == usedPosition)
                    View.VISIBLE
                else View.GONE
            // View.setForeground is available on all views only from API 23. Older devices get a
            // selector background, and isSelected picks its state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder?.getView<ConstraintLayout>(R.id.itemLayout)?.let {
                    if (holder.layoutPosition == selectedPosition) {
                        it.foreground = mContext.resources.getDrawable(R.drawable.shape_dress_selected)
                        it.background = null
                    } else {
                        it.foreground = null
                        it.background = mContext.resources.getDrawable(R.drawable.shape_dress_normal)
                    }
                }
            } else {
                holder?.getView<ConstraintLayout>(R.id.itemLayout)?.let {
                    it.background = mContext.resources.getDrawable(R.drawable.selector_dress_up_bg)
                    it.isSelected = holder.layoutPosition == selectedPosition
                }
            }

            val desc = entity.dressDesc
            holder?.getView<ImageView>(R.id.descIv)?.let {
                if (desc.isNullOrBlank()) {
                    it.visibility = View.GONE
                } else {
                    it.visibility = View.VISIBLE
                    // The click handler captures this bind's entity and desc; binding the row
                    // again replaces the handler.
                    it.setOnClickListener { v ->
                        val dialog = DressDescDialog()
                        val bundle = Bundle()
                        bundle.putString("animUrl", entity.headerDressAnimationUrl)
                        bundle.putString("headImg", entity.headerDressImageUrl)
                        bundle.putString("text", desc)
                        dialog.arguments = bundle
                        // The dialog is shown on the current activity from ActivityCollector, and
                        // its arguments carry the animation URL, image URL and text.
                        dialog.show(ActivityCollector.getCurrentActivity().supportFragmentManager, "desc", ActivityCollector.getCurrentActivity())
                    }
                }
            }

            val discountDesc = entity.discountDesc
            val discount = entity.discount
            // The two discount texts are shown together; if either one is null or blank, both are
            // hidden.
            if (discountDesc.isNullOrBlank() || discount.isNullOrBlank()) {
                holder?.getView<TextView>(R.id.discountTv)?.gone()
                holder?.getView<TextView>(R.id.discountTv2)?.gone()
            } else {
                holder?.getView<TextView>(R.id.discountTv)?.let {
                    it.visible()
                    it.text = entity.discountDesc
                }
                holder?.getView<TextView>(R.id.discountTv2)?.let {
                    it.visible()
                    it.text = entity.discount
                }
            }

            val labelIv = holder?.getView<ImageView>(R.id.labelIv)
            labelIv?.run {
                if (entity.labelUrl.isNullOrBlank()) {
                    gone()
                } else {
                    visible()
                    // The label URL goes to the imported with helper for this ImageView.
                    with(this, entity.labelUrl)
                }
            }

            // The strings "diamond" and "crystal" each pick an icon; any other value, null
            // included, hides the currency icon.
            val currencyType = entity.currencyType
            if (currencyType == "diamond") {
                holder?.getView<ImageView>(R.id.currencyIv)?.let {
                    it.visible()
                    it.setImageResource(R.mipmap.bg_item_diamond)
                }
            } else if (currencyType == "crystal") {
                holder?.getView<ImageView>(R.id.currencyIv)?.let {
                    it.visible()
                    it.setImageResource(R.mipmap.bg_item_crystal)
                }
            } else {
                holder?.getView<ImageView>(R.id.currencyIv)?.let {
                    it.gone()
                }
            }
        }
    }
}
