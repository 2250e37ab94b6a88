/*
 * Shows the users who can be invited from a room, each with a checkbox, and keeps each row's
 * selection in that user's `isSelected` flag inside the adapter's own data list. `check` and
 * `unCheck` look a user up by id, and `click` works by row position; all three change the flag and
 * then refresh the row, so `convert` redraws the checkbox from it. The VIP badge is set when a row
 * is attached to the window, not in `convert`.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.ui.view.SexAgeView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.setNick

/**
 * 类的作用：房间邀请好友列表
 */
class RoomInviteFriendsAdapter(data: List<UserEntity>) :
    BaseQuickAdapter<UserEntity, BaseViewHolder>(R.layout.item_user_invite, data) {

    /**
     * Selects the first user whose id matches. Nothing happens on an empty list or when no id
     * matches, and the row is refreshed only if the flag actually changed from unselected.
     */
    fun check(userId: String) {
        if (!CollectionUtil.isEmpty(data)) {
            for (userEntity in data) {
                if (userEntity.userId == userId) {
                    if (userEntity.isSelected == false) {
                        userEntity.isSelected = true
                        notifyItemChanged(data.indexOf(userEntity))
                    }
                    // Stops at the first match, so a later entry with the same userId is never
                    // touched.
                    break
                }
            }
        }
    }

    /**
     * Flips the flag and returns the new state: an unselected row at position 3 becomes selected
     * and returns true. A position outside the list throws from the list access.
     */
    fun click(pos: Int): Boolean {
        val isSelected = data[pos].isSelected
        data[pos].isSelected = !isSelected
        notifyItemChanged(pos)
        return !isSelected
    }

    /**
     * Mirrors `check`: it clears the flag only on a selected match and refreshes only that row.
     */
    fun unCheck(userId: String) {
        if (!CollectionUtil.isEmpty(data)) {
            for (userEntity in data) {
                if (userEntity.userId == userId) {
                    if (userEntity.isSelected == true) {
                        userEntity.isSelected = false
                        notifyItemChanged(data.indexOf(userEntity))
                    }
                    break
                }
            }
        }
    }

    override fun convert(holder: BaseViewHolder?, item: UserEntity?) {
        // Without a context, nothing on the row is bound.
        if (mContext == null) return

        val headIv = holder?.getImageView(R.id.headIv)
        headIv?.let {
            Loader.load(
                StringUtil.getImageUrl(item?.headImg, ""),
                headIv,
                ImageLoaderKit.getDefaultImage()
            )
        }

        setNick(holder?.getTextView(R.id.nickTv), item?.nickName)
        holder?.getView<SexAgeView>(R.id.rootHolder)?.setSexAndAge(item?.sex, item?.age)
        holder?.getView<SexAgeView>(R.id.sex_age_view)?.visibility = android.view.View.GONE // the seat invite list's pill
        val selectIv = holder?.getImageView(R.id.checkBox)
        // A null item shows as unselected, so a recycled row never keeps an old tick.
        selectIv?.isSelected = item?.isSelected ?: false
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Reads the list at the row's current position each time it comes on screen, so the badge
        // follows the latest data.
        val user = data[holder.layoutPosition]
        holder.getView<VipView>(R.id.vipView)?.setVipLevel(user?.costLevel)
    }
}
