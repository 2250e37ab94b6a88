/*
 * Binds a grid of users for picking one PK team, where `isATeam` says whether team A or team B is
 * being picked. A user with no head image is drawn as an empty seat, with no checkbox and no
 * stroke. A user already in the other team is outlined in that team's colour, dimmed and given no
 * checkbox. Any other user gets a checkbox whose drawable matches the picking team and whose
 * selected state mirrors membership in that team. `isATeam` is read at bind time, so rows must be
 * refreshed after it changes.
 */
package com.bribemex.kisslive.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.RoomPKInfoEntity.GroupUser
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView

class RoomPkPickUserAdapter(data: List<GroupUser>) :
    BaseQuickAdapter<GroupUser, BaseViewHolder>(R.layout.item_room_pk_pick_user, data) {

    /**
     * Chooses the team being picked: true for A, false for B. It drives the stroke colours and the
     * checkbox drawable in `convert`.
     */
    var isATeam = true


    override fun convert(holder: BaseViewHolder?, item: GroupUser?) {
        // The row is skipped if the holder or avatar view is missing or the item is null.
        val avatarIv = holder?.getView<ShapeableImageView?>(R.id.avatarIv) ?: return
        item ?: return
        // In the empty-seat case, alpha, stroke and padding are reset because the holder may have
        // shown a filled or dimmed seat before.
        if (item.headImg.isNullOrBlank()) {
            avatarIv.apply {
                alpha = 1F
                holder.getView<AppCompatCheckBox>(R.id.userIsPicked)?.gone()
                strokeWidth = 0F
                setPadding(0, 0, 0, 0)
                setImageResource(R.mipmap.bg_pk_seat_normal)
            }
            return
        }
        avatarIv.load(StringUtil.getImageUrl(item.headImg, ""))
        // The default stroke is the picking team's colour, "#FF2CAE" for A and "#2C7EFF" for B. It
        // is overridden below for users already in the other team.
        avatarIv.strokeColor =
            ColorStateList.valueOf(Color.parseColor(if (isATeam) "#FF2CAE" else "#2C7EFF"))
        avatarIv.strokeWidth = 1.dpInt.toFloat()
        // The 1 dp padding keeps the image inside the 1 dp stroke.
        avatarIv.setPadding(1.dpInt, 1.dpInt, 1.dpInt, 1.dpInt)
        // Resets a dimming left over from a reused row.
        avatarIv.alpha = 1F
        if (isATeam) {
            // When picking A, a user already in B cannot be picked and is shown in B's colour at
            // 0.6 alpha.
            if (item.pkInBTeam) {
                avatarIv.strokeColor = ColorStateList.valueOf(Color.parseColor("#2C7EFF"))
                avatarIv.strokeWidth = 1.dpInt.toFloat()
                avatarIv.alpha = 0.6F
                holder.getView<AppCompatCheckBox>(R.id.userIsPicked)?.gone()
            } else {
                holder.getView<AppCompatCheckBox>(R.id.userIsPicked)?.apply {
                    visible()
                    background = ContextCompat.getDrawable(
                        mContext,
                        R.drawable.selector_pk_a_user
                    )
                    // The tick shows whether the user is already in team A.
                    isSelected = item.pkInATeam
                }
            }
        } else {
            // The mirror case: when picking B, users already in A are dimmed in A's colour and
            // cannot be picked.
            if (item.pkInATeam) {
                avatarIv.strokeColor = ColorStateList.valueOf(Color.parseColor("#FF2CAE"))
                avatarIv.strokeWidth = 1.dpInt.toFloat()
                avatarIv.alpha = 0.6F
                holder.getView<AppCompatCheckBox>(R.id.userIsPicked)?.gone()
            } else {
                holder.getView<AppCompatCheckBox>(R.id.userIsPicked)?.apply {
                    visible()
                    background = ContextCompat.getDrawable(
                        mContext,
                        R.drawable.selector_pk_b_user
                    )
                    // The tick shows whether the user is already in team B.
                    isSelected = item.pkInBTeam
                }
            }
        }

    }

}
