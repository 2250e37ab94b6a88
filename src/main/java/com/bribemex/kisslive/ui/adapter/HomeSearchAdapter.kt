/*
 * Binds search results to a multi-type list. Each MultiItemEntity has a type code that picks the
 * row layout and an obj that must be a SearchEntity. When a row is bound, convert fills its
 * avatar, name and id views. For user rows only, onViewAttachedToWindow fills the name, id and
 * badge views again each time the view is attached. It finds the item by looking up the holder's
 * layout position in the adapter's data.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.model.SearchEntity
import com.bribemex.kisslive.ui.view.CharmView
import com.bribemex.kisslive.ui.view.IdView
import com.bribemex.kisslive.ui.view.NobilityView
import com.bribemex.kisslive.ui.view.RoomIdView
import com.bribemex.kisslive.ui.view.RoomNameView
import com.bribemex.kisslive.ui.view.SVipView
import com.bribemex.kisslive.ui.view.SexAgeView
import com.bribemex.kisslive.ui.view.UserNameView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.parseNick

class HomeSearchAdapter (data: List<MultiItemEntity>
): BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    init {
        // item type 0: room, 1: user
        addItemType(0, R.layout.item_home_search_room)
        addItemType(1, R.layout.item_home_search_user)
    }
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (item.type) {
            0 -> {
                // This is a hard cast, and convert has no try block, so an obj that is not a
                // SearchEntity throws here and the exception is not caught.
                val obj = item.obj as SearchEntity
                // The room avatar comes from managerHeadImg, not headImg. The size suffix string
                // goes to StringUtil.getImageUrl unchanged.
                Loader.load(StringUtil.getImageUrl(obj.managerHeadImg, "_100x100_0_100"), helper.getImageView(R.id.roomIv))
                helper.getView<RoomNameView>(R.id.roomTv)?.setName(obj.roomName.parseNick(), obj.svipLevel,
                    Color.parseColor("#292929"),15F,
                    true)
                // The room layout reuses the id userId for a RoomIdView, so the same id resolves
                // to different view classes depending on the row type.
                helper.getView<RoomIdView>(R.id.userId)?.setName(obj.identityId, obj.svipLevel,Color.parseColor("#292929"),12F,true)

            }
            1 -> {
                val obj = item.obj as SearchEntity
                Loader.load(StringUtil.getImageUrl(obj.headImg, "_100x100_0_100"), helper.getImageView(R.id.headIv))
                helper.getView<SexAgeView>(R.id.sexTv)?.setSexAndAge(obj.sex, obj.age)
                // This white-text id is overwritten when the row is attached:
                // onViewAttachedToWindow calls set again with #292929 text at 12F.
                helper.getView<IdView>(R.id.userId)?.set(obj.identityId, obj.identityIdLevel, obj.svipLevel, obj.identityIdBackGroundLevel, textColor = Color.parseColor("#FFFFFF"))
            }
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Any exception here is printed and swallowed, so an attach with a bad position or a wrong
        // view type does not crash the list.
        try {
            // If the layout position is out of range, this throws IndexOutOfBoundsException, which
            // the catch block below handles.
            val item = data[holder.layoutPosition]
            // Room rows (type 0) get no refresh on attach and keep whatever convert set.
            if (item.type == 1) {
                // Safe casts mean a non-SearchEntity obj passes nulls on, with svipLevel and
                // nobility defaulting to 0 and identityId to "".
                holder.getView<UserNameView>(R.id.userNameView)?.setName((item.obj as? SearchEntity)?.nickName, (item.obj as? SearchEntity)?.svipLevel ?: 0,(item.obj as? SearchEntity)?.nobility ?: 0,Color.parseColor("#444444"),16F)
                holder.getView<IdView>(R.id.userId)?.set((item.obj as? SearchEntity)?.identityId?:"",(item.obj as? SearchEntity)?.identityIdLevel, (item.obj as? SearchEntity)?.svipLevel ?: 0, (item.obj as? SearchEntity)?.identityIdBackGroundLevel ?: 0, 12F,Color.parseColor("#292929"),true)
                holder.getView<SVipView>(R.id.svip)?.setVipLevel((item.obj as? SearchEntity)?.svipLevel)
                holder.getView<NobilityView>(R.id.nobilityView)?.setNobility((item.obj as? SearchEntity)?.nobility,true)
                holder.getView<VipView>(R.id.vipView)?.setVipLevel((item.obj as? SearchEntity)?.costLevel)
                holder.getView<CharmView>(R.id.charmView)?.setLevel((item.obj as? SearchEntity)?.receiveLevel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
