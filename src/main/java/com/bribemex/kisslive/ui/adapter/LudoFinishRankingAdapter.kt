/*
 * Fills each row of a game's finish ranking from a UserEntity, with the rank taken from the row's
 * position, the avatar, the nickname and a background that repeats every four rows. Players with
 * isEsc set get a darkened avatar and an escape label. Every bind sets both states explicitly, so
 * a reused holder never keeps the previous player's overlay or label. The score line is built from
 * one of two string resources, depending on whether the score is negative.
 */
package com.bribemex.kisslive.ui.adapter

import android.os.Build
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.setNick
import com.bribemex.kisslive.util.visible

class LudoFinishRankingAdapter(
    data: List<UserEntity>,
) : BaseQuickAdapter<UserEntity, BaseViewHolder>(R.layout.item_ludo_finish_ranking, data) {

    override fun convert(helper: BaseViewHolder?, item: UserEntity?) {
        if (helper == null) return
        helper.getTextView(R.id.rankingTv)?.let {
            // Ranks are 1-based, so layoutPosition 0 shows "1".
            it.text = (helper.layoutPosition + 1).toString()
        }
        helper.getImageView(R.id.avatarView).load(item?.headImg)
        helper.getTextView(R.id.nicknameTv).setNick(item?.nickName)
        helper.getView<ViewGroup>(R.id.bgLayout)?.let {
            it.setBackgroundResource(
                when (helper.layoutPosition % 4) {
                    1 -> R.mipmap.bg_ludo_ranking_1
                    2 -> R.mipmap.bg_ludo_ranking_2
                    3 -> R.mipmap.bg_ludo_ranking_3
                    else -> R.mipmap.bg_ludo_ranking_0
                }
            )
        }
        if (item?.isEsc == true) {
            // View.setForeground is only available from Android 6.0 (Marshmallow)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Darken the avatar of a player who escaped
                helper.getImageView(R.id.avatarView)?.let {
                    it.foreground = mContext.getDrawable(R.drawable.shape_black_trans_circle)
                }
            }
            helper.getTextView(R.id.escapeTv)?.visible()
        } else {
            // View.setForeground is only available from Android 6.0 (Marshmallow)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Clear the avatar overlay
                helper.getImageView(R.id.avatarView)?.let {
                    it.foreground = null
                }
            }
            helper.getTextView(R.id.escapeTv)?.gone()
        }
        // A null item or score counts as 0 and takes the non-negative branch.
        if ((item?.score?.toInt() ?: 0) >= 0) {
            helper.getTextView(R.id.tvScore)?.let {
                it.text = mContext?.getString(R.string.ludo_add_score_plural)?.replace("\${score}", item?.score.toString()).toString()
            }
        } else {
            helper.getTextView(R.id.tvScore)?.let {
                // For a score of -5, "-5".substring(1) gives "5", which fills the placeholder of
                // ludo_add_score; any "+" in the result then becomes "-", so the minus sign comes
                // from the text, not the number.
                it.text = mContext?.getString(R.string.ludo_add_score)?.replace("\${score}", item?.score.toString().substring(1))?.replace("+", "-").toString()
            }
        }
    }
}
