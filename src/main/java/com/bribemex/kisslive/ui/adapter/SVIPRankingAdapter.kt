/*
 * Binds ranking rows showing the rank, avatar, parsed nickname, an SVIP level badge and the score
 * followed by a coin icon. Tapping a row opens that user's profile.
 */
package com.bribemex.kisslive.ui.adapter

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.resp.Ranking
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.util.SVipResProvider
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.parseNick

class SVIPRankingAdapter(data: MutableList<Ranking>) : BaseQuickAdapter<Ranking, BaseViewHolder>(R.layout.item_s_vip_ranking, data) {
    override fun convert(holder: BaseViewHolder?, item: Ranking?) {
        if (holder == null || item == null) {
            return
        }
        // A rank of 0 is shown as "-"; any other rank is printed as it is.
        holder.setText(R.id.rankingItemIndexTV, if (item.rank.toInt() == 0) "-" else item.rank.toString())
        holder.getImageView(R.id.rankingItemAvatarIV)?.let {
            it.loadUrlWithNoPlaceHolder(item.userHead, "_200x200_100_100")
        }
        holder.setText(R.id.rankingItemUserNameTV, item.userName.parseNick())

        holder.getImageView(R.id.sVipIV)?.let {
            val url = SVipResProvider.getStaticImg(item.svipLevel)
            // A blank URL for this svipLevel hides the badge. Otherwise the badge is set back to
            // VISIBLE, because a recycled row may have hidden it.
            if (url.isNotBlank()) {
                it.visibility = View.VISIBLE
                it.loadUrlWithNoPlaceHolder(url, "_200x200_0_100")
            } else {
                it.gone()
            }
        }

        holder.getView<AppCompatTextView>(R.id.rankingItemTransferAmountTV)?.let {
            val sb = SpannableStringBuilder()
            sb.append("${item.score}")
            val vSpan = VerticalImageSpan(mContext, R.mipmap.ic_transfer_gold)
            vSpan.setImageSize(28.dpInt, 28.dpInt)

            // The image span replaces the single space appended after the score. For a score of
            // 1200 the text is "1200 ", and the span covers index 4 to 5, drawing the 28dp coin
            // there.
            val tem = sb.length
            sb.append(" ")
            sb.setSpan(vSpan, tem, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            it.text = sb
        }

        holder.itemView.setOnClickListener {
            Navigator.navToProfile(mContext, item.userId)
        }
    }
}
