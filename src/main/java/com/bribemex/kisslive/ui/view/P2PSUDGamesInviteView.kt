/*
 * Renders a peer-to-peer game invitation as a card and, on tap, sends the user either back to a
 * room still held in the back task or into the invited room. setMessage accepts a Tencent IM
 * V2TIMMessage, whose custom element bytes are parsed by CustomAttachParser, or a NetEase
 * IMMessage, whose attachment is read directly. It then fills the title, content and icon from
 * whichever of the four supported attachment types it got. The click handler reads
 * CommonInfoProvider and RoomDataCenter when the tap happens, not when the message is bound.
 * joinRoom does not navigate itself: it posts an EventJoinRoom on the default EventBus for
 * whatever subscriber handles room entry.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.dranovel.other.utils.SimpleFastDoubleClick
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.nim.chatroom.module.P2PClobberAttachment
import com.bribemex.kisslive.nim.chatroom.module.P2PLiarsMasterAttachment
import com.bribemex.kisslive.nim.chatroom.module.P2PMonsterCrushAttachment
import com.bribemex.kisslive.nim.chatroom.module.P2PSnakesAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.floatingview.FloatingView
import com.bribemex.kisslive.util.setSudGameType
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.imsdk.v2.V2TIMMessage
import org.greenrobot.eventbus.EventBus

class P2PSUDGamesInviteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CardView(context, attrs, defStyleAttr) {

    init {
        // Inflates with this CardView as the root, so the findViewById calls in setMessage resolve
        // against the inflated children.
        inflate(context, R.layout.nim_message_billiards_invite_view, this)
    }

    private fun joinRoom(
        roomId: String?,
        inviteId: String?,
        inviteNickName: String?,
        inviteIdentity: Int,
        inviteRoomPwd: String?,
        tableId: String?,
    ) {
        // The full invite event is posted only when roomId, inviteId, inviteNickName and tableId
        // are all non-blank; inviteRoomPwd may be null or blank either way. For example, a tableId
        // of "" falls through to the room-only event, and a null roomId is passed on as it is.
        if (!(roomId.isNullOrBlank() || inviteId.isNullOrBlank() || inviteNickName.isNullOrBlank() || tableId.isNullOrBlank())) {
            EventBus.getDefault().post(
                EventJoinRoom(roomId, inviteId, inviteNickName, inviteIdentity, inviteRoomPwd, tableId, "")
            )
        } else {
            EventBus.getDefault().post(EventJoinRoom(roomId, ""))
        }
    }

    /**
     * 设置消息数据
     * @param message 支持两种消息类型：IMMessage（网易云信）或 V2TIMMessage（腾讯云IM）
     */
    fun setMessage(message: Any,canJump:Boolean){

        // 解析消息附件
        val attachment = when (message) {
            is V2TIMMessage -> {
                // 腾讯云IM消息
                val customParser = CustomAttachParser()
                // String(ByteArray) decodes as UTF-8. If parsing yields null, the method returns
                // before touching any view, so text and listeners set by an earlier bind stay in
                // place.
                customParser.parse(String(message.customElem.data)) ?: return
            }
            else -> {
                // 网易云信消息
                (message as IMMessage).attachment ?: return
            }
        }
        
        // The four branches differ only in the icon and the tag passed to setSudGameType, so any
        // change to the click flow must be repeated in each. An attachment of any other type sets
        // no text, image or listener.
        if (attachment is P2PLiarsMasterAttachment){
            findViewById<TextView>(R.id.inviteTitle)?.text = attachment.title
            findViewById<TextView>(R.id.inviteContent)?.text = attachment.content
            findViewById<ImageView>(R.id.img)?.apply {
                setImageResource(R.mipmap.ic_liars_master_p2p)
            }
            findViewById<CardView>(R.id.body)?.setOnClickListener {
                // A tap inside the fast double-click window is ignored, so one gesture cannot fire
                // navigation or the join event twice.
                if (SimpleFastDoubleClick.isFastDoubleClick()){
                    return@setOnClickListener
                }
                // This runs before the room check, so the game type is recorded even when the user
                // is already in the invited room and the tap does nothing else.
                setSudGameType("P2PLiarsMasterInviteView.OnClick",attachment.gameTableType)
                // The click acts unless the user is already in the invited room. For example, with
                // isInChatRoom true and RoomDataCenter.roomId equal to attachment.roomId, both
                // sides of the OR are false and the tap only sets the game type.
                if (!CommonInfoProvider.isInChatRoom|| RoomDataCenter.instance.roomId != attachment.roomId){//未在房间
                    // A room still held in the back task takes priority: the user is returned to
                    // that room rather than to the invited one, and no join event is posted.
                    if (CommonInfoProvider.hasRoomInBackTask){//从房间出来后没有成功销毁
                        try {
                            Navigator.nav2ReturnRoom(context)
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                        // This runs whether or not nav2ReturnRoom threw, because the exception is
                        // only printed.
                        FloatingView.getInstance().remove()
                    }else{
                        joinRoom(attachment.roomId,attachment.inviteId,attachment.inviteFromNickName,attachment.inviteFromIdentity,attachment.roomPwd,attachment.tableId)
                    }
                }
            }
        }else if(attachment is P2PMonsterCrushAttachment){
            findViewById<TextView>(R.id.inviteTitle)?.text = attachment.title
            findViewById<TextView>(R.id.inviteContent)?.text = attachment.content
            findViewById<ImageView>(R.id.img)?.apply {
                setImageResource(R.mipmap.ic_monster_p2p)
            }
            findViewById<CardView>(R.id.body)?.setOnClickListener {
                if (SimpleFastDoubleClick.isFastDoubleClick()){
                    return@setOnClickListener
                }
                setSudGameType("P2PMonsterCrushInviteView.OnClick",attachment.gameTableType)
                if (!CommonInfoProvider.isInChatRoom|| RoomDataCenter.instance.roomId != attachment.roomId){//未在房间
                    if (CommonInfoProvider.hasRoomInBackTask){//从房间出来后没有成功销毁
                        try {
                            Navigator.nav2ReturnRoom(context)
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                        FloatingView.getInstance().remove()
                    }else{
                        joinRoom(attachment.roomId,attachment.inviteId,attachment.inviteFromNickName,attachment.inviteFromIdentity,attachment.roomPwd,attachment.tableId)
                    }
                }
            }
        }else if(attachment is P2PSnakesAttachment){
            findViewById<TextView>(R.id.inviteTitle)?.text = attachment.title
            findViewById<TextView>(R.id.inviteContent)?.text = attachment.content
            findViewById<ImageView>(R.id.img)?.apply {
                setImageResource(R.mipmap.ic_snakes_p2p)
            }
            findViewById<CardView>(R.id.body)?.setOnClickListener {
                if (SimpleFastDoubleClick.isFastDoubleClick()){
                    return@setOnClickListener
                }
                setSudGameType("P2PSnakesInviteView.OnClick",attachment.gameTableType)
                if (!CommonInfoProvider.isInChatRoom|| RoomDataCenter.instance.roomId != attachment.roomId){//未在房间
                    if (CommonInfoProvider.hasRoomInBackTask){//从房间出来后没有成功销毁
                        try {
                            Navigator.nav2ReturnRoom(context)
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                        FloatingView.getInstance().remove()
                    }else{
                        joinRoom(attachment.roomId,attachment.inviteId,attachment.inviteFromNickName,attachment.inviteFromIdentity,attachment.roomPwd,attachment.tableId)
                    }
                }
            }
        }else if(attachment is P2PClobberAttachment){
            findViewById<TextView>(R.id.inviteTitle)?.text = attachment.title
            findViewById<TextView>(R.id.inviteContent)?.text = attachment.content
            findViewById<ImageView>(R.id.img)?.apply {
                setImageResource(R.mipmap.ic_clobber_p2p)
            }
            findViewById<CardView>(R.id.body)?.setOnClickListener {
                if (SimpleFastDoubleClick.isFastDoubleClick()){
                    return@setOnClickListener
                }
                setSudGameType("P2PClobberInviteView.OnClick",attachment.gameTableType)
                if (!CommonInfoProvider.isInChatRoom|| RoomDataCenter.instance.roomId != attachment.roomId){//未在房间
                    if (CommonInfoProvider.hasRoomInBackTask){//从房间出来后没有成功销毁
                        try {
                            Navigator.nav2ReturnRoom(context)
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                        FloatingView.getInstance().remove()
                    }else{
                        joinRoom(attachment.roomId,attachment.inviteId,attachment.inviteFromNickName,attachment.inviteFromIdentity,attachment.roomPwd,attachment.tableId)
                    }
                }
            }
        }
        // This runs after the type branches, so canJump = false clears any listener just attached.
        // It also clears the listener when the attachment matched no branch.
        if (!canJump) findViewById<CardView>(R.id.body)?.setOnClickListener(null)

    }

    /**
     * If context is not a BaseActivity, the cast throws and the empty catch swallows it, so no
     * dialog is dismissed and nothing is reported.
     */
    fun hideLoading() {
        try {
            (context as BaseActivity).dismissLoadingDialog()
        } catch (e: Exception) {
        }
    }

    /**
     * As with hideLoading, a context that is not a BaseActivity means no dialog is shown and no
     * error is raised.
     */
    fun showLoading() {
        try {
            (context as BaseActivity).showLoadingDialog()
        } catch (e: Exception) {
        }
    }
}
