/*
 * Shows a card for a domino game invite carried in a chat message and turns a tap on it into
 * entering the invited room. setMessage takes the attachment from either message type, fills the
 * title and content, and wires the click. The click either returns to a room held in the back task
 * or hands the invite to joinRoom, which posts a join event for other code to handle.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.dranovel.other.utils.SimpleFastDoubleClick
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.nim.chatroom.module.P2PDominoInviteAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.floatingview.FloatingView
import com.bribemex.kisslive.util.setSudGameType
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.imsdk.v2.V2TIMMessage
import org.greenrobot.eventbus.EventBus

class P2PDominoInviteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CardView(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.nim_message_domino_invite_view, this)
    }


    /**
     * Posts an EventJoinRoom on the default EventBus instead of navigating itself. pwd is passed
     * along but plays no part in the completeness check.
     */
    private fun joinRoom(
        roomId: String?, inviteId: String?, inviteFromNickName: String?, inviteFromIdentity: Int, pwd: String?, tableId: String?
    ) {
        // The full invite is sent only when room, invite, inviter name and table are all
        // non-blank; if tableId is empty, the event carries just roomId and an empty string.
        if (!roomId.isNullOrBlank() && !inviteId.isNullOrBlank() && !inviteFromNickName.isNullOrBlank() && !tableId.isNullOrBlank()) {
            EventBus.getDefault().post(
                EventJoinRoom(
                    roomId, inviteId, inviteFromNickName, inviteFromIdentity, pwd, tableId, ""
                )
            )
        } else {
            EventBus.getDefault().post(EventJoinRoom(roomId, ""))
        }
    }

    fun setMessage(message: Any, showTopTime: Boolean) {
        //显示邀请框
        val attachment: MsgAttachment = when (message) {
            is V2TIMMessage -> {
                val customAttachParser = CustomAttachParser()
                // The custom element's raw bytes are read as a string and parsed; a null result
                // ends setMessage with the view unchanged.
                customAttachParser.parse(String(message.customElem.data)) ?: return
            }
            else -> {
                (message as IMMessage).attachment ?: return
            }
        }
        if (attachment is P2PDominoInviteAttachment) {
            attachment.apply {
                findViewById<TextView>(R.id.inviteTitle)?.text = title
                findViewById<TextView>(R.id.inviteContent)?.text = content

                findViewById<CardView>(R.id.body)?.setOnClickListener {
                    // Taps that follow an earlier one too quickly are dropped.
                    if (SimpleFastDoubleClick.isFastDoubleClick()) {
                        return@setOnClickListener
                    }
                    // 前往游戏
                    setSudGameType("P2PDominoInviteView.OnClick", attachment.gameTableType)
                    // Nothing happens when the user is already in the room the invite points to.
                    if (!CommonInfoProvider.isInChatRoom || RoomDataCenter.getInstance().roomId != roomId) {
                        // With a room held in the back task, the invite is not joined; the
                        // floating view is removed even if navigation threw.
                        if (P2PDominoInviteView@ CommonInfoProvider.hasRoomInBackTask) {
                            try {
                                Navigator.nav2ReturnRoom(this@P2PDominoInviteView.context)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            FloatingView.getInstance().remove()
                        } else {
                            joinRoom(roomId, inviteId, inviteFromNickName, inviteFromIdentity, roomPwd, tableId)
                        }
                    }

                }
            }
        }
    }

    /**
     * 隐藏加载中...
     */
    fun hideLoading() {
        // If the context is not a BaseActivity, the cast throws and the exception is ignored, so
        // both loading methods then do nothing.
        try {
            (context as BaseActivity).dismissLoadingDialog()
        } catch (e: Exception) {

        }
    }

    /**
     * 显示加载中...
     */
    fun showLoading() {
        try {
            (context as BaseActivity).showLoadingDialog()
        } catch (e: Exception) {

        }
    }
}
