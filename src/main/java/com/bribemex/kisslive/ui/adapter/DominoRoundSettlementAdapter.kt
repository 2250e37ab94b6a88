/*
 * Binds one row per player of a domino round's scoreboard, showing rank, avatar, name, round score
 * and total score. Winners are drawn with distinct backgrounds, stroke and text colors. The
 * comma-separated cards string is turned into a list that a nested horizontal RecyclerView shows
 * through DominoRoundSettlementDiceAdapter, one item per piece.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.chatroom.module.ScoreBoardData
import com.bribemex.kisslive.util.load
import com.google.android.material.imageview.ShapeableImageView

class DominoRoundSettlementAdapter(data: List<ScoreBoardData>) :
    BaseQuickAdapter<ScoreBoardData, BaseViewHolder>(R.layout.item_domino_round_settlement, data) {

    override fun convert(holder: BaseViewHolder?, data: ScoreBoardData?) {
        if (data == null || holder == null) return
        holder.getView<ConstraintLayout>(R.id.item_domino_round_settlement_root)?.run {
            // isWinner picks the winner bitmap background, otherwise a plain rounded drawable.
            // Every styled view below branches on the same flag, so a recycled row never keeps
            // winner colors for a non-winner.
            background = mContext?.resources?.getDrawable(
                if (data.isWinner)
                    R.mipmap.bg_domino_round_settlement_win
                else
                    R.drawable.shape_a2abbe_10dp
            )
        }
        holder.getTextView(R.id.item_domino_round_settlement_num)?.apply {
            text = data.ranking.toString()
        }
        holder.getView<ShapeableImageView>(R.id.item_domino_round_settlement_avatar)?.run {
            load(this, data.userInfo?.headImg)
            // The avatar stroke uses a color resource here, while the name color below is parsed
            // from a literal hex string.
            strokeColor = ContextCompat.getColorStateList(mContext, if (data.isWinner) R.color.color_ffe209 else R.color.white)
        }
        holder.getTextView(R.id.item_domino_round_settlement_userName)?.run {
            text = data.userInfo?.nickName
            setTextColor(Color.parseColor(if (data.isWinner) "#A85840" else "#384580"))
        }
        holder.getView<LinearLayoutCompat>(R.id.item_domino_round_settlement_round_back)?.run {
            background = mContext?.resources?.getDrawable(if (data.isWinner) R.drawable.bg_976151_7 else R.drawable.bg_757c99_7)
        }
        holder.getView<LinearLayoutCompat>(R.id.item_domino_round_settlement_total_back)?.run {
            background = mContext?.resources?.getDrawable(if (data.isWinner) R.drawable.bg_976151_7 else R.drawable.bg_757c99_7)
        }
        holder.getTextView(R.id.item_domino_round_settlement_round_fraction)?.run {
            // score is this round's points and totalScore the running sum, both shown as plain
            // integers.
            text = data.score.toString()
        }
        holder.getTextView(R.id.item_domino_round_settlement_total_fraction)?.run {
            text = data.totalScore.toString()
        }
        // Splitting example: "a12,b34" gives two entries and "a12" gives one. A trailing comma, as
        // in "a12,", adds an empty entry, and the dice adapter hides that entry.
        val diceList: MutableList<String> = ArrayList()
        val cards = data.cards
        if (!cards.isNullOrBlank()) {
            if (cards.contains(",")) {
                val split = cards.split(",")
                for (card in split) {
                    diceList.add(card)
                }
            } else {
                diceList.add(cards)
            }
        }
        if (diceList.isNotEmpty()) {
            holder.getView<RecyclerView>(R.id.domino_round_settlement_dice_list)?.run {
                // A new layout manager and adapter are created on every bind, so the nested list
                // always reflects this row's cards.
                layoutManager = LinearLayoutManager(this@DominoRoundSettlementAdapter.mContext, RecyclerView.HORIZONTAL, false)
                adapter = DominoRoundSettlementDiceAdapter(diceList)
            }
        } else {
            // Clearing the adapter stops a recycled row from showing another player's pieces.
            holder.getView<RecyclerView>(R.id.domino_round_settlement_dice_list)?.adapter = null
        }
    }
}
