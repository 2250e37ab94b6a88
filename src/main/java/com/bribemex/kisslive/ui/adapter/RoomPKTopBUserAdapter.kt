/*
 * Lists the users of the other PK side in rank order, with nickname, score and an avatar loaded
 * without a placeholder image. The row's layout position chooses a medal badge and background art
 * for positions 0 to 2. Every later row shows its one-based rank as text, for example "6" at
 * position 5.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.RoomPKInfoEntity.GroupUser
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.parseNick

class RoomPKTopBUserAdapter(data: List<GroupUser>) :
    BaseQuickAdapter<GroupUser, BaseViewHolder>(R.layout.item_room_pk_user_b, data) {
    override fun convert(holder: BaseViewHolder, item: GroupUser) {
        Loader.load(StringUtil.getImageUrl(item.headImg, ""), holder.getImageView(R.id.headIv))
        holder.getTextView(R.id.nameTv).text = parseNick(item.nickName)
        holder.getTextView(R.id.togetherNumTv).text = item.score
        val rankTv = holder.getTextView(R.id.rankTv)
        // Both text and background are reset because a recycled holder may carry the badge or
        // number of another rank.
        rankTv.text = ""
        rankTv.background = null
        when (holder.layoutPosition) {
            0 -> rankTv.setBackgroundResource(R.mipmap.pk_num_1)
            1 -> rankTv.setBackgroundResource(R.mipmap.pk_num_2)
            2 -> rankTv.setBackgroundResource(R.mipmap.pk_num_3)
            else -> rankTv.text = (holder.layoutPosition + 1).toString()
        }
        val bgIv = holder.getImageView(R.id.userBgIv)
        // Only the top three set new art, so the old image must be removed here for the rest.
        bgIv.setImageDrawable(null)
        if (holder.layoutPosition == 0) {
            bgIv.setImageResource(R.mipmap.pk_top_1)
        }
        if (holder.layoutPosition == 1) {
            bgIv.setImageResource(R.mipmap.pk_top_2)
        }
        if (holder.layoutPosition == 2) {
            bgIv.setImageResource(R.mipmap.pk_top_3)
        }
    }
}
