/*
 * Single-choice time filter list in which the row at defaultIndex is shown in bold with the
 * selected background; notifySingle moves that highlight and redraws only the old and new rows.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Typeface
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RespNearbyUserFilter

class NearbyUserFilterTimeAdapter(data: List<RespNearbyUserFilter.NearbyUserFilterEntity>,
                                  private var defaultIndex: Int)
    : BaseQuickAdapter<RespNearbyUserFilter.NearbyUserFilterEntity, BaseViewHolder>(R.layout.item_nearby_users_filter_time, data) {

    /**
     * Passing the current index again keeps it selected and rebinds it, and -1 clears the
     * highlight; moving from 1 to 3 redraws rows 1 and 3.
     */
    fun notifySingle(position: Int) {
        val preSelected = defaultIndex
        defaultIndex = position
        if (preSelected != -1) {
            notifyItemChanged(preSelected)
        }
        if (defaultIndex != -1) {
            notifyItemChanged(defaultIndex)
        }
    }

    override fun convert(helper: BaseViewHolder?, item: RespNearbyUserFilter.NearbyUserFilterEntity?) {
        helper?.getTextView(R.id.tv)?.apply {
            text = item?.name
            // Both branches reset the typeface and background, because recycled rows would
            // otherwise stay bold after losing the selection.
            if (helper.layoutPosition == defaultIndex) {
                setTypeface(null, Typeface.BOLD)
                setBackgroundResource(R.mipmap.bg_filter_time_selected)
            } else {
                setTypeface(null, Typeface.NORMAL)
                setBackgroundResource(R.mipmap.bg_filter_time_normal)
            }
        }
    }
}
