/*
 * Creates a new VCRBGCell for every row, whatever the view type, on top of
 * SimpleBaseRecyclerViewAdapterEx over the given list.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.ViewGroup
import cn.dranovel.other.views.IDataBind
import cn.dranovel.other.views.SimpleBaseRecyclerViewAdapterEx
import com.bribemex.kisslive.ui.view.VCRBGCell

class RoomBGAdapterV3(dataSource: List<Any>) : SimpleBaseRecyclerViewAdapterEx<Any>(dataSource) {
    override fun onCreateCellView(parent: ViewGroup, viewType: Int): IDataBind<*> {
        return VCRBGCell(parent.context)
    }
}
