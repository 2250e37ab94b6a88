/*
 * Binds one barrage item: mirrors the layout direction onto the background container, then picks a
 * badge image and nickname color from the sender's role and shows the nickname with a trailing
 * colon. A missing badge or nickname view ends the bind early, and exceptions are swallowed, so an
 * item may be left partly updated.
 */
package com.bribemex.kisslive.room.ui.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.model.BarrageData
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.util.ViewUtil
import com.orient.tea.barragephoto.adapter.BarrageAdapter

open class BaseRoomBarrageViewHolder(
	view: View,
	c: Context
) :
	BarrageAdapter.BarrageViewHolder<BarrageData>(view) {

	/**
	 * Stored from the constructor; onBind reads colors through the badge view's context instead.
	 */
	var context: Context = c

	override fun onBind(data: BarrageData) {
		// we need check view null case, may be NPE occurs
		try {
			val layoutBg =
				itemView.findViewById<ViewGroup>(R.id.ll_invite_to_seat_bg)
			layoutBg?.layoutDirection =
				if (ViewUtil.isRtl()) View.LAYOUT_DIRECTION_RTL
				else View.LAYOUT_DIRECTION_LTR


			val mBadge =
				itemView.findViewById<ImageView>(R.id.iv_badge)
			if (mBadge == null) return


			val chatWord =
				itemView.findViewById<TextView>(R.id.nickTv)
			if (chatWord == null) return
			val role = data.role
			// Creator and admin get their own badge and color; member gets a badge with white
			// text; any other role hides the badge.
			if (role == RoomUser.RoleType.CREATOR.value) {
				mBadge.visibility = View.VISIBLE
				mBadge.setImageResource(R.mipmap.ic_room_message_creator_badge)
				chatWord.setTextColor(mBadge.context.resources.getColor(R.color.room_nick_color_creator))
			} else if (role == RoomUser.RoleType.ADMIN.value) {
				mBadge.visibility = View.VISIBLE
				mBadge.setImageResource(R.mipmap.ic_room_message_admin_badge)
				chatWord.setTextColor(mBadge.context.resources.getColor(R.color.room_nick_color_admin))
			} else if (role == RoomUser.RoleType.MEMBER.value) {
				// Members use the same plain nick color as other users without a role badge.
				mBadge.visibility = View.VISIBLE
				mBadge.setImageResource(R.mipmap.ic_member)
				chatWord.setTextColor(Color.WHITE)
			} else {
				mBadge.visibility = View.GONE
				chatWord.setTextColor(Color.WHITE)
			}
			// A nick of Ann shows as Ann:.
			chatWord.text = "${data.nick}:"
		} catch (e: Exception) {
		}
	}
}
