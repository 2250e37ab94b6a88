/*
 * Shows the user's owned prop decorations as a list of DressEntity rows, with at most one row
 * tapped at a time. notifySingle toggles that selection, reports it to the listener and redraws
 * only the old and new rows. convert draws each row from its entity and selectedPosition:
 * thumbnail, expiry state, selection frame, a description button that opens DressDescDialog,
 * discount, corner label and a background chosen by currency.
 */
package com.bribemex.kisslive.ui.adapter

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.ui.widget.dialog.DressDescDialog
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with

class MyPropDressAdapter(data: List<DressEntity>) :
    BaseQuickAdapter<DressEntity, BaseViewHolder>(R.layout.item_my_prop_dress, data) {


    /**
     * Called only from notifySingle, after selectedPosition has changed.
     */
    interface OnSelectListener {

        /**
         * 选中道具装扮
         */
        fun onSelect(entity: DressEntity)

        /**
         * 取消选中道具装扮
         */
        fun onUnSelect()
    }

    var listener: OnSelectListener? = null

    /**
     * -1 初始值，表示无
     * >=0 点中对应的某一项
     */
    private var selectedPosition = -1

    /**
     * notify one item
     */
    fun notifySingle(position: Int) {
        // For example, with row 1 selected, notifySingle(1) clears the selection and calls
        // onUnSelect, while notifySingle(4) selects row 4, calls onSelect(data[4]) and redraws
        // rows 1 and 4.
        val oldSelectedPos = selectedPosition
        if (this.selectedPosition == position) {
            this.selectedPosition = -1
            listener?.onUnSelect()
        } else {
            this.selectedPosition = position
            listener?.let {
                // position must be a valid index into data, though it is read only when a listener
                // is set.
                val entity = data[this.selectedPosition]
                listener?.onSelect(entity)
            }
        }
        if (oldSelectedPos != -1) {
            notifyItemChanged(oldSelectedPos)
        }
        if (this.selectedPosition != -1) {
            notifyItemChanged(this.selectedPosition)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder?, entity: DressEntity?) {
        entity?.apply {
            holder?.getImageView(R.id.thumbnailIv)?.let {
                load(it, imageUrl)
            }

            // Only the exact string "1" counts as expired. The shown and hidden states are reset
            // on every bind because rows are recycled.
            val isExpire = isDressExpire == "1"
            if (isExpire) {
                holder?.getTextView(R.id.expiredTv)?.visibility = View.VISIBLE
                holder?.getTextView(com.bribemex.kisslive.R.id.expireTv)?.gone()
                holder?.getTextView(R.id.timeTv2)?.gone()
            } else {
                holder?.getTextView(R.id.expiredTv)?.visibility = View.GONE
                holder?.getTextView(com.bribemex.kisslive.R.id.expireTv)?.visible()
                holder?.getTextView(R.id.timeTv2)?.visible()
                holder?.getTextView(com.bribemex.kisslive.R.id.expireTv)?.text = expire
            }


            // From API 23, a selected row gets the highlight foreground and no background, and any
            // other row gets the normal background and no foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder?.let {
                    holder.getView<ConstraintLayout>(R.id.contentLayout)?.apply {
                        if (holder.layoutPosition == selectedPosition) {
                            foreground = mContext.resources.getDrawable(R.drawable.shape_dress_selected)
                            background = null
                        } else {
                            foreground = null
                            background = mContext.resources.getDrawable(R.drawable.shape_dress_normal)
                        }
                    }
                }
            } else {
                holder?.let {
                    holder.getView<ConstraintLayout>(R.id.contentLayout)?.apply {
                        // On older versions a single selector drawable is used, and its state
                        // follows the isSelected flag set on the next line.
                        background = mContext.resources.getDrawable(R.drawable.selector_dress_up_bg)
                        isSelected = holder.layoutPosition == selectedPosition
                    }
                }
            }

            val tips = dressDesc
            holder?.getImageView(R.id.descIv)?.apply {
                // The description icon is shown only when dressDesc is non-blank.
                if (tips.isNullOrBlank()) {
                    this.visibility = View.GONE
                } else {
                    this.visibility = View.VISIBLE
                    // The click listener is set again on every bind so that it captures this row's
                    // imageUrl and description. The dialog receives them under the keys "img" and
                    // "text".
                    this.setOnClickListener {
                        // The dialog is shown from the activity that ActivityCollector reports as
                        // current, not from the view's own context.
                        DressDescDialog().apply {
                            val bundle = Bundle()
                            bundle.putString("img", imageUrl)
                            bundle.putString("text", tips)
                            arguments = bundle
                        }.show(
                            ActivityCollector.getCurrentActivity().supportFragmentManager,
                            "desc",
                            ActivityCollector.getCurrentActivity()
                        )
                    }
                }
            }

            var tips2 = discountDesc
            val disCount = discount
            // Both discount views are shown only when discountDesc and discount are both
            // non-blank.
            if (tips2.isNullOrBlank() || disCount.isNullOrBlank()) {
                holder?.getTextView(R.id.discountTv)?.gone()
                holder?.getTextView(R.id.discountTv2)?.gone()
            } else {
                holder?.getTextView(R.id.discountTv)?.apply {
                    visible()
                    text = tips2
                }
                holder?.getTextView(R.id.discountTv2)?.apply {
                    visible()
                    text = disCount
                }
            }

            // 角标
            holder?.getImageView(R.id.labelIv)?.apply {
                // entity!! holds here because this block runs only when the entity is not null.
                if (entity!!.labelUrl.isNullOrBlank()) {
                    gone()
                } else {
                    visible()
                    with(this, entity!!.labelUrl)
                }
            }

            // 货币
            when (currencyType) {
                "diamond" -> {
                    // Only the exact strings "diamond" and "crystal" show a background image. Any
                    // other value, null included, hides bgIv, so a recycled row does not keep an
                    // old background.
                    holder?.getImageView(R.id.bgIv)?.apply {
                        visible()
                        setImageResource(R.mipmap.bg_item_diamond)
                    }
                }

                "crystal" -> {
                    holder?.getImageView(R.id.bgIv)?.apply {
                        visible()
                        setImageResource(R.mipmap.bg_item_crystal)
                    }
                }

                else -> {
                    holder?.getImageView(R.id.bgIv)?.apply {
                        gone()
                    }
                }
            }

        }
    }
}
