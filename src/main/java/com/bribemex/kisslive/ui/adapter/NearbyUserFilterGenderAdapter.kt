/*
 * Single-choice gender filter list in which the row at defaultIndex gets blue text and the
 * selected background, while every other row gets dark text and the normal background;
 * notifySingle moves the highlight.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RespNearbyUserFilter

class NearbyUserFilterGenderAdapter(data: List<RespNearbyUserFilter.NearbyUserFilterEntity>,
                                    private var defaultIndex: Int)
    : BaseQuickAdapter<RespNearbyUserFilter.NearbyUserFilterEntity, BaseViewHolder>(R.layout.item_nearby_users_filter_gender, data) {

    /**
     * Unlike a toggle, passing the already selected position keeps it selected and only rebinds
     * it; -1 clears the highlight, and moving from 0 to 2 redraws rows 0 and 2.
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
            // Both the color and the background are set on every bind, so recycled rows never keep
            // an old highlight.
            setTextColor(Color.parseColor(if (helper.layoutPosition == defaultIndex) "#2896EE" else "#222426"))
            setBackgroundResource(if (helper.layoutPosition == defaultIndex) R.mipmap.bg_filter_gender_selected else R.mipmap.bg_filter_gender_normal)
        }
    }
}
