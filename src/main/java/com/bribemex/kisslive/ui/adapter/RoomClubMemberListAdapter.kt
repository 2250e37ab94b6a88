/*
 * Shows a club's member list as rows with avatar, online text, role badge and level views, where a
 * sliding layout reveals a delete button for members the current user may remove. convert binds
 * each row and keeps at most one row slid open by recording its position in openPosition and
 * redrawing the row that was open before. closeAll lets outside code close that row too. Tapping
 * the delete text reports the row's position through Callback. Name and level views are filled
 * separately in onViewAttachedToWindow from the adapter's data list.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import androidx.core.view.isVisible
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.d.lib.slidelayout.SlideLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.ui.view.CharmView
import com.bribemex.kisslive.ui.view.NobilityView
import com.bribemex.kisslive.ui.view.SVipView
import com.bribemex.kisslive.ui.view.SexAgeView
import com.bribemex.kisslive.ui.view.UserNameView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.util.load

class RoomClubMemberListAdapter(data: List<UserEntity>) :
    BaseQuickAdapter<UserEntity, BaseViewHolder>(R.layout.item_room_club_member, data) {

    /**
     * Layout position of the one row whose slide layout is open, or -1 when none is; convert
     * closes every other row when it binds.
     */
    var openPosition = -1

    var callback: Callback? = null

    /**
     * openPosition is cleared before the redraw, so the rebind of that row sees a mismatch and
     * closes it.
     */
    fun closeAll() {
        if (openPosition != -1) {
            val position = openPosition
            openPosition = -1
            notifyItemChanged(position)
        }
    }

    override fun convert(helper: BaseViewHolder?, entity: UserEntity?) {
        helper?.let { holder ->
            holder.getView<SlideLayout>(R.id.slide)?.run {
                // creators may remove anyone but the creator, admins only plain members
                setEnable(
                    (RoomDataCenter.instance.isRoomCreator() && entity?.role != RoomUser.RoleType.CREATOR.value)
                            || (RoomDataCenter.instance.isRoomAdmin()
                            && entity?.role != RoomUser.RoleType.CREATOR.value
                            && entity?.role != RoomUser.RoleType.ADMIN.value)
                )
                // Holders are recycled and may keep another row's slide state, so every row except
                // the recorded one gets setOpen(false, true).
                if (holder.layoutPosition != openPosition) {
                    setOpen(false, true)
                }
                // When a row opens it becomes openPosition and the previous open row is redrawn,
                // which closes it. For example, with row 2 open, opening row 5 records 5 and
                // redraws row 2. Closing a row by hand does not reset openPosition.
                this.setOnStateChangeListener(object : SlideLayout.OnStateChangeListener {
                    override fun onChange(view: SlideLayout?, isOpen: Boolean) {
                        if (isOpen) {
                            val position = openPosition
                            openPosition = holder.layoutPosition
                            if (position != -1) {
                                notifyItemChanged(position)
                            }
                        }
                    }

                    override fun closeAll(view: SlideLayout?): Boolean {
                        return false
                    }
                })
            }
        }

        helper?.getImageView(R.id.ivHead)?.load(entity?.headImg)

        helper?.setText(R.id.onlineDescTv, entity?.onlineDesc)

        helper?.let { holder ->
            holder.getImageView(R.id.ivRole)?.let {
                // The creator and admins get their own badge and a visible identity tag with its
                // own background and text; everyone else gets the member icon.
                if (entity?.role == RoomUser.RoleType.CREATOR.value) {
                    it.setImageResource(R.mipmap.ic_room_message_creator_badge)

                    holder.getTextView(R.id.identity_icon)?.run {
                        isVisible = true
                        setBackground(it.resources.getDrawable(R.mipmap.host_identity_icon))
                        text = it.resources.getString(R.string.room_role_owner)
                    }
                } else if (entity?.role == RoomUser.RoleType.ADMIN.value) {
                    it.setImageResource(R.mipmap.ic_room_message_admin_badge)

                    holder.getTextView(R.id.identity_icon)?.run {
                        isVisible = true
                        setBackground(it.resources.getDrawable(R.mipmap.admin_identity_icon))
                        text = it.resources.getString(R.string.room_role_manager)
                    }
                } else {
                    // The tag is hidden explicitly so that a recycled holder does not keep a
                    // creator or admin tag from an earlier row.
                    holder.getTextView(R.id.identity_icon)?.run {
                        isVisible = false
                    }
                    it.setImageResource(R.mipmap.ic_member)
                }
            }
        }

        helper?.let { holder ->
            holder.getTextView(R.id.delTv)?.setOnClickListener {
                callback?.onDelete(holder.layoutPosition)
            }
        }
    }

    override fun onViewAttachedToWindow(helper: BaseViewHolder) {
        super.onViewAttachedToWindow(helper)
        try {
            // The entity is taken from data by the holder's layout position; an out-of-range index
            // throws, is caught and printed, and leaves these views as they were.
            val entity = data[helper.layoutPosition]
            // Null svipLevel and nobility fall back to 0 for the name, while the level views below
            // get the raw, possibly null, values.
            helper.getView<UserNameView>(R.id.userName)?.setName(entity?.nickName, entity?.svipLevel?:0, entity?.nobility?:0,
                Color.parseColor("#ffffff"), 16f)
            helper.getView<SexAgeView>(R.id.sexAgeView)?.setSexAndAge(entity?.sex, entity?.age)
            helper.getView<SVipView>(R.id.svipView)?.setVipLevel(entity?.svipLevel)
            helper.getView<NobilityView>(R.id.nobilityView)?.setNobility(entity?.nobility, true)
            helper.getView<VipView>(R.id.vipView)?.setVipLevel(entity?.costLevel)
            helper.getView<CharmView>(R.id.charmView)?.setLevel(entity?.receiveLevel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface Callback {
        fun onDelete(position: Int)
    }
}
