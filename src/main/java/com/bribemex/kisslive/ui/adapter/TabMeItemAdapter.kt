/*
 * Binds each TabMeItemConfig to a MenuLineView, using false for a missing showRed and an empty
 * string for a missing type.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.TabMeItemConfig
import com.bribemex.kisslive.ui.view.MenuLineView
import com.bribemex.kisslive.util.behavior

class TabMeItemAdapter(data: List<TabMeItemConfig>) :
  BaseQuickAdapter<TabMeItemConfig, BaseViewHolder>(R.layout.item_tab_me, data) {


  override fun convert(helper: BaseViewHolder?, config: TabMeItemConfig?) {
    helper?.getView<MenuLineView>(R.id.itemView)?.setData(
      config?.showRed ?: false,
      config?.redNum,
      config?.type ?: "",
      config?.imgUrl,
      config?.title,
      config?.iconUrl,
      config?.backUrl,
      config?.skip,
    ) {
      // The click handler reports a behavior event under a fixed page label. Invite items send a
      // fixed label, and all other items send their title, or an empty string when the title is
      // null.
      behavior("我的页面", true, *arrayOf(if ("activity_invite" == (config?.type ?: "")) "邀请好友" else config?.title ?: ""))
    }
  }
}
