/*
 * Renders a Billiards invitation card in a chat message and turns a tap into a room join.
 * setMessage takes a Tencent V2TIMMessage, whose custom bytes are parsed as UTF-8 text, or a
 * NetEase IMMessage's attachment. It binds only a P2PBilliardsInviteAttachment. A tap then goes
 * back to a room in the back task or asks for a join through joinRoom and EventBus.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.cardview.widget.CardView

import cn.dranovel.other.utils.SimpleFastDoubleClick

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.nim.chatroom.module.P2PBilliardsInviteAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.floatingview.FloatingView
import com.bribemex.kisslive.util.setSudGameType
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.imsdk.v2.V2TIMMessage

import java.nio.charset.StandardCharsets

import org.greenrobot.eventbus.EventBus

class P2PBilliardsInviteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.nim_message_billiards_invite_view, this)
    }

    private fun joinRoom(roomId: String?, inviteId: String?, inviteFromNickName: String?, inviteFromIdentity: Int, roomPwd: String?, tableId: String?) {
        // A blank room id, invite id, nickname or table id falls back to posting just the room id.
        // For example, a blank nickname loses the table and invite data. roomPwd may be null
        // either way.
        if (roomId.isNullOrBlank() || inviteId.isNullOrBlank() || inviteFromNickName.isNullOrBlank() || tableId.isNullOrBlank()) {
            EventBus.getDefault().post(EventJoinRoom(roomId, ""))

        } else {
            EventBus.getDefault().post(EventJoinRoom(roomId, inviteId, inviteFromNickName, inviteFromIdentity, roomPwd, tableId, ""))
        }
    }

    fun setMessage(message: Any, followed: Boolean) {
        // A message that is not a V2TIMMessage is assumed to be an IMMessage, and the cast throws
        // otherwise. A missing attachment returns with the views untouched.
        val attachment= when (message) {
            is V2TIMMessage -> CustomAttachParser().parse(String(message.customElem.data, StandardCharsets.UTF_8))
                    ?: return
            else -> (message as IMMessage).attachment ?: return
        }
        if (attachment !is P2PBilliardsInviteAttachment) return
        findViewById<TextView?>(R.id.inviteTitle)?.apply { text = attachment.title }
        findViewById<TextView?>(R.id.inviteContent)?.apply { text = attachment.content }
        // Each bind installs a fresh listener capturing this attachment, so recycled views never
        // act on an older invite.
        findViewById<CardView?>(R.id.body)?.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick())
                return@setOnClickListener

            setSudGameType("P2PBilliardsInviteView.OnClick", attachment.gameTableType)

            // The tap is ignored only when the user is in a chat room whose id matches the
            // invite's room id.
            if (!CommonInfoProvider.isInChatRoom || RoomDataCenter.getInstance().roomId != attachment.roomId) {
                if (CommonInfoProvider.hasRoomInBackTask) {
                    try {
                        // This navigates back to the background room, not the invited one. The
                        // floating view is removed whether or not navigation throws.
                        Navigator.nav2ReturnRoom(context)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    FloatingView.getInstance().remove()
                } else {
                    joinRoom(attachment.roomId, attachment.inviteId, attachment.inviteFromNickName, attachment.inviteFromIdentity, attachment.roomPwd, attachment.tableId)
                }
            }
        }
    }

    fun hideLoading() {
        // Works only when the context is a BaseActivity; otherwise the cast exception is swallowed
        // and nothing happens.
        try {
            (context as BaseActivity).dismissLoadingDialog()
        } catch (e: java.lang.Exception) {

        }
    }

    fun showLoading() {
        try {
            (context as BaseActivity).showLoadingDialog()
        } catch (e: java.lang.Exception) {

        }
    }
}
