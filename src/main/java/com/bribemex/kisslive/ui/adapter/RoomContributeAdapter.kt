/*
 * Binds a room's ranking list where two row types share one adapter: type 1 is a single row
 * showing the top three as winner views, and each type 0 row shows one ranked entry. Any row can
 * hold a contribution entry (UserEntity) or a popularity entry, and this choice sets the
 * background, the amount field and the icon. convert dispatches on the holder's view type and
 * checks the payload's type before calling bindNormal or bindChampion. A row whose obj fails that
 * check is left unbound.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.net.bean.resp.RespRoomPopularity
import com.bribemex.kisslive.ui.view.CharmView
import com.bribemex.kisslive.ui.view.NobilityView
import com.bribemex.kisslive.ui.view.SVipView
import com.bribemex.kisslive.ui.view.UserNameView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.ui.widget.RoomListWinnerView
import com.bribemex.kisslive.util.loadHeaderWithGif

class RoomContributeAdapter(data: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * View type 0 uses the single-entry layout and type 1 the champion layout; these numbers must
     * match the cases convert switches on.
     */
    init {
        addItemType(0, R.layout.item_room_contribute)
        addItemType(1, R.layout.item_champion_layout)
    }

    override fun convert(helper: BaseViewHolder?, entity: MultiItemEntity?) {
        val entityHolder = helper ?: return
        when (entityHolder.itemViewType) {
            0 -> {
                val entityData = entity ?: return
                entityData.obj?.let {
                    // Any other obj type, or a null obj, leaves the row's views as they were.
                    if (it is UserEntity || it is RespRoomPopularity.PopularityListEntity) {
                        bindNormal(entityHolder, entityData)
                    }
                }
            }
            1 -> {
                val entityData = entity ?: return
                val obj = entityData.obj
                // An empty list or a non-list obj skips binding; bindChampion relies on this check
                // for its cast to List.
                if (obj is List<*> && obj.isNotEmpty()) {
                    bindChampion(entityHolder, entityData)
                }
            }
        }
    }

    private fun bindNormal(helper: BaseViewHolder, entity: MultiItemEntity) {
        val obj = entity.obj
        // Both branches fill the same views. Contribution rows show costMoney with the coin icon
        // and also set the charm level. Popularity rows show money with the popularity icon and
        // leave the charm view untouched.
        when (obj) {
            is UserEntity -> {
                helper.getImageView(R.id.ivHead)?.let { loadHeaderWithGif(it, obj.headImg) }
                helper.getImageView(R.id.item_bg)?.setImageResource(R.mipmap.room_list_others_item_bg)
                helper.getTextView(R.id.contributeTv)?.text = obj.costMoney
                helper.getImageView(R.id.ivIcon)?.setImageResource(R.mipmap.room_list_coin)
                helper.getView<UserNameView>(R.id.userNameView)?.setName(obj.nickName, obj.svipLevel, obj.nobility,
                    Color.parseColor("#ffffff"), 13f, false)
                helper.getView<SVipView>(R.id.svipView)?.setVipLevel(obj.svipLevel)
                helper.getView<NobilityView>(R.id.nobilityView)?.setNobility(obj.nobility, true)
                helper.getView<VipView>(R.id.vipView)?.setVipLevel(obj.costLevel)
                helper.getView<CharmView>(R.id.charmView)?.setLevel(obj.receiveLevel)
            }
            is RespRoomPopularity.PopularityListEntity -> {
                helper.getImageView(R.id.ivHead)?.let { loadHeaderWithGif(it, obj.headImg) }
                helper.getImageView(R.id.item_bg)?.setImageResource(R.mipmap.room_list_popularity_other_rank_bg)
                helper.getTextView(R.id.contributeTv)?.text = obj.money
                helper.getImageView(R.id.ivIcon)?.setImageResource(R.mipmap.popu_price_icon)
                helper.getView<UserNameView>(R.id.userNameView)?.setName(obj.nickName, obj.svipLevel, obj.nobility,
                    Color.parseColor("#ffffff"), 13f, false)
                helper.getView<SVipView>(R.id.svipView)?.setVipLevel(obj.svipLevel)
                helper.getView<NobilityView>(R.id.nobilityView)?.setNobility(obj.nobility, true)
                helper.getView<VipView>(R.id.vipView)?.setVipLevel(obj.costLevel)
            }
        }
        // the first item shows the top three, so the ranks here start at four
        helper.getTextView(R.id.rank_text)?.text = (helper.layoutPosition + 3).toString()
    }

    private fun bindChampion(helper: BaseViewHolder, entity: MultiItemEntity) {
        // Only indices 0, 1 and 2 are bound, to the champion, runner-up and third-place views with
        // ranks 1 to 3, and any further elements are ignored. Elements that are not UserEntity are
        // cast to PopularityListEntity and converted, and the last argument tells the view which
        // kind it got.
        val list = entity.obj as List<*>
        list.forEachIndexed { index, any ->
            when (index) {
                0 -> {
                    helper.getView<RoomListWinnerView>(R.id.champion_view)?.setData(
                        if (any is UserEntity) any else (any as RespRoomPopularity.PopularityListEntity).toUserEntity(),
                        index + 1,
                        any is UserEntity)
                }
                1 -> {
                    helper.getView<RoomListWinnerView>(R.id.runner_up_view)?.setData(
                        if (any is UserEntity) any else (any as RespRoomPopularity.PopularityListEntity).toUserEntity(),
                        index + 1,
                        any is UserEntity
                    )
                }
                2 -> {
                    helper.getView<RoomListWinnerView>(R.id.third_place_winner_view)?.setData(
                        if (any is UserEntity) any else (any as RespRoomPopularity.PopularityListEntity).toUserEntity(),
                        index + 1,
                        any is UserEntity
                    )
                }
            }
        }
    }

    class ChampionData {
        var contributeList: List<UserEntity>? = null
        var PopularityList: List<RespRoomPopularity.PopularityListEntity>? = null
    }
}
