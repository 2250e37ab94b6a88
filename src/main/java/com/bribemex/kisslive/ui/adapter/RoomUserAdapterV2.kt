/*
 * Binds a room's user list in which each entry is either a user row (type 0) or a section title
 * (types 1 and 2, which share one title layout). The init block registers the layouts and, when
 * debug logging is on, logs each RoomUser's fields. convert sets the mount image, the nobility
 * background, the sex/age view and the identity and official badges, or sets the title text for
 * header rows. The name, vip, nobility, charm and avatar views are filled in
 * onViewAttachedToWindow instead, from data at the holder's layout position, so they are rebound
 * each time a row reattaches.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.ui.view.CharmView
import com.bribemex.kisslive.ui.view.IdIconView
import com.bribemex.kisslive.ui.view.NobilityView
import com.bribemex.kisslive.ui.view.OfficialView
import com.bribemex.kisslive.ui.view.SVipView
import com.bribemex.kisslive.ui.view.SexAgeView
import com.bribemex.kisslive.ui.view.UserNameView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with

class RoomUserAdapterV2(data: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Types 1 and 2 use the same title layout, and convert tells them apart only by which string
     * it shows.
     */
    init {
        addItemType(0, R.layout.item_room_user_v2)
        addItemType(1, R.layout.item_room_user_title)
        addItemType(2, R.layout.item_room_user_title)
        if (DebugLog.logIsOpen) {
            var tag = "ESHJHBGKSGDK"
            DebugLog.e(tag, "RoomUserAdapterV2 --> init")
            // Only entries whose obj is a RoomUser are logged; other entries, such as titles, are
            // skipped.
            data.forEachIndexed { index, multiItemEntity ->
                val entity = multiItemEntity.obj
                if (entity is RoomUser) {
                    DebugLog.e(
                        tag,
                        "index = " + index + ", nickName = " + entity.nickName + " , nobility = " + entity.nobility + " , gender = " + entity.gender + " , age = " + entity.age + " , svipLevel = " + entity.svipLevel + " , vip = " + entity.vip + " , identityIdLevel = " + entity.identityIdLevel + " , mountPreview = " + entity.mountPreview
                    )
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        val itemType = helper?.itemViewType
        // Any type other than 1 or 2, including a null holder type, is treated as a user row.
        if (itemType != 1 && itemType != 2) {
            // A non-RoomUser obj gives null here, so the mount and background steps are skipped,
            // but the views after this block are still set with null values and age 0.
            val roomUser = item?.obj as? RoomUser
            if (roomUser != null) {
                // A null, empty or whitespace-only mount string hides the image; otherwise the
                // image is loaded and shown, so a reused row does not keep a previous user's mount
                // visible.
                if (roomUser.mountPreview.isNullOrBlank()) {
                    helper?.getView<ImageView>(R.id.mountPreview)?.gone()
                } else {
                    helper?.getView<ImageView>(R.id.mountPreview)
                        .with(roomUser.mountPreview)
                    helper?.getView<ImageView>(R.id.mountPreview)?.visible()
                }
                // A background is set only for nobility 1 and above, and every level from 5 up
                // uses the level-5 drawable. At zero or below, the row's background is cleared.
                if (roomUser.nobility > 0) {
                    if (roomUser.nobility in 5..Int.MAX_VALUE) {
                        helper?.getView<ViewGroup>(R.id.rlParent)
                            ?.setBackgroundResource(R.drawable.shape_user_nobility_5)
                    } else if (roomUser.nobility == 4) {
                        helper?.getView<ViewGroup>(R.id.rlParent)
                            ?.setBackgroundResource(R.drawable.shape_user_nobility_4)
                    } else if (roomUser.nobility == 3) {
                        helper?.getView<ViewGroup>(R.id.rlParent)
                            ?.setBackgroundResource(R.drawable.shape_user_nobility_3)
                    } else if (roomUser.nobility == 2) {
                        helper?.getView<ViewGroup>(R.id.rlParent)
                            ?.setBackgroundResource(R.drawable.shape_user_nobility_2)
                    } else if (roomUser.nobility == 1) {
                        helper?.getView<ViewGroup>(R.id.rlParent)
                            ?.setBackgroundResource(R.drawable.shape_user_nobility_1)
                    }
                } else {
                    // Resource 0 removes the background, so a reused row that showed a nobility
                    // style is reset.
                    helper?.getView<ViewGroup>(R.id.rlParent)?.setBackgroundResource(0)
                }

            }
            helper?.getView<SexAgeView>(R.id.sexAgeView)
                ?.setSexAndAge(roomUser?.gender, roomUser?.age?.toIntOrNull() ?: 0)
            helper?.getView<IdIconView>(R.id.idIconView)?.set(roomUser?.identityIdLevel)
            helper?.getView<OfficialView>(R.id.officialView)?.set(roomUser?.officialImg)
        } else {
            helper?.getView<TextView>(R.id.tvTitle)?.run {
                if (itemType == 1) {
                    // Type 1 shows the nobility seat title and type 2 shows the normal seat title.
                    text = mContext.getString(R.string.seat_nobility)
                } else if (itemType == 2) {
                    text = mContext.getString(R.string.seat_normal)
                }
            }
        }
    }

    /**
     * Reads the item from data by layoutPosition rather than using the bound item. The whole
     * binding sits inside try, so any exception, such as a position outside the list, is dropped
     * and the row keeps its previous values.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        try {
            val item = data[holder.layoutPosition]
            val itemType = item.itemType
            if (itemType != 1 && itemType != 2) {
                val obj = item.obj
                // A non-RoomUser obj leaves entity null, so every view below is given null or 0
                // instead of being skipped.
                val entity = if (obj is RoomUser) obj else null
                // The name view receives the svip and nobility levels (0 when absent), a fixed
                // text color and a 14f size.
                holder.getView<UserNameView>(R.id.user_name)?.setName(
                    entity?.nickName, entity?.svipLevel ?: 0,
                    entity?.nobility ?: 0, Color.parseColor("#222426"), 14f
                )
                holder.getView<SVipView>(R.id.vip_view)?.setVipLevel(entity?.svipLevel)
                holder.getView<NobilityView>(R.id.nobilityView)
                    ?.setNobility(entity?.nobility, true)
                holder.getView<VipView>(R.id.vip_view2)?.setVipLevel(entity?.vipLevel)
                holder.getView<CharmView>(R.id.charm_view)?.setLevel(entity?.receiveLevel)
                // The head image URL passes through StringUtil.getImageUrl with a fixed suffix
                // before it is loaded into the avatar background view.
                holder.getView<View>(R.id.iv_avatar_bg)
                    .loadUrl(
                        StringUtil.getImageUrl(
                            entity?.headImg,
                            "_100x100_0_100"
                        )
                    )
            }
        } catch (e: Exception) {
        }
    }
}
