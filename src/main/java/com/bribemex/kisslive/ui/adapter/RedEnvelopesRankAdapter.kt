/*
 * Shows the red-envelope ranking. The first three positions get medal images and coloured avatar
 * borders; later positions get a numeric rank and no border. Each row also shows the avatar, the
 * parsed nickname and the diamond total.
 */
package com.bribemex.kisslive.ui.adapter

import android.content.res.ColorStateList
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RespRedEnvelopesRank
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.parseNick
import com.google.android.material.imageview.ShapeableImageView

class RedEnvelopesRankAdapter(data: List<RespRedEnvelopesRank.RankingInfoEntity>) : BaseQuickAdapter<RespRedEnvelopesRank.RankingInfoEntity, BaseViewHolder>(
    R.layout.item_red_envelopes_rank, data
) {

    override fun convert(helper: BaseViewHolder, item: RespRedEnvelopesRank.RankingInfoEntity) {
        // Rank depends on layoutPosition, not on a field of the item. In BaseViewHolder,
        // setGone(id, true) makes a view visible and false makes it GONE.
        if (helper.layoutPosition < 3) {
            helper.setGone(R.id.rankIv, true)
            helper.setGone(R.id.rankTv, false)
            when (helper.layoutPosition) {
                0 -> {
                    helper.setImageResource(R.id.rankIv, R.mipmap.ic_contribute_first)
                    helper.getView<ShapeableImageView>(R.id.avatarIv).strokeColor = ColorStateList.valueOf(mContext.resources.getColor(R.color.room_top_user_first))
                }
                1 -> {
                    helper.setImageResource(R.id.rankIv, R.mipmap.ic_contribute_second)
                    helper.getView<ShapeableImageView>(R.id.avatarIv).strokeColor = ColorStateList.valueOf(mContext.resources.getColor(R.color.room_top_user_second))
                }
                2 -> {
                    helper.setImageResource(R.id.rankIv, R.mipmap.ic_contribute_third)
                    helper.getView<ShapeableImageView>(R.id.avatarIv).strokeColor = ColorStateList.valueOf(mContext.resources.getColor(R.color.room_top_user_third))
                }
            }
        } else {
            helper.setGone(R.id.rankIv, false)
            helper.setGone(R.id.rankTv, true)
            // Ranks are 1-based, so position 3 shows "4". Stroke colour 0 clears the border, so a
            // recycled top-three row does not keep its medal colour.
            helper.setText(R.id.rankTv, (helper.layoutPosition + 1).toString())
            helper.getView<ShapeableImageView>(R.id.avatarIv).strokeColor = ColorStateList.valueOf(0)
        }
        // The avatar is loaded with an empty size suffix.
        Loader.load(StringUtil.getImageUrl(item.avatar, ""), helper.getImageView(R.id.avatarIv))
        helper.setText(R.id.nicknameTv, item.nickName.parseNick())
        helper.setText(R.id.diamondTv, "${item.diamond}")
    }
}
