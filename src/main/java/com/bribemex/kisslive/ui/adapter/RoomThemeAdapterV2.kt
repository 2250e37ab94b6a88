/*
 * Turns a list of RoomThemeEntityV2 items into VCRThemeCell views, one new cell for each view the
 * adapter creates.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.ViewGroup
import cn.dranovel.other.views.IDataBind
import cn.dranovel.other.views.SimpleBaseRecyclerViewAdapterEx
import com.bribemex.kisslive.net.bean.entity.RoomThemeEntityV2
import com.bribemex.kisslive.ui.view.VCRThemeCell

class RoomThemeAdapterV2(private val isMineList: Boolean, dataSource: List<RoomThemeEntityV2>) : SimpleBaseRecyclerViewAdapterEx<RoomThemeEntityV2>(dataSource) {
    override fun onCreateCellView(parent: ViewGroup, viewType: Int): IDataBind<*> {
        // The flag is copied onto each cell at creation, so every cell from one adapter carries
        // the same isMineList value.
        return VCRThemeCell(parent.context).also { it.isMineList = isMineList }
    }
}
