/*
 * Binds invitable friends into rows with avatar, nickname and an invite button, and forwards
 * invite taps to an optional listener with that row's user id.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.ui.widget.TouchDownButton
import com.bribemex.kisslive.util.load
import com.google.android.material.imageview.ShapeableImageView

class DominoFriendAdapter(data: List<UserEntity>) :
    BaseQuickAdapter<UserEntity, BaseViewHolder>(R.layout.item_domino_friend, data) {

    var inviteDominoClickListener: InviteDominoClickListener? = null

    interface InviteDominoClickListener {
        fun onClick(userId: String?)
    }

    override fun convert(holder: BaseViewHolder?, entity: UserEntity?) {
        if (entity == null || holder == null) return
        holder.getView<ShapeableImageView>(R.id.item_domino_friend_avatar)?.apply {
            load(this, entity.headImg)
        }
        holder.getTextView(R.id.item_domino_friend_name)?.apply {
            text = entity.nickName ?: ""
        }
        // The click listener is set again on each bind so it captures this row's entity and not
        // one from a recycled row. With no listener assigned, taps do nothing.
        holder.getView<TouchDownButton>(R.id.item_domino_friend_invite)?.setOnClickListener {
            inviteDominoClickListener?.onClick(entity.userId)
        }
    }
}
