/*
 * An invitation card for the newer Ludo game that shows the invite's title and content and decides
 * what a tap does. A tap first passes a fast double-click guard and records the game table type.
 * It then does nothing if the user is already in that room. It returns to a room held in the back
 * task if there is one. Otherwise it posts an EventJoinRoom through joinRoom. showLoading and
 * hideLoading drive the hosting BaseActivity's loading dialog and ignore failures.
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
import com.bribemex.kisslive.nim.chatroom.module.P2PNewLudoInviteAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.floatingview.FloatingView
import com.bribemex.kisslive.util.setSudGameType
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.imsdk.v2.V2TIMMessage

import java.nio.charset.StandardCharsets

import org.greenrobot.eventbus.EventBus

class P2PNewLudoInviteView : CardView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.nim_message_new_ludo_invite_view, this)
    }

    /**
     * The full invite event is sent only when roomId, inviteId, nickname and tableId are all
     * non-blank, while roomPwd may be null. For example, a blank tableId drops to
     * EventJoinRoom(roomId, ""), losing the inviter details.
     */
    private fun joinRoom(roomId: String?, inviteId: String?, inviteFromNickName: String?, inviteFromIdentity: Int, roomPwd: String?, tableId: String?) {
        if (roomId.isNullOrBlank() || inviteId.isNullOrBlank() || inviteFromNickName.isNullOrBlank() || tableId.isNullOrBlank()) {
            EventBus.getDefault().post(EventJoinRoom(roomId, ""))
        } else {
            EventBus.getDefault().post(EventJoinRoom(roomId, inviteId, inviteFromNickName, inviteFromIdentity, roomPwd, tableId, ""))
        }
    }

    /**
     * The message must be a V2TIMMessage or an IMMessage. A null attachment, or an attachment that
     * is not a P2PNewLudoInviteAttachment, leaves the title, content and listener untouched.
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
        if (attachment is P2PNewLudoInviteAttachment) {
            findViewById<TextView?>(R.id.inviteTitle)?.let {
                it.text = attachment.title
            }
            findViewById<TextView?>(R.id.inviteContent)?.let {
                it.text = attachment.content
            }
            findViewById<CardView?>(R.id.body)?.let {
                it.setOnClickListener {
                    // A second tap arriving too soon after the first is dropped, so two join
                    // events are not posted.
                    if (SimpleFastDoubleClick.isFastDoubleClick()) {
                        return@setOnClickListener
                    }
                    // The game type is set before the room checks, so it is recorded even when the
                    // tap ends up doing nothing.
                    setSudGameType("P2PNewLudoInviteView.OnClick", attachment.gameTableType)
                    // The card acts only when the user is outside any chat room or in a different
                    // room from the one invited to.
                    if (!CommonInfoProvider.isInChatRoom || RoomDataCenter.getInstance().roomId != attachment.roomId) {
                        // When a room is kept in the back task, the user is sent back to that room
                        // instead of joining the invited one.
                        if (CommonInfoProvider.hasRoomInBackTask) {
                            try {
                                Navigator.nav2ReturnRoom(context)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // This sits outside the try, so the floating view is removed even when
                            // navigation throws.
                            FloatingView.getInstance().remove()
                        } else {
                            joinRoom(attachment.roomId, attachment.inviteId, attachment.inviteFromNickName, attachment.inviteFromIdentity, attachment.roomPwd, attachment.tableId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Any exception, including a context that is not a BaseActivity, is swallowed and the call
     * does nothing.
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
