/*
 * Adapts a list of pool gift entries to a recycler view in which every cell is a new
 * VCRPoolGiftCell built from the parent's context, whatever view type is requested.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.ViewGroup
import cn.dranovel.other.views.IDataBind
import cn.dranovel.other.views.SimpleBaseRecyclerViewAdapterEx
import com.bribemex.kisslive.net.bean.resp.RespPoolGiftEntity
import com.bribemex.kisslive.ui.view.VCRPoolGiftCell

class VCRPoolGiftAdapter(dataSource: List<RespPoolGiftEntity>) :
    SimpleBaseRecyclerViewAdapterEx<RespPoolGiftEntity>(dataSource) {
    override fun onCreateCellView(parent: ViewGroup, viewType: Int): IDataBind<*> {
        return VCRPoolGiftCell(parent.context)
    }
}
