/*
 * Binds each team member of a PK room to a seat cell, sizing the cell by how many seats the list
 * holds and drawing either an empty seat or the member's avatar. An empty seat shows a normal or
 * locked image and a button that reports lockSeat or unLockSeat with the row position to
 * btnListener. An occupied seat gets a team-coloured ring and background, and its button reports
 * removeUser with the member. The flags isATeam and showName are read on every bind, so rows
 * already on screen only change after the list is refreshed.
 */
package com.bribemex.kisslive.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.RoomPKInfoEntity
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.bribemex.kisslive.util.inVisible as invisible

class RoomPkTeamUserAdapter(data: List<RoomPKInfoEntity.GroupUser>) :
    BaseQuickAdapter<RoomPKInfoEntity.GroupUser, BaseViewHolder>(
        R.layout.item_pk_team_user, data
    ) {

    /**
     * Receives seat-button taps; while it is null, tapping the button does nothing.
     */
    var btnListener: BtnListener? = null

    /**
     * Picks the team colours: true gives the pink ring and red background, false the blue ones.
     */
    var isATeam: Boolean = true
    /**
     * When true, the cell shows the nickname and hides the seat button, overriding what the avatar
     * branch set; when false, it shows the button and hides the name.
     */
    var showName: Boolean = true


    override fun convert(holder: BaseViewHolder?, item: RoomPKInfoEntity.GroupUser?) {
        if (item == null || holder == null) {
            return
        }

        // Seat size depends on how many seats are shown
        val clTeam = holder.getView<ConstraintLayout>(R.id.roomPkSeatRoot)
        if (clTeam != null) {
            val params = clTeam.layoutParams as ViewGroup.LayoutParams
            // The size of the whole list decides the cell shape, not the row's position: one seat
            // fills the parent both ways (-1 is MATCH_PARENT), two wrap the width but fill the
            // height (-2 is WRAP_CONTENT), and four or any other count wrap both.
            when (data.size) {
                1 -> {
                    params.width = -1
                    params.height = -1
                    clTeam.layoutParams = params
                }
                2 -> {
                    params.width = -2
                    params.height = -1
                    clTeam.layoutParams = params
                }
                4 -> {
                    params.width = -2
                    params.height = -2
                    // The margin is set on the seat's own params (its parent's kind), which
                    // carry the width and height just set.
                    (params as ViewGroup.MarginLayoutParams).topMargin = 20.dpInt
                    clTeam.layoutParams = params
                }

                else -> {
                    params.width = -2
                    params.height = -2
                    (params as ViewGroup.MarginLayoutParams).topMargin = 12.dpInt
                    clTeam.layoutParams = params
                }
            }
        }

        val userImg = holder.getView<ShapeableImageView>(R.id.roomPkSeatUser)
        if (userImg != null) {
            // A blank head image marks the seat as empty, so the ring and padding left by an
            // occupied seat are cleared and the coloured background is hidden while keeping its
            // space.
            if (item.headImg.isNullOrBlank()) {
                userImg.strokeWidth = 0f
                userImg.setPadding(0, 0, 0, 0)

                val userHeadBg = holder.getView<ShapeableImageView>(R.id.pkSeatUserBg)
                userHeadBg?.invisible()

                // The lock flag decides both the seat image here and whether the button below
                // reports lockSeat or unLockSeat.
                if (!item.lock) {
                    userImg.setImageResource(R.mipmap.bg_pk_seat_normal)
                } else {
                    userImg.setImageResource(R.mipmap.bg_pk_seat_locked)
                }

                val btnRemoveUser = holder.getImageView(R.id.pkSeatUserBtn)
                if (btnRemoveUser != null) {
                    btnRemoveUser.visible()
                    if (!item.lock) {
                        btnRemoveUser.setImageResource(R.mipmap.ic_pk_lock_seat)
                        btnRemoveUser.setOnClickListener {
                            // layoutPosition is read when the tap happens, so the index passed on
                            // matches the row as it is laid out at that moment.
                            btnListener?.lockSeat(holder.layoutPosition)
                        }
                    } else {
                        btnRemoveUser.setImageResource(R.mipmap.ic_pk_un_lock_seat)
                        btnRemoveUser.setOnClickListener {
                            btnListener?.unLockSeat(holder.layoutPosition)
                        }
                    }
                }
            } else {
                // The avatar address comes from StringUtil.getImageUrl, given the stored head
                // image and a size suffix.
                userImg.load(StringUtil.getImageUrl(item.headImg, "_200x200_0_100"))
                userImg.strokeColor = ColorStateList.valueOf(
                    Color.parseColor(
                        if (isATeam) "#FF2CAE" else "#2C7EFF"
                    )
                )
                // Ring width and padding are both 1dp here, and the empty-seat branch resets both
                // to zero so a recycled cell does not keep them.
                userImg.strokeWidth = 1.dpInt.toFloat()
                val padding = 1.dpInt
                userImg.setPadding(padding, padding, padding, padding)

                val userHeadBg = holder.getView<ShapeableImageView>(R.id.pkSeatUserBg)
                if (userHeadBg != null) {
                    userHeadBg.visible()
                    if (isATeam) {
                        userHeadBg.setBackgroundResource(R.mipmap.bg_pk_p2p_user_seat_red)
                    } else {
                        userHeadBg.setBackgroundResource(R.mipmap.bg_pk_p2p_user_seat_blue)
                    }
                }

                val btnRemoveUser = holder.getImageView(R.id.pkSeatUserBtn)
                if (btnRemoveUser != null) {
                    btnRemoveUser.visible()
                    btnRemoveUser.setImageResource(R.mipmap.ic_pk_remove_user)
                    btnRemoveUser.setOnClickListener {
                        // The lambda captures this row's member object, so removeUser receives the
                        // member itself rather than a position.
                        btnListener?.removeUser(item)
                    }
                }
            }

        }

        // This block runs after the avatar branch and sets the button's final visibility, so with
        // showName true no seat button is shown at all.
        if (showName) {
            val tvUsername = holder.getTextView(R.id.pkSeatUserName)
            if (tvUsername != null) {
                if (item.nickName.isNullOrBlank()) {
                    // Invisible rather than gone keeps the space of the name line even when a seat
                    // has no nickname.
                    tvUsername.invisible()
                } else {
                    tvUsername.visible()
                    tvUsername.text = item.nickName
                }
            }

            val btnRemoveUser = holder.getImageView(R.id.pkSeatUserBtn)
            if (btnRemoveUser != null) {
                btnRemoveUser.gone()
            }

        } else {
            val btnRemoveUser = holder.getImageView(R.id.pkSeatUserBtn)
            if (btnRemoveUser != null) {
                btnRemoveUser.visible()
            }
            val tvUsername = holder.getTextView(R.id.pkSeatUserName)
            if (tvUsername != null) {
                tvUsername.gone()
            }
        }
    }


    /**
     * Callbacks for the seat button: removeUser gets the member of an occupied seat, while
     * lockSeat and unLockSeat get the adapter position of an empty seat.
     */
    interface BtnListener {
        fun removeUser(item: RoomPKInfoEntity.GroupUser)
        fun lockSeat(index: Int)
        fun unLockSeat(index: Int)
    }
}
