/*
 * Shows one banner page per RespSVipDetailsListContent, and each page is a vertical list of its
 * descriptionList items. Before binding, the page's switch fields are copied into each item.
 * Toggles from the inner adapter are reported to the constructor callback with the page's id and
 * the checked state, and one shared decoration spaces the rows.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RespSVipDetailsListContent
import com.bribemex.kisslive.util.getDpInt
import com.youth.banner.adapter.BannerAdapter

class SVIPDetailsBottomAdapter(
    listData: MutableList<RespSVipDetailsListContent>,
    callback: (id: Int, state: Boolean) -> Unit
) :
    BannerAdapter<RespSVipDetailsListContent, SVIPDetailsBottomHolder>(listData) {

    /**
     * Receives (id, state) for every toggle on any page.
     */
    private var stateCallback: ((id: Int, state: Boolean) -> Unit)? = callback

    /**
     * Exposes the same list that was given to the banner.
     */
    val data: List<RespSVipDetailsListContent>? = listData

    /**
     * One instance is shared by all pages; it adds a 5.getDpInt() top gap to every row except the
     * first.
     */
    private val rowGapDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            var topGap = 5.getDpInt()
            if (parent.getChildAdapterPosition(view) == 0) {
                topGap = 0
            }
            outRect.set(0, topGap, 0, 0)
        }
    }

    override fun onBindView(
        holder: SVIPDetailsBottomHolder?,
        data: RespSVipDetailsListContent?,
        position: Int,
        size: Int
    ) {
        holder ?: return
        data ?: return
        holder.sVipDetailsRcv.layoutManager =
            LinearLayoutManager(
                holder.sVipDetailsRcv.context,
                LinearLayoutManager.VERTICAL,
                false
            )
        // isEnable is true only when switchStatus is exactly 1, so any other value, including 0,
        // disables every item on the page.
        data.descriptionList?.forEach {
            it.switchStatus = data.switchStatus
            it.switchShowStatus = data.switchShowStatus
            it.switchTitle = data.switchTitle
            it.isEnable = data.switchStatus == 1
        }
        // The lambda captures this page's data, so a toggle reports this page's data.id, not the
        // id of a page bound later.
        holder.sVipDetailsRcv.adapter =
            SVIPDetailsBottomRcvAdapter(data.descriptionList) { isChecked ->
                stateCallback?.invoke(data.id, isChecked)
            }
        // Removing the decoration before adding it keeps a rebound holder from stacking a second
        // copy and doubling the gaps.
        holder.sVipDetailsRcv.removeItemDecoration(rowGapDecoration)
        holder.sVipDetailsRcv.addItemDecoration(rowGapDecoration)
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): SVIPDetailsBottomHolder {
        val view =
            LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_s_vip_details_bottom_banner, parent, false)
        return SVIPDetailsBottomHolder(view)
    }
}
