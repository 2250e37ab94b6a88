/*
 * Forwards tab selection changes from a MagicIndicator title view to a TabView by calling
 * onSelected or onDeselected. The enter and leave progress callbacks are ignored, and a null view
 * turns every callback into a no-op.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.ui.view.TabView

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class TabTitleChangeListener(private val customView: TabView?): CommonPagerTitleView.OnPagerTitleChangeListener {
    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {

    }

    override fun onSelected(index: Int, totalCount: Int) {
        customView?.onSelected()
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {

    }

    override fun onDeselected(index: Int, totalCount: Int) {
        customView?.onDeselected()
    }
}
