/*
 * Shows each gift ranking as its image, loaded into item_car, and a label made from "Top" plus the
 * ranking number, so ranking 3 reads "Top3".
 */
package com.bribemex.kisslive.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.GiftRanking
import com.bribemex.kisslive.util.load

class ProfileGiftRankingAdapter(data: List<GiftRanking>): BaseQuickAdapter<GiftRanking, BaseViewHolder>(R.layout.item_gift_ranking_profile, data) {

    override fun convert(helper: BaseViewHolder?, item: GiftRanking?) {
        helper?.getView<ImageView>(R.id.item_car).load(item?.img)
        helper?.getView<TextView>(R.id.item_tv)?.text = "Top"+item?.ranking
    }
}
