/*
 * Shows previously used accounts as rows with avatar, nickname and identity ID, using the shared
 * load and setNick helpers. The adapter adds no click handling of its own.
 */
package com.bribemex.kisslive.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.setNick

class FacebookLoginRecordAdapter(data: List<UserEntity>) : BaseQuickAdapter<UserEntity, BaseViewHolder>(R.layout.item_face_book_login_record, data) {

	override fun convert(holder: BaseViewHolder?, data: UserEntity?) {
		load(holder?.itemView?.findViewById(R.id.headIv), data?.headImg)
		setNick(holder?.itemView?.findViewById(R.id.tvNickName), data?.nickName)
		holder?.itemView?.findViewById<TextView>(R.id.tvUidSimple)?.run {
			// A null entity or identityId prints as "ID: null" through string interpolation.
			text = "ID: ${data?.identityId}"
		}
	}

}
