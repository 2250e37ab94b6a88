/*
 * A chat card for a Ludo game invitation that turns a tap into an EventJoinRoom posted on the
 * default EventBus. setMessage extracts the attachment from either SDK's message type and wires
 * the click listener only for a ChatRoomLudoInviteAttachment. showLoading and hideLoading let a
 * caller drive the hosting activity's loading dialog.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.cardview.widget.CardView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomLudoInviteAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.imsdk.v2.V2TIMMessage

import java.nio.charset.StandardCharsets

import org.greenrobot.eventbus.EventBus

class P2PLudoInviteView : CardView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.nim_message_ludo_invite_view, this)
    }

    /**
     * The message must be a V2TIMMessage or an IMMessage, since other types fail the cast. A null
     * attachment or one of another class returns without setting a listener.
     */
    fun setMessage(message: Any, isInvite: Boolean) {
        val attachment = when (message) {
            is V2TIMMessage -> {
                val customAttachParser = CustomAttachParser()
                customAttachParser.parse(String(message.customElem.data, StandardCharsets.UTF_8))
            }
            else -> {
                (message as IMMessage).attachment
            }
        } ?: return
        if (attachment is ChatRoomLudoInviteAttachment) {
            findViewById<CardView?>(R.id.body)?.setOnClickListener {
                // The full invite event, with the room id also stored in
                // CommonInfoProvider.waitingForJoinLudoRoomId, is posted only when isInvite is
                // true and both the inviter id and the nickname are non-blank. Otherwise only a
                // plain join by room id is posted.
                if (isInvite && !attachment.inviteId.isNullOrBlank() && !attachment.inviteFromNickName.isNullOrBlank()) {
                    CommonInfoProvider.waitingForJoinLudoRoomId = attachment.roomId
                    EventBus.getDefault().post(EventJoinRoom(attachment.roomId,attachment.inviteId,attachment.inviteFromNickName,attachment.inviteFromIdentity,""))
                } else {
                    EventBus.getDefault().post(EventJoinRoom(attachment.roomId, ""))
                }
            }
        }
    }

    /**
     * Any exception is swallowed, so in a context that is not a BaseActivity this and showLoading
     * do nothing.
     */
    fun hideLoading() {
        try {
            (context as BaseActivity).dismissLoadingDialog()
        } catch (e: Exception) {
        }
    }

    fun showLoading() {
        try {
            (context as BaseActivity).showLoadingDialog()
        } catch (e: Exception) {
        }
    }
}
