/*
 * Lists recommended users with avatar, nickname and sex and age, and keeps a multi-select set in
 * selected. click toggles that set, and convert reads it to mark each row's checkbox. Tapping the
 * avatar or the nickname opens that user's profile and reports a behavior event through AppApi.
 */
package com.bribemex.kisslive.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.view.SexAgeView
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.parseNick

/**
 * 动态推荐用户引导
 */
class DynamicRecommendUserAdapter(list: List<UserEntity>?) : BaseQuickAdapter<UserEntity, BaseViewHolder>(R.layout.item_dynamic_recommend_user, list) {

	/**
	 * Membership relies on UserEntity equality through contains and remove, so equal entities
	 * count as a single selection.
	 */
	val selected = ArrayList<UserEntity>()

	/**
	 * Toggles the user at this position in selected and redraws only that row. An out-of-range
	 * position throws from data[position].
	 */
	fun click(position: Int) {
		val user = data[position]
		if (selected.contains(user)) {
			selected.remove(user)
			notifyItemChanged(position)
		} else {
			selected.add(user)
			notifyItemChanged(position)
		}
	}

	override fun convert(holder: BaseViewHolder?, user: UserEntity?) {
		holder?.itemView?.findViewById<ImageView>(R.id.headIv)?.run {
			load(this, user?.headImg)
			setOnClickListener {
				Navigator.navToProfile(context, user?.userId)
				AppApi.uploadBehavior("动态关注", "点击", "个人头像")
			}
		}
		holder?.itemView?.findViewById<TextView>(R.id.tvNickName)?.run {
			text = user?.nickName?.parseNick()
			setOnClickListener {
				Navigator.navToProfile(context, user?.userId)
				AppApi.uploadBehavior("动态关注", "点击", "个人资料", "用户昵称")
			}
		}
		holder?.itemView?.findViewById<SexAgeView>(R.id.sexAge)?.run {
			setSexAndAge(user?.sex, user?.age)
		}
		holder?.itemView?.findViewById<ImageView>(R.id.checkBox)?.run {
			// The checkbox image follows isSelected, so it shows whether this user is currently in
			// selected.
			this.isSelected = selected.contains(user)
		}
	}
}
