/*
 * Backs a RecyclerView list of red-packet winner roster entries by creating one winner cell per
 * row and leaving data binding to the generic base adapter, which holds the given list.
 */
package com.bribemex.kisslive.room.redpacketv2.adapter

import android.view.ViewGroup
import cn.dranovel.other.views.IDataBind
import cn.dranovel.other.views.SimpleBaseRecyclerViewAdapterEx
import com.bribemex.kisslive.net.bean.resp.RespRedEnvelopesReceiveRoster.ReceiveRosterEntity
import com.bribemex.kisslive.room.redpacketv2.view.VCRRedPacketWinnerListCell

class VCRRedPacketWinnerListAdapter(
    dataSource: List<ReceiveRosterEntity>
) :
    SimpleBaseRecyclerViewAdapterEx<ReceiveRosterEntity>(dataSource) {

    override fun onCreateCellView(parent: ViewGroup, viewType: Int): IDataBind<*> {
        // Each row gets a fresh cell built from the parent's context; viewType is ignored, so
        // every row uses the same cell type.
        return VCRRedPacketWinnerListCell(parent.context)
    }

}
