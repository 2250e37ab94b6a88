/*
 * Shows each nationality filter entry's name as a list row and hides the divider below the last
 * row.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RespNearbyUserFilter

class NationalityListViewAdapter(data: List<RespNearbyUserFilter.NearbyUserFilterEntity>)
    : BaseQuickAdapter<RespNearbyUserFilter.NearbyUserFilterEntity, BaseViewHolder>(R.layout.item_nationality_list, data) {

    override fun convert(helper: BaseViewHolder?, item: RespNearbyUserFilter.NearbyUserFilterEntity?) {
        helper?.getTextView(R.id.label)?.text = item?.name
        // With 5 items, only row 4 hides its divider; other rows set it visible again because a
        // recycled view may still hold GONE.
        if (helper != null && helper.layoutPosition == data.size - 1) {
            helper.getView<View>(R.id.divider)?.visibility = View.GONE
        } else {
            helper?.getView<View>(R.id.divider)?.visibility = View.VISIBLE
        }
    }
}
