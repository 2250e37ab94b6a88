/*
 * Binds ranked gift senders to list rows. convert fills the rank marker, avatar and gift count
 * each time a row is bound, while onViewAttachedToWindow fills the name and level badges only when
 * the row's view enters the window. Both work from the row's layout position, so the rank shown
 * follows the adapter position rather than any field of the user entity. Tapping an avatar passes
 * the user's id and svip level to the room controller.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.view.CharmView
import com.bribemex.kisslive.ui.view.NobilityView
import com.bribemex.kisslive.ui.view.SVipView
import com.bribemex.kisslive.ui.view.UserNameView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.visible

class GiftRankingAdapter(list: List<UserEntity>?) :
    BaseQuickAdapter<UserEntity, BaseViewHolder>(R.layout.item_gift_ranking, list) {

    override fun convert(holder: BaseViewHolder?, item: UserEntity?) {
        // The first two positions use rank images, the others show the rank number as text
        when (holder?.layoutPosition) {
            0 -> {
                holder.getTextView(R.id.rankTv)?.gone()
                holder.getImageView(R.id.rankIv)?.apply {
                    setImageResource(R.mipmap.ic_ranking_2)
                    visible()
                }
            }
            1 -> {
                holder.getTextView(R.id.rankTv)?.gone()
                holder.getImageView(R.id.rankIv)?.apply {
                    setImageResource(R.mipmap.ic_ranking_3)
                    visible()
                }
            }
            else -> {
                holder?.getImageView(R.id.rankIv)?.gone()
                holder?.getTextView(R.id.rankTv)?.apply {
                    // The text rank is the position plus two, so position 2 shows "4" and position
                    // 5 shows "7".
                    text = (holder.layoutPosition +2).toString()
                    visible()
                }
            }
        }
        holder?.getImageView(R.id.avatar)?.apply {
            load(item?.headImg)
            setOnClickListener{
                // A missing user id is passed as an empty string rather than skipping the call.
                RoomDataCenter.instance.controller.getUserInfo(item?.userId ?: "",true, item?.svipLevel)
            }
        }
        val tv = holder?.getTextView(R.id.dedicateTv)
        tv?.text = item?.giftNum
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        try {
            // The entity is looked up in data by layoutPosition. An index outside the list throws
            // here and lands in the catch, which leaves the badges as they were.
            val userEntity = data[holder.layoutPosition]
            holder.getView<UserNameView>(R.id.nameView)?.setName(
                nickname = userEntity?.nickName,
                svipLevel = userEntity?.svipLevel ?: 0, nobilityLevel = userEntity?.nobility ?: 0,
                defaultTextColor = Color.parseColor("#222426"), textSizeSp = 16f
            )
            // The badge views get the raw nullable levels, whereas the name view above gets 0 for
            // a missing svip or nobility level.
            holder.getView<SVipView>(R.id.sVipView)
                ?.setVipLevel(userEntity?.svipLevel)
            holder.getView<NobilityView>(R.id.nobilityView)
                ?.setNobility(userEntity?.nobility,true)
            holder.getView<VipView>(R.id.vipView)
                ?.setVipLevel(userEntity?.costLevel)
            holder.getView<CharmView>(R.id.charmView)
                ?.setLevel(userEntity?.receiveLevel)
        }catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
