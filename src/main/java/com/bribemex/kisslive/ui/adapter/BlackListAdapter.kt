/*
 * Lists blocked users in swipeable SlideLayout rows that reveal a delete action, which reports the
 * userId and position through callback.onRemove. openPosition records the last row a user swiped
 * open. closeAll clears it and rebinds that row, and convert closes any row not at openPosition.
 * The VIP level is applied when a row attaches, guarded against positions past the end of data.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.d.lib.slidelayout.SlideLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.ui.view.SexAgeView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.setNick

class BlackListAdapter(list: List<UserEntity>?) :
    BaseQuickAdapter<UserEntity, BaseViewHolder>(R.layout.item_black_list, list) {

    var callback: Callback? = null

    override fun convert(helper: BaseViewHolder?, item: UserEntity?) {
        // At most one row stays swiped open. Any row bound at a position other than openPosition
        // gets setOpen(false, true).
        helper?.getView<SlideLayout>(R.id.slide)?.let { slideLayout ->
            if (helper.layoutPosition != openPosition) {
                slideLayout.setOpen(false, true)
            }
            // Opening a row only records its position, and a SlideLayout request to close all goes
            // to the adapter's closeAll.
            slideLayout.setOnStateChangeListener(object : SlideLayout.OnStateChangeListener {
                override fun onChange(layout: SlideLayout?, isOpen: Boolean) {
                    if (isOpen) {
                        openPosition = helper.layoutPosition
                    }
                }

                override fun closeAll(layout: SlideLayout?): Boolean {
                    closeAll()
                    return false
                }

            })
        }
        helper?.getImageView(R.id.iv_head_img).load(item?.headImg)
        helper?.getTextView(R.id.tv_name).setNick(item?.nickName)

        helper?.getView<SexAgeView>(R.id.sav)?.setSexAndAge(item?.sex, item?.age)
        helper?.getTextView(R.id.delTv)?.setOnClickListener {
            // Users with no userId are skipped, so no removal is reported for them.
            if (item != null && item.userId != null) {
                // The position is the holder's layoutPosition at tap time, not at bind time.
                callback?.onRemove(item.userId!!, helper.layoutPosition)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // This guard keeps an empty list or a stale position from indexing past the end of data.
        if (data.isNotEmpty() && holder.layoutPosition < data.size) {
            val user = data[holder.layoutPosition]
            holder.getView<VipView>(R.id.vip_view)?.setVipLevel(user?.costLevel)
        }
    }

    /**
     * -1 means no row is open. For example, with row 3 open, closeAll sets -1 and rebinds row 3,
     * whose convert then sees 3 != -1 and closes it.
     */
    private var openPosition = -1

    /**
     * openPosition is reset before notifying. The redrawn row then sees -1 in convert and takes
     * the setOpen(false, true) branch.
     */
    fun closeAll() {
        val position = openPosition
        openPosition = -1
        if (position != -1) {
            notifyItemChanged(position)
        }
    }

    interface Callback {
        fun onRemove(userId: String, position: Int)
    }
}
