/*
 * Binds each RoomUser to a row with an avatar and two optional badges. The SVipView shows only
 * when svipLevel is above zero, and the NobilityView only when nobility is above zero.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.ui.view.NobilityView
import com.bribemex.kisslive.ui.view.SVipView
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView

class RoomTopUserAdapter(data: MutableList<RoomUser>) :
    BaseQuickAdapter<RoomUser, BaseViewHolder>(R.layout.item_room_top_user, data) {

    override fun convert(holder: BaseViewHolder?, item: RoomUser?) {
        holder?.getView<ShapeableImageView>(R.id.iv_icon)
            .loadUrl(StringUtil.getImageUrl(item?.headImg, "_100x100_0_100"))

        holder?.getView<SVipView>(R.id.room_top_svip)?.run {
            // A null item or null level counts as 0 and hides the badge. For example, svipLevel 3
            // shows level 3, while 0 or null calls gone. The else branch keeps a recycled row from
            // showing an earlier user's badge.
            if ((item?.svipLevel?:0) > 0) {
                setVipLevel(item?.svipLevel)
                visible()
            } else {
                gone()
            }
        }
        holder?.getView<NobilityView>(R.id.room_top_nobility)?.run {
            // Uses the same zero-or-null rule as the SVip badge: only a nobility value above 0
            // shows the view.
            if ((item?.nobility?:0) > 0) {
                setNobility(item?.nobility,true)
                visible()
            } else {
                gone()
            }
        }
    }

}
