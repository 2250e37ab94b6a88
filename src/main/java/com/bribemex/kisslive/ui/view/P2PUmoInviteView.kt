/*
 * Renders an Umo game invitation card and, on tap, either returns to a room held in the back task
 * or posts an EventJoinRoom for the invited room. setMessage decodes the message from either IM
 * SDK into an attachment and binds only P2PUmoInviteAttachment. The click flow reads
 * CommonInfoProvider and RoomDataCenter at tap time and records the game type through
 * setSudGameType before deciding. Calling setMessage with canJump false removes the tap action
 * after binding.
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
import com.bribemex.kisslive.nim.chatroom.module.P2PUmoInviteAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.floatingview.FloatingView
import com.bribemex.kisslive.util.setSudGameType
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.imsdk.v2.V2TIMMessage
import org.greenrobot.eventbus.EventBus

class P2PUmoInviteView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.nim_message_umo_invite_view, this)
    }

    private fun joinRoom(
        roomId: String?,
        inviteId: String?,
        inviteNickName: String?,
        inviteIdentity: Int,
        inviteRoomPwd: String?,
        tableId:String?,
    ) {
        // Every one of roomId, inviteId, inviteNickName and tableId must be non-blank to send the
        // detailed event; otherwise only roomId and an empty string are posted. For example, a
        // null inviteNickName reduces the event to EventJoinRoom(roomId, "").
        if (!(roomId.isNullOrBlank() ||inviteId.isNullOrBlank() || inviteNickName.isNullOrBlank() || tableId.isNullOrBlank())){
            EventBus.getDefault().post(EventJoinRoom(roomId, inviteId, inviteNickName, inviteIdentity,inviteRoomPwd, tableId,""))
        }else{
            EventBus.getDefault().post(EventJoinRoom(roomId,""))
        }
    }

    /**
     * 设置消息数据
     * @param message 支持两种消息类型：IMMessage（网易云信）或 V2TIMMessage（腾讯云IM）
     */
    fun setMessage(message: Any, canJump: Boolean) {
        // 解析消息附件
        val attachment = when (message) {
            is V2TIMMessage -> {
                // 腾讯云IM消息
                val customParser = CustomAttachParser()
                // The custom element bytes are decoded as UTF-8 before parsing. A null result
                // returns early and leaves earlier bound text and listener unchanged.
                customParser.parse(String(message.customElem.data)) ?: return
            }
            else -> {
                // 网易云信消息
                (message as IMMessage).attachment ?: return
            }
        }
        
        // Any other attachment type leaves title, content and listener untouched.
        if (attachment is P2PUmoInviteAttachment) {
            findViewById<TextView>(R.id.inviteTitle)?.text = attachment.title
            findViewById<TextView>(R.id.inviteContent)?.text = attachment.content
            findViewById<CardView>(R.id.body)?.setOnClickListener {
                if (SimpleFastDoubleClick.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                // The game type is set on every accepted tap, before checking whether the user is
                // already in the invited room.
                setSudGameType("P2PUmoInviteView.OnClick", attachment.gameTableType)
                // Nothing more happens when the user is in a chat room whose id equals
                // attachment.roomId; any other room id, or not being in a room, continues below.
                if (!CommonInfoProvider.isInChatRoom|| RoomDataCenter.instance.roomId != attachment.roomId) {//未在房间
                    // A room left in the back task wins over the invitation: the user is sent back
                    // to it, and the floating view is removed even if that navigation threw.
                    if (CommonInfoProvider.hasRoomInBackTask) {//从房间出来后没有成功销毁
                        try {
                            Navigator.nav2ReturnRoom(context)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        FloatingView.getInstance().remove()
                    } else {
                        joinRoom(attachment.roomId, attachment.inviteId, attachment.inviteFromNickName, attachment.inviteFromIdentity, attachment.roomPwd, attachment.tableId)
                    }
                }
            }
        }
        // Placed after binding, so canJump = false always ends with no click listener on body,
        // even for an attachment of another type.
        if (!canJump) findViewById<CardView>(R.id.body)?.setOnClickListener(null)
    }

    /**
     * If the cast to BaseActivity fails, the empty catch discards the error and no dialog changes.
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
