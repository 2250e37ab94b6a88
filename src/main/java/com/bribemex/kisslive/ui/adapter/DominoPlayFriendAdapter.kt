/*
 * Binds DominoPlayFriendEntity rows into the same item_domino_friend layout used for UserEntity
 * friends, reading the avatar from headImage, and reports invite taps through its own nested
 * listener interface.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.DominoPlayFriendEntity
import com.bribemex.kisslive.ui.widget.TouchDownButton
import com.bribemex.kisslive.util.load
import com.google.android.material.imageview.ShapeableImageView

class DominoPlayFriendAdapter(data: List<DominoPlayFriendEntity>) :
    BaseQuickAdapter<DominoPlayFriendEntity, BaseViewHolder>(R.layout.item_domino_friend, data) {

    var inviteDominoClickListener: InviteDominoClickListener? = null

    interface InviteDominoClickListener {
        fun onClick(userId: String?)
    }

    override fun convert(holder: BaseViewHolder?, entity: DominoPlayFriendEntity?) {
        // Rows with a null holder or entity are skipped, which leaves the recycled view showing
        // whatever it held before.
        if (entity == null || holder == null) return
        holder.getView<ShapeableImageView>(R.id.item_domino_friend_avatar)?.apply {
            load(this, entity.headImage)
        }
        holder.getTextView(R.id.item_domino_friend_name)?.apply {
            text = entity.nickName ?: ""
        }
        // Registered again on every bind so the callback sends this entity's userId, which may be
        // null.
        holder.getView<TouchDownButton>(R.id.item_domino_friend_invite)?.setOnClickListener {
            inviteDominoClickListener?.onClick(entity.userId)
        }
    }
}
