/*
 * Shows club description entries, each row loading imageUrl into its image through with() and
 * setting the title text.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RespJoinRoomClubInfo
import com.bribemex.kisslive.util.with

class RoomClubDescAdapter(
    data: List<RespJoinRoomClubInfo.ClubDescEntity>
) : BaseQuickAdapter<RespJoinRoomClubInfo.ClubDescEntity, BaseViewHolder>(
    R.layout.item_room_club_desc,
    data
) {
    override fun convert(
        helper: BaseViewHolder?,
        item: RespJoinRoomClubInfo.ClubDescEntity?
    ) {
        // With a null item or holder, with() receives null arguments instead of returning early.
        with(helper?.getImageView(R.id.roomClubDescIv), item?.imageUrl)
        helper?.setText(R.id.roomClubDescTv, item?.title)
    }
}
