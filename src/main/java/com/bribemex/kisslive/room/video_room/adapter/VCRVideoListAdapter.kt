/*
 * Adapter that builds a VCRVideoListCell for each row, passing it the delete-button flag and the
 * play-list mode fixed when the adapter was created.
 */
package com.bribemex.kisslive.room.video_room.adapter

import android.content.Context
import android.view.ViewGroup

import cn.dranovel.other.views.IDataBind
import cn.dranovel.other.views.SimpleBaseRecyclerViewAdapterEx

import com.bribemex.kisslive.net.bean.resp.VideoModel
import com.bribemex.kisslive.room.video_room.view.VCRVideoListCell

class VCRVideoListAdapter(
    private val isForPlayList: Boolean,
    dataSource: List<VideoModel>,
) : SimpleBaseRecyclerViewAdapterEx<VideoModel>(dataSource) {
    var isShowDelVideoBtn = false

    override fun onCreateCellView(parent: ViewGroup, viewType: Int): IDataBind<*> {
        return VCRVideoListCell(parent.context).also {
            // The flag is copied only when a cell is created, so changing isShowDelVideoBtn later
            // leaves cells that already exist unchanged.
            it.isCellShowDelVideoBtn = this.isShowDelVideoBtn
            it.forPlayList = isForPlayList
        }
    }
}
