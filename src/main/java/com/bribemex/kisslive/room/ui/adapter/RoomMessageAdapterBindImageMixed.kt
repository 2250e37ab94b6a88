/*
 * Binds a room message with a RoomImageMixedAttachment into the tv_message TextView. It applies
 * gift-style padding and background and makes a tap open the attachment's banner through NavUtil.
 * The text is the localized content, Base64-decoded and then run through parsingImageMixed.
 */
package com.bribemex.kisslive.room.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.nim.chatroom.module.RoomImageMixedAttachment
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.getLanguageValue

internal suspend fun RoomMessageAdapter.bindImageMixedContent(item: RoomMsg, helper: BaseViewHolder) {
    // Messages with any other attachment type leave the view untouched.
    val attachment = (item.attachment as? RoomImageMixedAttachment) ?: return
    val tvMsg = helper.getView<TextView>(R.id.tv_message)
    tvMsg?.setPadding(getDpInt(8),getDpInt(5),getDpInt(8),getDpInt(5))
    tvMsg?.setBackgroundResource(R.mipmap.bg_chat_message_gift)
    tvMsg?.let { tvMessage ->
        tvMessage.setOnClickListener {
            attachment.banner?.let {
                NavUtil.nav(tvMessage.context, it)
            }
        }
        // A missing msgContent or a missing localized value becomes an empty string before
        // decoding.
        val msgContent = attachment.msgContent?.let {
            getLanguageValue(it)?.toString()
        } ?: ""
        val content = StringUtil.getContentFromBase64(msgContent)
        tvMessage.text = parsingImageMixed(content, tvMessage)
    }
}
