/*
 * Binds ranking rows. The rank is drawn as a row of digit images, followed by the avatar, nickname
 * and score, and a tap on the row opens the user's profile.
 */
package com.bribemex.kisslive.ui.adapter

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.resp.WarmUpRankingUserInfoEntity
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.parseNick

class WarmUpRankingAdapter(data: MutableList<WarmUpRankingUserInfoEntity>) : BaseQuickAdapter<WarmUpRankingUserInfoEntity, BaseViewHolder>(R.layout.item_warm_up_ranking, data) {

    override fun convert(holder: BaseViewHolder?, entity: WarmUpRankingUserInfoEntity?) {
        if (holder == null || entity == null) return
        holder.getView<LinearLayoutCompat>(R.id.mineRanking)?.let {
            // The rank is the position plus 4, so position 0 gives 4, shown as "04". Ranks 1 to 9
            // get a leading zero, and 10 and up print as they are.
            val rank = holder.layoutPosition + 1 + 3
            // Cleared first, because a recycled row still holds the digit views from its last
            // bind.
            it.removeAllViews()
            (if (rank in 1..9) "0$rank" else if (rank < 0) 0 else rank).toString().toCharArray().forEach { c ->
                it.addView(AppCompatImageView(it.context).apply {
                    layoutParams = LinearLayoutCompat.LayoutParams(getDpInt(13), getDpInt(27))
                    setImageResource(getNumResource(c))
                })
            }
        }
        holder.getView<ImageView>(R.id.itemWarmUpRankingHeader)?.loadUrlWithNoPlaceHolder(entity.headImg, "_100x100_50_100")
        holder.setText(R.id.itemWarmUpRankingName, entity.nickName.parseNick())
        holder.setText(R.id.itemWarmUpRankingOpenVipGold, entity.score.toString())
        holder.itemView.setOnClickListener {
            Navigator.navToProfile(mContext, entity.userId)
        }
    }

    /**
     * Looks up the mipmap named ic_num_warm_up_ followed by the digit, and returns 0 when the
     * context is null or no such resource exists.
     */
    private fun getNumResource(c: Char): Int {
        return mContext?.resources?.getIdentifier("ic_num_warm_up_$c", "mipmap", "com.bribemex.kisslive") ?: 0
    }

}
