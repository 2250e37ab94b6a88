/*
 * Renders a chat message that carries a custom attachment as a preview card with an image, a
 * title, an intro text and an action label, and sets a click action for each attachment kind.
 * setMessage reads the attachment straight from an IMMessage; any other message is cast to
 * V2TIMMessage, and its custom element bytes are parsed by CustomAttachParser. Room invites and
 * room shares post EventJoinRoom on the default EventBus, and the other kinds open screens through
 * Navigator. The room, user and web share branches report browse and click behaviour through
 * AppApi.uploadBehavior. showLoading and hideLoading forward to the hosting BaseActivity's loading
 * dialog.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

import androidx.cardview.widget.CardView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomInviteAttachment
import com.bribemex.kisslive.nim.chatroom.module.DynamicShareAttachment
import com.bribemex.kisslive.nim.chatroom.module.FriendMatchGreetAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomShareAttachment
import com.bribemex.kisslive.nim.chatroom.module.SweetGreetAttachment
import com.bribemex.kisslive.nim.chatroom.module.UserShareAttachment
import com.bribemex.kisslive.nim.chatroom.module.WebShareAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.setNick
import com.bribemex.kisslive.util.ViewUtil
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.imsdk.v2.V2TIMMessage

import java.nio.charset.StandardCharsets

import kotlinx.android.synthetic.main.nim_message_room_invite_view.view.*

import org.greenrobot.eventbus.EventBus

class P2PRoomInviteView@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(context, attrs, defStyleAttr) {

    init {
        // Inflates the layout with this card as parent, so the synthetic ids used below (img,
        // titleTv, introductionTv, tagTv, body, backgroundLay, joinTv) resolve against these child
        // views.
        View.inflate(context, R.layout.nim_message_room_invite_view, this)
    }

    /**
     * Every call first resets the intro line limit and hides the tag, because only the invite
     * branch changes them; a card that was last bound to a tagged invite would otherwise keep
     * them.
     */
    fun setMessage(message: Any, isOther: Boolean) {
        introductionTv?.maxLines = 2
        tagTv?.visibility = View.GONE
        var attachment: MsgAttachment? = null
        if (message is IMMessage) attachment = message.attachment
        else{
            val customAttachParser = CustomAttachParser()
            // Any message that is not an IMMessage is cast to V2TIMMessage, so another type throws
            // ClassCastException. The custom element's raw bytes are decoded as UTF-8 text before
            // parsing.
            attachment = customAttachParser.parse(String((message as V2TIMMessage).customElem.data, StandardCharsets.UTF_8))
        }

        // With no attachment, the views keep their earlier content apart from the reset above; an
        // attachment of a type no branch matches is likewise left unbound.
        if(attachment == null) {
            return
        }
        when (attachment) {
            is ChatRoomInviteAttachment -> {
                // Every branch builds its image URL through StringUtil.getImageUrl with the same
                // size suffix and falls back to the default image from ImageLoaderKit.
                val url = StringUtil.getImageUrl(attachment.roomCoverImage,"_100x100_0_100")
                Loader.load(url, img, ImageLoaderKit.getDefaultImage())
                titleTv.setNick(attachment.roomName)
                // Any exception here is swallowed, for example from a non-numeric tagColor in
                // toInt or a rejected string in parseColor, so the intro or tag may be left partly
                // set.
                try {
                    // An empty room introduction falls back to the invite text chosen by the app
                    // language key, or to an empty string when that language is missing; otherwise
                    // the introduction is Base64-decoded.
                    if(attachment.roomIntroduce.isNullOrEmpty()){
                        introductionTv?.text = ""
                        if (!attachment.inviteContent.isNullOrEmpty()) {
                            introductionTv?.text = "${attachment.inviteContent[AppUtil.getAppLanguageString()] ?: ""}"
                            // The tag shows only when a tag name map and a non-blank colour are
                            // present, and the intro then shrinks to one line to make room.
                            if(attachment.tagName != null&&attachment.tagName.isNotEmpty()&&!attachment.tagColor.isNullOrBlank()){
                                introductionTv?.maxLines = 1
                                // tagColor holds a signed decimal int. If its top byte is zero it
                                // becomes #RRGGBB and parses as opaque; otherwise it becomes
                                // #AARRGGBB. Example: "16711680" gives ushr 24 = 0, so "#FF0000";
                                // "-16776961" is 0xFF0000FF, giving ushr 24 = 255, so "#FF0000FF".
                                tagTv?.background = ViewUtil.getTagDrawable(
                                    context,
                                    Color.parseColor(attachment.tagColor.toInt().let { if (it ushr 24 == 0) String.format("#%06X", it) else String.format("#%08X", it) }), 4,false
                                )
                                tagTv?.text = "${attachment.tagName[AppUtil.getAppLanguageString()] ?: ""}"
                                tagTv?.visibility = View.VISIBLE
                            }
                        }
                    }else{
                        introductionTv?.text = StringUtil.getContentFromBase64(attachment.roomIntroduce)
                    }
                }catch (e: Exception) {

                }

                body?.setOnClickListener {
                    // For an invite from someone else, the inviter's id, nickname and identity are
                    // passed on only when both id and nickname are non-blank. Otherwise, and for
                    // one's own invites, only the room id and cover are posted.
                    if(isOther){
                        //别人邀请
                        if(!attachment.inviteId.isNullOrBlank()&&!attachment.inviteFromNickName.isNullOrBlank()){
                            EventBus.getDefault().post(EventJoinRoom(attachment.roomId, attachment.inviteId, attachment.inviteFromNickName, attachment.inviteFromIdentity, attachment.roomCoverImage ?: ""))
                        }else{
                            EventBus.getDefault().post(EventJoinRoom(attachment.roomId, attachment.roomCoverImage ?: ""))
                        }
                    }else{
                        //自己邀请
                        EventBus.getDefault().post(EventJoinRoom(attachment.roomId, attachment.roomCoverImage ?: ""))
                    }
                }
                // Only invites get a background image; every other branch clears it with null, so
                // a reused card does not keep the invite background.
                backgroundLay?.setBackgroundResource(R.mipmap.ic_message_invite_room_bg)
                joinTv?.text = resources.getString(R.string.join)
            }
            is RoomShareAttachment -> {
                val url = StringUtil.getImageUrl(attachment.image,"_100x100_0_100")
                Loader.load(url, img, ImageLoaderKit.getDefaultImage())
                titleTv.setNick(attachment.title)
                introductionTv?.text = attachment.content
                body?.setOnClickListener {
                    // A room share has no cover to pass, so an empty string is posted in its
                    // place.
                    EventBus.getDefault().post(EventJoinRoom(attachment.roomId, ""))
                    //一对一消息    点击次数 分享房间
                    AppApi.uploadBehavior("一对一消息", "", "点击", "分享房间", "" , attachment.roomId)
                }
                backgroundLay?.setBackgroundDrawable(null)
                // The browse report that follows runs on every setMessage call for this
                // attachment, not once per message; the click report runs on each tap.
                joinTv?.text = resources.getString(R.string.join)
                //一对一消息     浏览次数 分享房间
                AppApi.uploadBehavior("一对一消息", "", "浏览", "分享房间", "" , attachment.roomId)
            }
            is UserShareAttachment -> {
                val url = StringUtil.getImageUrl(attachment.image,"_100x100_0_100")
                Loader.load(url, img, ImageLoaderKit.getDefaultImage())
                titleTv.setNick(attachment.title)
                introductionTv?.text = attachment.content
                body?.setOnClickListener {
                    // Opens the shared user's profile by id, then reports the click with that id.
                    Navigator.navToProfile(context, attachment.userId)
                    AppApi.uploadBehavior("一对一消息", "", "点击", "分享名片", "" , attachment.userId)
                }
                backgroundLay?.setBackgroundDrawable(null)
                joinTv?.text = resources.getString(R.string.share_user_check)
                //一对一消息        浏览次数 分享名片
                AppApi.uploadBehavior("一对一消息", "", "浏览", "分享名片", "" , attachment.userId)
            }
            is WebShareAttachment -> {
                val url = StringUtil.getImageUrl(attachment.image,"_100x100_0_100")
                Loader.load(url, img, ImageLoaderKit.getDefaultImage())
                titleTv.setNick(attachment.title)
                introductionTv?.text = attachment.content
                body?.setOnClickListener {
                    // isFullPage picks the full-screen web page over the normal one; both get an
                    // empty title.
                    if(attachment.isFullPage){
                        Navigator.navToHtmlFullScreen(context, attachment.url, "")
                    }else{
                        Navigator.navToHtml(context, attachment.url, "")
                    }
                    //一对一消息        分享 web
                    AppApi.uploadBehavior("一对一消息", "", "点击", "分享web", "" , attachment.url)
                }
                backgroundLay?.setBackgroundDrawable(null)
                joinTv?.text = resources.getString(R.string.share_user_check)
                //一对一消息        分享 web
                AppApi.uploadBehavior("一对一消息", "", "浏览", "分享web", "" , attachment.url)
            }
            is DynamicShareAttachment -> {
                val url = StringUtil.getImageUrl(attachment.image,"_100x100_0_100")
                Loader.load(url, img, ImageLoaderKit.getDefaultImage())
                titleTv.setNick(attachment.title)
                introductionTv?.text = attachment.content
                body?.setOnClickListener {
                    // Opens the shared dynamic's detail page; unlike the other share kinds, this
                    // branch reports no behaviour.
                    Navigator.nav2DynamicDetail(context, attachment.dynamicId, false)
                }
                backgroundLay?.setBackgroundDrawable(null)
                joinTv?.text = resources.getString(R.string.share_user_check)
            }
            is FriendMatchGreetAttachment -> {
                val url = StringUtil.getImageUrl(attachment.avatar,"_100x100_0_100")
                Loader.load(url, img, ImageLoaderKit.getDefaultImage())
                titleTv.setNick(attachment.nickName)
                // Both greet kinds use a fixed string resource as the intro text, and a click
                // opens the sender's profile.
                introductionTv?.text = context?.resources?.getString(R.string.friend_match_greet)
                body?.setOnClickListener {
                    Navigator.navToProfile(context, attachment.userId)
                }
                backgroundLay?.setBackgroundDrawable(null)
                joinTv?.text = resources.getString(R.string.share_user_check)
            }
            is SweetGreetAttachment -> {
                val url = StringUtil.getImageUrl(attachment.avatar,"_100x100_0_100")
                Loader.load(url, img, ImageLoaderKit.getDefaultImage())
                titleTv.setNick(attachment.nickName)
                introductionTv?.text = context?.resources?.getString(R.string.sweet_greet)
                body?.setOnClickListener {
                    Navigator.navToProfile(context, attachment.userId)
                }
                backgroundLay?.setBackgroundDrawable(null)
                joinTv?.text = resources.getString(R.string.share_user_check)
            }
        }
    }

    /**
     * If the context is not a BaseActivity, the cast throws and the exception is swallowed, so
     * nothing happens.
     */
    fun hideLoading() {
        try {
            (context as BaseActivity).dismissLoadingDialog()
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Same cast as hideLoading, so the dialog appears only when the view sits directly in a
     * BaseActivity context.
     */
    fun showLoading() {
        try {
            (context as BaseActivity).showLoadingDialog()
        } catch (e: java.lang.Exception) {
        }
    }
}
