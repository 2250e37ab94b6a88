/*
 * Binds a ranking badge row: the rank image, a "Top" label with the rank number, and a horizontal
 * flip for right-to-left layouts.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.UserRanking
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.load

class ProfileUserRankingAdapter(data: List<UserRanking>) : BaseQuickAdapter<UserRanking, BaseViewHolder>(R.layout.item_user_ranking_profile, data) {
    override fun convert(holder: BaseViewHolder?, item: UserRanking?) {
        holder?.getImageView(R.id.userIv)
            .load(item?.rankImg)
        holder?.getTextView(R.id.item_hint)?.apply {
            text = "Top${item?.rank}"
        }
        holder?.getImageView(R.id.userIv)?.apply {
            // A 180-degree Y rotation mirrors the image in RTL, and resetting to 0 otherwise
            // undoes the flip on recycled views.
            rotationY = if (ViewUtil.isRtl()) 180f else 0f
        }
    }
}
