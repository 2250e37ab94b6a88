/*
 * Binds one row per player of the final domino scoreboard, showing rank, avatar, name and total
 * score. Winner and non-winner rows use different backgrounds and colors. A reward row with the
 * amount appears only when rewardAmount is non-zero.
 */
package com.bribemex.kisslive.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.chatroom.module.ScoreBoardData
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView

class DominoTotalSettlementAdapter(data: List<ScoreBoardData>) :
    BaseQuickAdapter<ScoreBoardData, BaseViewHolder>(R.layout.item_domino_total_settlement, data) {

    override fun convert(holder: BaseViewHolder?, data: ScoreBoardData?) {
        if (data == null || holder == null) return
        // Unlike the round settlement, both winner and non-winner rows get mipmap bitmaps as
        // backgrounds here.
        holder.getView<ConstraintLayout>(R.id.item_domino_total_settlement_root)?.run {
            background = mContext?.resources?.getDrawable(
                if (data.isWinner)
                    R.mipmap.bg_domino_total_settlement_win
                else
                    R.mipmap.bg_domino_total_settlement_fail
            )
        }
        holder.getTextView(R.id.item_domino_total_settlement_num)?.apply {
            text = data.ranking.toString()
        }
        holder.getView<ShapeableImageView>(R.id.item_domino_total_settlement_avatar)?.run {
            load(this, data.userInfo?.headImg)
            // Stroke colors come from literal hex strings rather than color resources: #FFE209 for
            // winners and white for the rest.
            strokeColor = ColorStateList.valueOf(Color.parseColor(if (data.isWinner) "#FFE209" else "#FFFFFF"))
        }
        holder.getTextView(R.id.item_domino_total_settlement_userName)?.run {
            text = data.userInfo?.nickName
            setTextColor(Color.parseColor(if (data.isWinner) "#A85840" else "#584B62"))
        }
        holder.getView<LinearLayoutCompat>(R.id.item_domino_total_settlement_total_back)?.run {
            background = mContext?.resources?.getDrawable(if (data.isWinner) R.drawable.bg_976151_7 else R.drawable.bg_6f6984_7)
        }
        holder.getTextView(R.id.item_domino_total_settlement_total_fraction)?.run {
            text = data.totalScore.toString()
        }
        // Any non-zero amount, including a negative one, shows the reward row. For example,
        // rewardAmount 50 shows "50", while 0 removes the row with gone so it takes no space.
        if (data.rewardAmount != 0) {
            holder.getView<LinearLayoutCompat>(R.id.item_domino_total_settlement_reward)?.run {
                visible()
            }
            holder.getTextView(R.id.item_domino_total_settlement_reward_gold)?.run {
                text = data.rewardAmount.toString()
            }
        } else {
            // This branch is needed because a recycled row may still show the reward row from a
            // rewarded player.
            holder.getView<LinearLayoutCompat>(R.id.item_domino_total_settlement_reward)?.run {
                gone()
            }
        }
    }
}
