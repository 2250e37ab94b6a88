/*
 * Draws each piece string as two dice images, top and bottom. Both halves are hidden for a blank
 * string or for a string that is not exactly three characters long.
 */
package com.bribemex.kisslive.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.visible

class DominoRoundSettlementDiceAdapter(data: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_domino_round_settlement_dice, data) {

    override fun convert(holder: BaseViewHolder?, s: String?) {
        if (s == null || holder == null) return
        holder.getImageView(R.id.item_domino_round_settlement_dice_top)?.run {
            if (s.isBlank()) {
                inVisible()
            } else {
                visible()
                // With exactly three characters, the second picks the top image and the third the
                // bottom. For example, "a12" gives ic_domino_dice_1 on top and ic_domino_dice_2
                // below.
                val chars = s.toCharArray()
                if (chars.size == 3) {
                    setImageResource(getDiceResource(chars[1]))
                } else inVisible()
            }

        }
        holder.getImageView(R.id.item_domino_round_settlement_dice_bottom)?.run {
            if (s.isBlank()) {
                inVisible()
            } else {
                visible()
                val chars = s.toCharArray()
                if (chars.size == 3) {
                    setImageResource(getDiceResource(chars[2]))
                } else inVisible()
            }
        }
    }

    /**
     * Looks the image up by name in mipmap, so any character c maps to ic_domino_dice_c.
     * ic_domino_dice_0 is returned only when the context or its resources are null.
     */
    private fun getDiceResource(c: Char): Int {
        return mContext?.resources?.getIdentifier(
            "ic_domino_dice_$c",
            "mipmap",
            mContext?.packageName
        ) ?: R.mipmap.ic_domino_dice_0

    }
}
