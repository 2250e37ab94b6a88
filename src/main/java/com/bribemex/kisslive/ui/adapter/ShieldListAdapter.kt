/*
 * Lists shielded users in rows that slide open to show a delete action, and records the open row
 * in openPosition. Opening a row stores its position. closeAll clears that position and rebinds
 * the old row, whose convert then closes its slide. A delete tap goes to callback with the user id
 * and the row position.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.d.lib.slidelayout.SlideLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.ShieldEntity
import com.bribemex.kisslive.ui.view.SexAgeView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.setNick

class ShieldListAdapter(list: List<ShieldEntity>?) :
  BaseQuickAdapter<ShieldEntity, BaseViewHolder>(R.layout.item_black_list, list) {

  /**
   * -1 means that no row is recorded as open.
   */
  private var openPosition = -1;
  fun closeAll() {
    val oldPosition = openPosition
    openPosition = -1
    if (oldPosition != -1) {
      notifyItemChanged(oldPosition)
    }
  }

  interface Callback {
    fun onRemove(toUserId: String, position: Int)
  }

  var callback: Callback? = null

  override fun convert(helper: BaseViewHolder?, entity: ShieldEntity?) {
    helper?.getView<SlideLayout>(R.id.slide)
      ?.apply {
        // A recycled holder can still have an open slide from another row, so every row other than
        // the recorded one is forced closed when it is bound.
        if (helper.layoutPosition != openPosition) setOpen(false, true)
        setOnStateChangeListener(object : SlideLayout.OnStateChangeListener {
          override fun closeAll(itemView: SlideLayout?): Boolean {
            this@ShieldListAdapter.closeAll()
            return false
          }

          override fun onChange(itemView: SlideLayout?, isOpen: Boolean) {
            if (isOpen) {
              openPosition = helper.layoutPosition
            }
          }
        })
      }
    helper?.getView<ImageView>(R.id.headIv).load(entity?.headImage)
    helper?.getView<TextView>(R.id.nickTv).setNick(entity?.nickName)
    helper?.getView<SexAgeView>(R.id.sexAgeView)
      ?.setSexAndAge(entity?.sex, entity?.age)

    helper?.getView<View>(R.id.delTv)?.setOnClickListener {
      val userId = entity?.toUserId
      // A row with no toUserId ignores the tap. layoutPosition is read when the tap happens, not
      // when the row is bound.
      if (userId != null) {
        callback?.onRemove(userId, helper.layoutPosition)
      }
    }
  }

  override fun onViewAttachedToWindow(holder: BaseViewHolder) {
    super.onViewAttachedToWindow(holder)
    // Looks up the entity by layoutPosition, and skips the lookup when the list is empty or the
    // position is past its end.
    if (data.isNotEmpty() && holder.layoutPosition < data.size) {
      val entity: ShieldEntity? = data[holder.layoutPosition]
      holder.getView<VipView>(R.id.vipView)?.setVipLevel(entity?.costLevel)
    }
  }
}
