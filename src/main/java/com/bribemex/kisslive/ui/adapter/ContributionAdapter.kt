/*
 * Binds a ranked list of users into avatar rows, where the avatar frame and crown depend on the
 * row's position. The avatar image is loaded first, with a background chosen from isSVip and from
 * whether a head image exists. The top three positions then replace that background with a medal
 * frame and show a numbered crown. Rows from position three onward hide the crown.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.MinitypeUser
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

class ContributionAdapter(data: List<MinitypeUser>) :
    BaseQuickAdapter<MinitypeUser, BaseViewHolder>(R.layout.item_contribution, data) {

    /**
     * When true and the user has no head image, the avatar background is cleared instead of
     * getting the oval drawable, so set it before the list binds.
     */
    var isSVip = false

    override fun convert(holder: BaseViewHolder?, user: MinitypeUser?) {
        holder?.getImageView(R.id.normalLevelAvatarRE)?.let {
            if (user?.headImg.isNullOrBlank()) {
                it.setBackgroundResource(if(isSVip) 0 else R.drawable.oval_dfe1e9)
            } else {
                // A loaded image gets no background, so an oval left by a recycled row cannot show
                // around it.
                it.setBackgroundResource(0)
                Loader.load(
                    StringUtil.getImageUrl(user?.headImg, "_100x100_0_100"),
                    it, ImageLoaderKit.getDefaultImage()
                )
            }
        }
        // Runs after the avatar block, so for positions 0, 1 and 2 the medal background always
        // replaces whatever background was set above.
        when (holder?.layoutPosition) {
            0 -> {
                holder.getImageView(R.id.normalLevelAvatarRE)?.setBackgroundResource(R.mipmap.ic_contribution_first)
                holder.getImageView(R.id.crownIv)?.run {
                    visible()
                    setImageResource(R.mipmap.ic_ranking_crown_1)
                }
            }
            1 -> {
                holder.getImageView(R.id.normalLevelAvatarRE)?.setBackgroundResource(R.mipmap.ic_contribution_second)
                holder.getImageView(R.id.crownIv)?.run {
                    visible()
                    setImageResource(R.mipmap.ic_ranking_crown_2)
                }
            }
            2 -> {
                holder.getImageView(R.id.normalLevelAvatarRE)?.setBackgroundResource(R.mipmap.ic_contribution_third)
                holder.getImageView(R.id.crownIv)?.run {
                    visible()
                    setImageResource(R.mipmap.ic_ranking_crown_3)
                }
            }
            else -> {
                // The crown is hidden here because a recycled view may still show the crown from a
                // top-three row.
                holder?.getImageView(R.id.crownIv)?.gone()
            }
        }

    }
}
