/*
 * Drives the chat room's public message list: each RoomMsg picks a layout by its itemType, and
 * convert sends it to one bind method for that type. Most bind methods build a
 * SpannableStringBuilder that mixes text, colour spans and inline image spans, then put it in the
 * row's TextView. Rows that carry a sender header also call createMsgFromView, and often
 * refreshBackground for the bubble. Row clicks either call the room controller from RoomDataCenter
 * or forward to the OnMessageClickListener that the owner installs with setOnMessageClick. Two
 * span caches are shared by every row, and rows are recycled, so each bind resets the views that
 * an earlier message may have changed.
 */
package com.bribemex.kisslive.room.ui.adapter

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.simple_network_engine.other.DebugLog

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.engine.SensitiveFilter
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventRoomMessageCopyShow
import com.bribemex.kisslive.model.RedEnvelopesEntity
import com.bribemex.kisslive.model.RedEnvelopesReceiveEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.HttpUrlProvider
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomDialAttachment
import com.bribemex.kisslive.nim.chatroom.module.EmojiAttachment
import com.bribemex.kisslive.nim.chatroom.module.GameWheelMorePlayerWantJoinAttachment
import com.bribemex.kisslive.nim.chatroom.module.GameWheelWinnerAttachment
import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment
import com.bribemex.kisslive.nim.chatroom.module.RedEnvelopesAddAttachment
import com.bribemex.kisslive.nim.chatroom.module.RedEnvelopesReceiveAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomPkR2RWillStart
import com.bribemex.kisslive.nim.chatroom.module.RoomThemeChangedAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomUserBanAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomUserKickAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomUserMuteMessageAttachment
import com.bribemex.kisslive.nim.chatroom.util.GiftType
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.data.roomWelcomeBtnCache
import com.bribemex.kisslive.room.data.roomWelcomeListCache
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.adapter.MedalLittleListAdapter
import com.bribemex.kisslive.ui.view.CharmView
import com.bribemex.kisslive.ui.view.FamilyView
import com.bribemex.kisslive.ui.view.IdIconView
import com.bribemex.kisslive.ui.view.NobilityView
import com.bribemex.kisslive.ui.view.OfficialView
import com.bribemex.kisslive.ui.view.UserNameView
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.CopyAndTranslationPop
import com.bribemex.kisslive.ui.widget.pop.CopyPop
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.SVipResProvider
import com.bribemex.kisslive.util.languageValue
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.dp
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.getLanguageValue
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.isFreeMode
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.preLoad
import com.bribemex.kisslive.util.setSudGameType
import com.bribemex.kisslive.util.timeStamp2DateStr
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView

import java.lang.ref.SoftReference
import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

import pl.droidsonroids.gif.AnimationListener
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView
import com.bumptech.glide.Glide

/**
 * Multi-type adapter: the layout for a row comes from the itemType-to-layout table registered in
 * init, and the row is filled by convert, which dispatches on the same itemType.
 */
class RoomMessageAdapter(data: List<RoomMsg>) : BaseMultiItemQuickAdapter<RoomMsg, BaseViewHolder>(data) {

    /**
     * Image spans reused across all rows, keyed by a resource name or a level string. An entry is
     * stored only when the drawable resolves, so a missing resource is looked up again on every
     * bind.
     */
    private val cacheSpan = HashMap<String, VerticalImageSpan?>()
    /**
     * Colour spans reused across rows, keyed by the colour string given to getColorSpan, or by a
     * colour int's string in handleNormalMsg. Reuse inside one builder is limited, because setting
     * an already attached span again moves it instead of adding a second one.
     */
    private val textColorSpan = HashMap<String, ForegroundColorSpan?>()


    /**
     * Many types share item_chat_room_msg_normal, so their bind methods may only look up views
     * that this layout has. Type 0 has a layout here but no branch in convert, so its rows are
     * inflated and never filled.
     */
    init {
        addItemType(0, R.layout.item_chat_room_msg_invisibility)
        addItemType(4, R.layout.item_chat_room_msg_chat)
        addItemType(1, R.layout.item_chat_room_msg_red)
        addItemType(2, R.layout.item_chat_room_msg_emoji)
        addItemType(3, R.layout.item_chat_room_msg_normal)
        addItemType(6, R.layout.item_chat_room_message_enter)
        addItemType(9, R.layout.item_chat_room_message_treasure_gift_guide)
        addItemType(10, R.layout.item_chat_room_msg_normal)
        addItemType(11, R.layout.item_chat_room_msg_normal)
        addItemType(12, R.layout.item_chat_room_msg_red)
        addItemType(27, R.layout.item_chat_room_msg_send_red)

        addItemType(13, R.layout.item_chat_room_msg_normal)
        addItemType(14, R.layout.item_chat_room_announcement)
        addItemType(15, R.layout.item_chat_room_msg_normal)

        addItemType(17, R.layout.item_chat_room_msg_image)

        addItemType(18, R.layout.item_chat_room_msg_normal)
        addItemType(19, R.layout.item_chat_room_msg_normal)
        addItemType(20, R.layout.item_chat_room_msg_normal)

        addItemType(21, R.layout.item_chat_room_msg_normal)
        addItemType(22, R.layout.item_chat_room_msg_normal)
        addItemType(23, R.layout.item_chat_room_warm_up)
        addItemType(24, R.layout.item_chat_room_domino_invite)

        addItemType(25, R.layout.item_chat_room_msg_normal)
        addItemType(26, R.layout.item_chat_room_pk_r2r_will_start)

    }

    /**
     * Guide row shown after a treasure chest is claimed. Tapping it opens the gift panel aimed at
     * the room's manager.
     */
    private fun bindTreasureGiftGuide(helper: BaseViewHolder) {
        val itemContent = helper.itemView.findViewById<ViewGroup>(R.id.itemContent)
        if (itemContent != null) {
            itemContent.setOnClickListener {
                // Ignores rapid repeat taps so the gift panel is not opened twice.
                if (SimpleFastDoubleClick.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                // Room info is read when the tap happens, not at bind time. If the room info is
                // gone by then, the tap does nothing.
                val roomInfo = RoomDataCenter.getInstance().roomInfo
                if (roomInfo != null) {
                    RoomDataCenter.getInstance().controller.showGiftView(
                        roomInfo.managerUserId,
                        roomInfo.managerNickName,
                        roomInfo.managerHeadImg
                    )
                    AppApi.uploadBehavior("", null, "", "领取宝箱后给主播送礼物引导")
                }
            }
        }
    }


    /**
     * Announcement row: shows the announcement text after parseNick, in white. Only the room
     * creator gets an edit shortcut.
     */
    private fun bindAnnouncement(helper: BaseViewHolder, msg: RoomMsg) {

        val textView = helper.itemView.findViewById<TextView>(R.id.tv_message)
        if (textView != null) {
            textView.text = msg.content.parseNick()
            textView.setTextColor(Color.WHITE)
        }

        val settingIv = helper.itemView.findViewById<ImageView>(R.id.settingIv)
        if (settingIv != null) {
            // The creator check is made at bind time. A recycled row gets its edit icon hidden
            // again in the else branch, so a non-creator never sees an icon left over from another
            // row.
            if (RoomDataCenter.getInstance().isRoomCreator) {

                settingIv.setOnClickListener {

                    AppApi.uploadBehavior("", null, "", "公告快捷编辑")
                    // The current announcement text is handed to the editor, with null content
                    // passed as a blank string.
                    RoomDataCenter.getInstance().controller.showRoomAnnouncementSend(msg.content ?: "")
                }

                // Reserves 32dp on the trailing side of the description so the text does not run
                // under the edit icon. Under RTL the padding moves to the left edge.
                if (!ViewUtil.isRtl()) {
                    helper.itemView.findViewById<TextView>(R.id.tvDesc)?.setPadding(
                        0,
                        0,
                        32.dpInt,
                        0
                    )
                } else {
                    helper.itemView.findViewById<TextView>(R.id.tvDesc)?.setPadding(
                        32.dpInt,
                        0,
                        0,
                        0
                    )
                }
                // Moves the icon 8dp toward the trailing edge: +8dp in LTR, -8dp in RTL.
                settingIv.translationX = ((if (ViewUtil.isRtl()) -1 else 1) * 8.dp).toFloat()
                settingIv.visibility = View.VISIBLE
            } else {
                settingIv.visibility = View.GONE
            }
        }
    }

    /**
     * Follow-the-host prompt row: loads the host's avatar, then shows either the followed state or
     * a tappable follow prompt, depending on roomInfo.isAttention.
     */
    private fun bindAttention(helper: BaseViewHolder) {
        val headImg = helper.itemView.findViewById<ImageView>(R.id.ivHead)
        if (headImg != null) {
            val roomInfo = RoomDataCenter.getInstance().roomInfo
            Loader.load(
                StringUtil.getImageUrl(roomInfo?.managerHeadImg, ""),
                headImg,
                ImageLoaderKit.getDefaultImage()
            )
        }

        val roomInfo = RoomDataCenter.getInstance().roomInfo
        if (roomInfo?.isAttention == "1") {
            // setAttentioned also clears the click listener, so a recycled row that shows the
            // followed state cannot fire a follow again.
            setAttentioned(helper)
        } else {
            val textView = helper.itemView.findViewById<TextView>(R.id.itemMessageInfo)
            if (textView != null) {
                textView.text = mContext.resources.getString(R.string.follow_guide)
            }

            val attentionStatusIv = helper.itemView.findViewById<ImageView>(R.id.attentionStatusIv)
            if (attentionStatusIv != null) {
                attentionStatusIv.setImageResource(R.mipmap.ic_follow)
            }
            val itemContent = helper.itemView.findViewById<ViewGroup>(R.id.itemContent)
            if (itemContent != null) {
                itemContent.setOnClickListener {
                    // The host id falls back to a blank string when room info is missing at tap
                    // time.
                    RoomDataCenter.getInstance().controller.doAttention(
                        RoomDataCenter.getInstance().roomInfo?.managerUserId ?: "",
                        RoomDataCenter.getInstance().roomInfo?.managerNickName
                    )
                    // The row switches to the followed look right after doAttention is called.
                    // What it shows does not depend on the outcome of that call.
                    setAttentioned(helper)

                    AppApi.uploadBehavior("", null, "", "关注主播引导")
                    AppApi.uploadBehavior("", "", "", "公屏引导关注", "", "", RoomDataCenter.getInstance().roomId)
                }
            }
        }



        // Runs on every bind, including rebinds while scrolling, so this event is logged once per
        // bind, not once per message.
        AppApi.uploadBehavior("", "", "", "公屏关注引导", "", "", RoomDataCenter.getInstance().roomId)
    }

    /**
     * Puts the row into its followed state: the following text, the following icon and no click
     * handler.
     */
    private fun setAttentioned(helper: BaseViewHolder) {

        val textView = helper.itemView.findViewById<TextView>(R.id.itemMessageInfo)
        if (textView != null) {
            textView.text = mContext.resources.getString(R.string.following)
        }
        val attentionStatusIv = helper.itemView.findViewById<ImageView>(R.id.attentionStatusIv)
        if (attentionStatusIv != null) {
            attentionStatusIv.setImageResource(R.mipmap.ic_following)
        }

        val itemContent = helper.itemView.findViewById<ViewGroup>(R.id.itemContent)
        if (itemContent != null) {
            itemContent.setOnClickListener(null)
        }
    }

    /**
     * System line announcing that a user wants to join the wheel game: prefix, then nick, then the
     * localized phrase, with each part coloured by setColorSpan.
     */
    private fun bindWheelMorePlayerWantJoin(helper: BaseViewHolder, msg: RoomMsg) {
        if (msg.attachment is GameWheelMorePlayerWantJoinAttachment) {
            val textView = helper.itemView.findViewById<TextView>(R.id.tv_message)
            val spannableStringBuilder = SpannableStringBuilder()

            val attachment = msg.attachment
            if (attachment != null) {
                attachment as GameWheelMorePlayerWantJoinAttachment
                val systemMessage = mContext.getString(R.string.room_msg_system)
                spannableStringBuilder.append(systemMessage).append(": ")
                val nick = attachment.user?.nick.toString().parseNick()
                spannableStringBuilder.append(nick).append(" ")
                val wantJoin = mContext.getString(R.string.room_msg_wheel_someone_want_join)
                spannableStringBuilder.append(wantJoin)

                // setColorSpan finds each part by its first occurrence in the built text. If the
                // nick also appeared inside the system prefix, its colour would land on the prefix
                // instead. Example: prefix "System" with nick "Ann" gives "System: Ann …", with
                // spans at 0..6 and 8..11.
                setColorSpan(spannableStringBuilder, systemMessage, "#FFEEC7", true)
                setColorSpan(spannableStringBuilder, nick, "", true)
                setColorSpan(spannableStringBuilder, wantJoin, "", true)
            }

            textView?.text = spannableStringBuilder
        }
    }

    /**
     * Wheel winner line: system prefix, the winner's nick, then a winner sentence in the app
     * language, with the bonus amount put into it.
     */
    private fun bindWheelWinner(helper: BaseViewHolder, msg: RoomMsg) {
        if (msg.attachment is GameWheelWinnerAttachment) {

            val textView = helper.itemView.findViewById<TextView>(R.id.tv_message)
            val spannableStringBuilder = SpannableStringBuilder()

            val attachment = msg.attachment
            if (attachment != null) {
                attachment as GameWheelWinnerAttachment
                val systemMessage = mContext.getString(R.string.room_msg_system)
                spannableStringBuilder.append(systemMessage).append(": ")
                val nick = attachment.user?.nick.toString().parseNick()
                spannableStringBuilder.append(nick)


                // contents maps language codes to templates. The literal ${diamond} marker is
                // replaced by the bonus. Example: template " won ${diamond}" with bonus 50 becomes
                // " won 50". A language missing from the map gives a blank sentence.
                val winnerMsg =
                    attachment.contents?.get(AppUtil.getAppLanguageString())
                        ?.replace("\${diamond}", attachment.bonus.toString())
                        ?: ""
                spannableStringBuilder.append(winnerMsg)

                val bonus = attachment.bonus.toString()


                setColorSpan(spannableStringBuilder, systemMessage, "#FFEEC7", true)
                setColorSpan(spannableStringBuilder, nick, "#CCCCCC", true)
                // isLast is true here, so the search uses lastIndexOf. That targets the bonus
                // inside the sentence and not a matching run of digits earlier, for example inside
                // the nick.
                setColorSpan(spannableStringBuilder, bonus, "#FFCE04", true, true)

                // Both indexes search the finished text. firstIndex is where the sentence starts
                // and secondIndex is where the bonus starts inside it.
                val firstIndex = spannableStringBuilder.toString().lastIndexOf(winnerMsg)
                val secondIndex = spannableStringBuilder.toString().lastIndexOf(bonus)

                // Example: "System: Bob won 50" puts the sentence at 11 and the bonus at 16,
                // giving white 11..16, gold 16..18 and an empty white span at 18..18. Fresh
                // uncached spans are used because setting the same span object twice would move
                // it. If the template has no marker, secondIndex is -1, setSpan throws, and the
                // catch keeps the text without these white spans.
                try {
                    // text before the bonus
                    spannableStringBuilder.setSpan(
                        getColorSpan("#FFFFFF", false),
                        firstIndex,
                        secondIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // text after the bonus
                    spannableStringBuilder.setSpan(
                        getColorSpan("#FFFFFF", false),
                        secondIndex + bonus.length,
                        spannableStringBuilder.toString().length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } catch (e: Exception) {
                }
            }


            textView?.text = spannableStringBuilder
        }
    }

    /**
     * System line saying the beckoning feature is not open. Only the prefix gets a colour. The
     * message text keeps the view's own text colour.
     */
    private fun bindBeckoningIsNotOpen(holder: BaseViewHolder, msg: RoomMsg) {
        val hello = holder.itemView.findViewById<TextView>(R.id.tv_message)
        val spannableStringBuilder = SpannableStringBuilder()


        val systemMessage = mContext.getString(R.string.room_msg_system)
        spannableStringBuilder.append(systemMessage).append(": ")
        val okMessage = mContext.getString(R.string.msg_beckoning_is_not_open)
        spannableStringBuilder.append(okMessage)

        setColorSpan(spannableStringBuilder, systemMessage, "#FFEEC7", true)

        hello.text = spannableStringBuilder
    }

    /**
     * Game invite card: game logo, player avatars with empty seats, reward or free-mode label, and
     * a join button. An exposure event is logged on every bind.
     */
    private fun bindDominoInvite(helper: BaseViewHolder, msg: RoomMsg) {

        behavior(
            "",
            false,
            msg.inviteGameType,
            "公屏加入游戏邀请",
            if (isFreeMode(msg.rewardGoldsJson)) "" else "",
            RoomDataCenter.getInstance().roomId ?: ""
        )

        // 1.image
        val inviteGameIv = helper.itemView.findViewById<ImageView>(R.id.invite_game_logo)
        // Unknown game types fall back to the ludo artwork, so the logo is never left over from a
        // recycled row.
        when (msg.inviteGameType) {
            "ludo" -> inviteGameIv.setImageResource(R.mipmap.ic_new_ludo_p2p)
            "domino" -> inviteGameIv.setImageResource(R.mipmap.ic_domino_p2p)
            "billiards" -> inviteGameIv.setImageResource(R.mipmap.ic_billiards_p2p)
            "umo" -> inviteGameIv.setImageResource(R.mipmap.ic_umo_p2p)
            "baloot" -> inviteGameIv.setImageResource(R.mipmap.ic_baloot_p2p)
            else -> inviteGameIv.setImageResource(R.mipmap.ic_new_ludo_p2p)
        }

        // 2. user avatars
        helper.itemView.findViewById<LinearLayoutCompat>(R.id.playingUserLL)?.let { playingUserLL ->
            playingUserLL.removeAllViews()


            if (msg.headImageList.isEmpty()) {
                playingUserLL.gone()
            } else {
                // One round 28dp avatar per entry in headImageList, loaded with the default image
                // as placeholder.
                for (item in msg.headImageList) {
                    ShapeableImageView(playingUserLL.context).apply {
                        shapeAppearanceModel = shapeAppearanceModel.toBuilder().setAllCornerSizes(
                            ShapeAppearanceModel.PILL
                        ).build()
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        playingUserLL.addView(this)
                        layoutParams = LinearLayoutCompat.LayoutParams(28.dpInt, 28.dpInt)
                        layout(3.dpInt, 0, 0, 0)

                        Loader.load(StringUtil.getImageUrl(item, ""), this, ImageLoaderKit.getDefaultImage())
                    }
                }


                // Fills the remaining seats with the empty-seat icon. Example: 2 head images and
                // seatsNum 4 give 2 avatars and 2 placeholders. If there are as many or more head
                // images than seatsNum, no placeholders are added.
                if (msg.headImageList.size < msg.seatsNum) {
                    for (index in msg.headImageList.size until msg.seatsNum) {


                        ShapeableImageView(playingUserLL.context).apply {
                            shapeAppearanceModel = shapeAppearanceModel.toBuilder().setAllCornerSizes(
                                ShapeAppearanceModel.PILL
                            ).build()
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            playingUserLL.addView(this)
                            layoutParams = LinearLayoutCompat.LayoutParams(28.dpInt, 28.dpInt)
                            layout(3.dpInt, 0, 0, 0)
                            setImageResource(R.mipmap.ic_room_game_list_no_user)
                        }

                    }
                }
            }
        }


        // 3.free mode
        if (isFreeMode(msg.rewardGoldsJson)) {
            helper.itemView.findViewById<AppCompatTextView>(R.id.playingGameType)?.let {
                it.text = it.context?.resources?.getString(R.string.title_free_mode)
                it.visible()
            }
            helper.itemView.findViewById<View>(R.id.gameRewardLayout1).gone()
            helper.itemView.findViewById<View>(R.id.gameRewardLayout2).gone()
        } else {

            helper.itemView.findViewById<AppCompatTextView>(R.id.playingGameType)?.let {
                it.gone()
            }

            // 4. gold coins
            if (msg.rewardGoldsJson.contains(",")) {
                helper.itemView.findViewById<LinearLayoutCompat>(R.id.gameRewardLayout1)?.let {
                    it.visible()
                }
                helper.itemView.findViewById<LinearLayoutCompat>(R.id.gameRewardLayout2)?.let {
                    it.visible()
                }


                val rewardGoldsSplitList = msg.rewardGoldsJson.split(",")

                helper.itemView.findViewById<AppCompatTextView>(R.id.goldCoinOneTV).text = rewardGoldsSplitList[0]
                helper.itemView.findViewById<AppCompatTextView>(R.id.goldCoinTwoTV).text = rewardGoldsSplitList[1]


            } else {
                helper.itemView.findViewById<LinearLayoutCompat>(R.id.gameRewardLayout1)?.let {
                    it.visible()
                }
                helper.itemView.findViewById<LinearLayoutCompat>(R.id.gameRewardLayout2)?.let {
                    it.gone()
                }
                helper.itemView.findViewById<AppCompatTextView>(R.id.goldCoinOneTV).text = msg.rewardGoldsJson
            }
        }


        // The join listener is attached only when the message has a table id.
        helper.itemView.findViewById<TouchDownTextView>(R.id.itemDominoInviteJoin)?.let { it ->
            if (!msg.tableId.isNullOrBlank()) {
                // A tap stores the game type through setSudGameType and logs the same event fields
                // as the exposure event above, with true as the second argument.
                it.setOnClickListener {


                    setSudGameType("", msg.inviteGameType)
                    behavior(
                        "",
                        true,
                        msg.inviteGameType,
                        "公屏加入游戏邀请",
                        if (isFreeMode(msg.rewardGoldsJson)) "" else "",
                        RoomDataCenter.getInstance().roomId ?: ""
                    )
                }
            }
        }
    }

    /**
     * Warm-up activity card: name, description and formatted start time, plus a subscribe button
     * that depends on time and booking status.
     */
    private fun bindWarmUp(helper: BaseViewHolder, msg: RoomMsg) {
        helper.itemView.findViewById<TextView>(R.id.itemWarmUpName)?.let {
            it.text = "${mContext?.getString(R.string.title_name_chat_room_wrap_up)} ${msg.warmUpName ?: ""}"
        }

        helper.itemView.findViewById<TextView>(R.id.itemWarmUpDescription)?.let {
            it.text = "${mContext?.getString(R.string.title_description_chat_room_wrap_up)} ${msg.warmUpDescription ?: ""}"
        }

        helper.itemView.findViewById<TextView>(R.id.itemWarmUpStartTime)?.let {
            // timeStamp2DateStr formats the start time, which is compared in milliseconds against
            // System.currentTimeMillis below.
            it.text = msg.warmUpStartTime.timeStamp2DateStr()
        }

        helper.itemView.findViewById<TouchDownTextView>(R.id.itemWarmUpSubscription)?.let {
            // only shown while the start is more than ten minutes away
            if ((msg.warmUpStartTime ?: 0L) <= System.currentTimeMillis() || ((msg.warmUpStartTime
                    ?: 0L) - System.currentTimeMillis()) <= (10 * 60 * 1000)
            ) {
                it.gone()
                return@let
            }

            it.visible()






            // Status "1" shows the booked text and sets no click listener. Any other status,
            // including null, shows the subscribe action.
            if ((msg.status ?: "0") == "1") {
                it.text = it.context?.getString(R.string.title_wrap_up_booked)
                it.isSelected = false
            } else {
                it.text = it.context?.getString(R.string.title_wrap_up_subscription)
                it.isSelected = true


                it.setOnClickListener {


                    // Nothing is sent when the activity id is blank.
                    if (msg.activityId.isNullOrBlank()) {
                        return@setOnClickListener
                    }


                    // Goes to the listener set by setOnMessageClick. If no listener is set, the
                    // tap does nothing.
                    mOnMessageClickListener?.subscriptionWarmUp(
                        msg.activityId ?: "",
                        msg.roomId ?: "",
                        msg.userId ?: "",
                        msg.canSubscription
                    )
                }
            }
        }
    }

    /**
     * Appends one image from the mipmap named key_id as a single space with the span over it, then
     * one more plain space as a gap. If the resource is not found, nothing is appended. The span
     * object comes from cacheSpan, so the same instance is shared by all rows.
     */
    private fun addImageSpan(ssb: SpannableStringBuilder, key_id: String, widthDp: Int, heightDp: Int) {
        val one = getImageSpan(key_id, widthDp, heightDp) ?: return
        val start = ssb.length
        val oneSymbol = " "
        ssb.append(oneSymbol)
        ssb.setSpan(one, start, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.append(oneSymbol)
    }

    /**
     * Red packet opened line: "open" text, red-packet icon, "wins" text, coin icon, then the
     * amount drawn with digit images. The sender header is always shown.
     */
    private fun bindRedEnvelopesReceive(helper: BaseViewHolder, msg: RoomMsg) {
        DebugLog.e("", "_")
        DebugLog.e("", "bindRedEnvelopesReceive -->")

        val attachment = msg.attachment
        if (attachment is RedEnvelopesReceiveAttachment) {
            val entity: RedEnvelopesReceiveEntity? = attachment.entity
            createMsgFromView(helper, msg, true)


            val spannableStringBuilder = SpannableStringBuilder()

            val msg_1 = AppApplication.mContext.getString(R.string.open)
            // append returns the same builder, so sb, frameSb, sb2, frameSb2 and sb3 all point to
            // spannableStringBuilder. Each saved length is the index where the next one-space
            // image span starts.
            val sb = spannableStringBuilder.append(msg_1).append(" ")
            setColorSpan(sb, msg_1, "")

            val length = sb.length
            val span = VerticalImageSpan(mContext, R.mipmap.icon_red)
            span.setImageSize(22.dpInt, 25.dpInt)
            val frameSb = sb.append(" ")
            frameSb.setSpan(span, length, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val msg_2 = AppApplication.mContext.getString(R.string.wins)
            val sb2 = sb.append(" ").append(msg_2).append(" ")
            setColorSpan(sb2, msg_2, "")


            val length2 = sb2.length
            val span2 = VerticalImageSpan(mContext, R.mipmap.ic_transfer_gold)
            span2.setImageSize(20.dpInt, 20.dpInt)
            val frameSb2 = sb2.append(" ")
            frameSb2.setSpan(span2, length2, sb2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // amount drawn as digit images
            val sb3 = frameSb2.append("")
            // A null entity or money gives no digits. Example: money 250 gives the chars '2', '5',
            // '0', which map to num_2, num_5 and num_0.
            val number: CharArray = entity?.money?.toString()?.toCharArray() ?: CharArray(0)
            // Under RTL the digits are reversed. Each digit is its own image span, and the layout
            // lays those spans out right to left.
            if (ViewUtil.isRtl()) number.reverse()
            // Digit spans are created fresh on every bind and are not cached, unlike
            // addImageSpan's spans.
            for (x in number) {
                val key_id = "num_$x"
                val frameSpan = VerticalImageSpan(
                    mContext, mContext.resources.getIdentifier(
                        key_id,
                        "mipmap", mContext.packageName
                    )
                )
                frameSpan.setImageSize(10.dpInt, 15.dpInt)
                val length3 = sb3.length
                val msg_3 = " "
                val frameSb3 = sb3.append(msg_3)
                frameSb3.setSpan(frameSpan, length3, sb3.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            val giftTv = helper.itemView.findViewById<TextView>(R.id.giftTv)
            giftTv?.text = sb3

            // Logs a browse event for the room every time this row is bound.
            AppApi.uploadBehavior(
                "", null, "", "", "浏览公屏拆开红包消息", "",
                RoomDataCenter.getInstance().roomId
            )
        }
    }

    /**
     * Shortcut for a cached colour span on the first occurrence of the text.
     */
    private fun setColorSpan(ssb: SpannableStringBuilder, text: String?, jColor: String) {

        setColorSpan(ssb, text, jColor, true)
    }

    /**
     * Shortcut that picks the cache mode and always searches for the first occurrence.
     */
    private fun setColorSpan(ssb: SpannableStringBuilder, text: String?, jColor: String, cache: Boolean) {
        setColorSpan(ssb, text, jColor, cache, false)
    }

    /**
     * Colours one occurrence of text that is already in the builder. The text must be appended
     * before this is called. Null text, or text that cannot be found, changes nothing.
     */
    private fun setColorSpan(
        ssb: SpannableStringBuilder,
        text: String?,
        jColor: String,
        cache: Boolean,
        isLast: Boolean
    ) {
        if (text == null) return
        val textSb: String = ssb.toString()
        // Example: in "Ann sent Ann", text "Ann" gives 0..3 by default, or 9..12 with isLast.
        val start = if (isLast) {
            textSb.lastIndexOf(text)
        } else {
            textSb.indexOf(text)
        }

        val end =
            start + text.length
        if (start >= 0) {
            ssb.setSpan(getColorSpan(jColor, cache), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Red packet sent card: shows the diamond total, with null shown as 0. Tapping it opens the
     * single red packet dialog for this entity.
     */
    private fun bindSendRedPacket(helper: BaseViewHolder, msg: RoomMsg) {
        DebugLog.e("", "_")
        DebugLog.e("", "bindSendRedPacket -->")

        val attachment = msg.attachment
        if (attachment is RedEnvelopesAddAttachment) {
            val entity: RedEnvelopesEntity? = attachment.entity

            createMsgFromView(helper, msg, true)
            val redPacketCoinsGoldTxt = helper.itemView.findViewById<TextView>(R.id.redPacketCoinsGoldTxt)
            redPacketCoinsGoldTxt?.text = (entity?.diamond ?: 0L).toString()
            val redPacketCoinsGoldLayout = helper.itemView.findViewById<RelativeLayout>(R.id.redPacketCoinsGoldLayout)
            redPacketCoinsGoldLayout?.setOnClickListener {
                if (SimpleFastDoubleClick.isFastDoubleClick()) return@setOnClickListener
                // The entity is captured at bind time. A card whose entity is null shows 0 and
                // does nothing on tap.
                if (entity != null) {
                    RoomDataCenter.getInstance().controller.showSingleRedPacketDialog("", entity)
                }
            }
            // Logs an event tagged with the room id on every bind.
            AppApi.uploadBehavior(
                "", null, "", "", "", "",
                RoomDataCenter.getInstance().roomId
            )
        }
    }

    /**
     * Entry line for a user joining the room: badges without a nick, the joiner's nick in gold,
     * then either the plain entered text or the invited-by text.
     */
    private fun bindEnterData(helper: BaseViewHolder, msg: RoomMsg) {
        val spannableStringBuilder = SpannableStringBuilder()
        createMsgCommonView(msg, spannableStringBuilder, false)

        val nick = msg.nickName.parseNick()
        var sb = spannableStringBuilder.append(nick)
        setColorSpan(sb, nick, "#FFCE04", true)
        if (msg.inviteFromNickName.isNullOrBlank()) {
            sb = sb.append(" " + mContext.resources.getString(R.string.enter_live))
        } else {

            // Identity 0 and 1 add the localized owner or admin label in front of the inviter's
            // nick. Any other identity adds no label.
            val leader = when (msg.inviteFromIdentity) {
                0 -> {
                    StringUtil.getAdaptiveStringWithLanguage(mContext.resources.getString(R.string.home_owner), mContext)
                }
                1 -> {
                    StringUtil.getAdaptiveStringWithLanguage(mContext.resources.getString(R.string.home_admin), mContext)
                }
                else -> {
                    ""
                }
            }

            val invitationUserName = "${leader}${msg.inviteFromNickName}"

            // The invite template gets invitationUserName through replace, so the label and the
            // inviter's nick land inside the localized sentence.
            sb = sb.append(
                mContext.resources.getString(R.string.msg_enter_room_by_invite)
                    ?.replace("", invitationUserName)
            )

            // The inviter's name uses the same colour string as the joiner's nick. Since the
            // joiner's nick already carries the cached span for that colour, a fresh span is
            // needed here, or setSpan would move the cached span away from the joiner's nick.
            if (msg.inviteFromIdentity == 0) {
                setColorSpan(sb, invitationUserName, "#FFCE04", false)
            } else {
                setColorSpan(sb, invitationUserName, "", true)
            }


        }



        val itemMessageInfo = helper.itemView.findViewById<TextView>(R.id.itemMessageInfo)
        if (itemMessageInfo != null) {

            itemMessageInfo.text = sb
            // The whole line opens the joiner's profile through onNickNameClick.
            setNickNameClick(itemMessageInfo, msg.fromAccount, msg.sVipLevel)
        }

        // Hidden first so a recycled row never keeps a greeting button from another message.
        helper.itemView.findViewById<ImageView>(R.id.sayHelloIv)?.let {
            it.gone()
        }


        // The greeting button needs three things: the cached welcome flag on, the current user on
        // a seat, and a non-empty cached welcome list. Otherwise the greeting area is hidden.
        if (roomWelcomeBtnCache && RoomDataCenter.getInstance().isMeOnSeat) {

            roomWelcomeListCache?.let { welcomeList ->
                if (welcomeList.isNotEmpty()) {
                    val sayHelloIv = helper.itemView.findViewById<ImageView>(R.id.sayHelloIv)
                    sayHelloIv?.let { sayHelloIv ->

                        behavior(
                            "",
                            false,
                            "",
                            msg.fromAccount ?: "",
                            RoomDataCenter.getInstance().roomId ?: ""
                        )

                        sayHelloIv.visible()
                        sayHelloIv.setOnClickListener {
                            // Sends "@nick " plus one welcome phrase picked at random on each tap,
                            // with the nick and account as the mention target.
                            RoomDataCenter.getInstance().controller.sendTextMessage(
                                "@${msg.nickName} ${welcomeList.random()}",
                                msg.nickName,
                                msg.fromAccount
                            )

                            behavior(
                                "",
                                true,
                                "",
                                msg.fromAccount ?: "",
                                RoomDataCenter.getInstance().roomId ?: ""
                            )
                            // Hides the button after one greeting. A later rebind of the same row
                            // can show it again.
                            sayHelloIv.gone()
                        }
                    }


                    helper.itemView.findViewById<LinearLayout>(R.id.sayHelloRoot)?.let {
                        it.visible()
                    }
                }
            }
        } else {
            helper.itemView.findViewById<LinearLayout>(R.id.sayHelloRoot)?.let {
                it.gone()
            }
        }
    }

    /**
     * Plain chat row. A dial attachment becomes "nick typesName:content". A message without an
     * attachment goes through handleNormalMsg, which also decides whether the header shows. Any
     * other attachment leaves the text empty and the header hidden.
     */
    private fun bindNormalData(helper: BaseViewHolder, msg: RoomMsg) {

        val itemMessageInfo = helper.itemView.findViewById<TextView>(R.id.tv_message)
        // White is set on every bind because the level-up path in handleNormalMsg changes this
        // view's text colour.
        itemMessageInfo.setTextColor(Color.WHITE)
        // a reused row keeps no link of the message it showed before
        helper.itemView.findViewById<View>(R.id.messageLay)?.setOnClickListener(null)

        val spannableStringBuilder = SpannableStringBuilder()
        var needShowTitle = false
        val attachment = msg.attachment
        if (attachment is ChatRoomDialAttachment) {
            spannableStringBuilder.append(attachment.nickName)
            spannableStringBuilder.append(attachment.typesName).append(":")
            spannableStringBuilder.append(attachment.content)
        } else if (msg.attachment == null) {
            needShowTitle = handleNormalMsg(helper, msg, spannableStringBuilder)
        }
        itemMessageInfo.text = spannableStringBuilder


        createMsgFromView(helper, msg, needShowTitle)
    }

    /**
     * Appends the nobility and vip badges and, when asked, the role badge and nick name.
     *
     * @param msg
     * @param spannableStringBuilder
     * @param needNickName
     */
    private fun createMsgCommonView(msg: RoomMsg, spannableStringBuilder: SpannableStringBuilder, needNickName: Boolean) {
        // Nobility levels above 6 use level 6's image. Example: nobility 9 gives the key "6",
        // which is also the mipmap name to look up.
        val nobility: Int = msg.nobility ?: 0
        if (nobility > 0) {
            try {
                // The clamped level string is both the cache key and the resource name.
                val cacheSpanKey = "" + (if (nobility > 6) 6 else nobility)
                var span: VerticalImageSpan? = cacheSpan[cacheSpanKey]
                if (span == null) {

                    val drawableId = mContext.resources.getIdentifier(
                        cacheSpanKey, "mipmap", "com.bribemex.kisslive"
                    )
                    if (drawableId != 0) {
                        span = VerticalImageSpan(mContext, drawableId)
                        span.setImageSize(ViewUtil.convertDIP2PX(mContext, 14), ViewUtil.convertDIP2PX(mContext, 14))
                        cacheSpan[cacheSpanKey] = span
                    }
                }
                if (span != null) {
                    var start = spannableStringBuilder.length
                    spannableStringBuilder.append(" ")
                    spannableStringBuilder.setSpan(span, start, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableStringBuilder.append(" ")
                }
            } catch (e: Exception) {
            }
        }
        // The vip badge is looked up by the vip number as a resource name and drawn at 31x14dp.
        if (msg.vip > 0) {
            val imageRes = "" + msg.vip
            val cacheSpanKey = "" + msg.vip
            var span: VerticalImageSpan? = cacheSpan[cacheSpanKey]
            if (span == null) {
                val drawableId = mContext.resources.getIdentifier(
                    imageRes, "mipmap", "com.bribemex.kisslive"
                )
                if (drawableId != 0) {
                    span = VerticalImageSpan(mContext, drawableId)
                    span.setImageSize(ViewUtil.convertDIP2PX(mContext, 31), ViewUtil.convertDIP2PX(mContext, 14))
                    cacheSpan[cacheSpanKey] = span
                }
            }
            if (span != null) {
                var start = spannableStringBuilder.length
                spannableStringBuilder.append(" ")
                spannableStringBuilder.setSpan(span, start, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableStringBuilder.append(" ")
            }
        }
        // Nick and separator are added only when asked for and when the nick is not empty. Creator
        // and admin badges come before the nick.
        if (needNickName && !TextUtils.isEmpty(msg.nickName)) {

            if (msg.role == RoomUser.RoleType.CREATOR.value) {//房主
                addImageSpan(spannableStringBuilder, "ic_room_message_creator_badge", 14, 14)
            } else if (msg.role == RoomUser.RoleType.ADMIN.value) { //管理员
                addImageSpan(spannableStringBuilder, "ic_room_message_admin_badge", 14, 14)
            }

            var color = ""
            spannableStringBuilder.append(msg.nickName.parseNick())
            // The separator depends on comparing getAppLanguageString to a fixed value. One case
            // puts the localized say word between spaces, the other uses a colon and a space.
            val holdSpaceAndSay = if (AppUtil.getAppLanguageString() == "") {
                " " + mContext.getString(R.string.say) + " "
            } else {
                ": "
            }
            spannableStringBuilder.append(holdSpaceAndSay)
            // The search text is the whole builder, so the match starts at 0 and the colour covers
            // everything appended so far, badges included.
            setColorSpan(spannableStringBuilder, spannableStringBuilder.toString(), color)
        }
    }

    /**
     * create messages header
     *
     * @param helper
     * @param msg
     * @param needShowTitle
     */
    private fun createMsgFromView(helper: BaseViewHolder, msg: RoomMsg, needShowTitle: Boolean) {

        // The header click is set whenever the header layout exists, but it does something only
        // for rows that show the header and have a sender account.
        val titleLay = helper.itemView.findViewById<ViewGroup>(R.id.titleLay)
        if (titleLay != null) {
            titleLay.setOnClickListener {
                if (needShowTitle
                    && mOnMessageClickListener != null && !TextUtils.isEmpty(msg.fromAccount)
                ) {
                    mOnMessageClickListener?.onNickNameClick(
                        msg.fromAccount!!,
                        msg.sVipLevel
                    )
                }
            }
        }
        // Header path: avatar, role badge, styled nick, label, svip, id level, nobility, family,
        // official, vip and charm views. The else branch hides the whole header.
        if (needShowTitle) {
            DebugLog.e("", "_")
            DebugLog.e("", "需要显示消息标题 --> itemType : ${msg.itemType}")
            if (DebugLog.logIsOpen) {
                DebugLog.e("", "${msg.nickName}")
                DebugLog.e("", "${msg.userLabelImageUrl}")
                DebugLog.e("", "${msg.sVipLevel}")
                DebugLog.e("", "${msg.identityIdLevel}")
                DebugLog.e("", "${msg.nobility}")
                DebugLog.e("", "${msg.familyName}")
                DebugLog.e("", "${msg.familyLevel}")
                DebugLog.e("", "${msg.familyImgUrl}")
                DebugLog.e("", "${msg.officialImg}")
                DebugLog.e("", "${msg.vip}")
                DebugLog.e("", "${msg.receiveLevel}")
            }
            val itemContent = helper.itemView.findViewById<ViewGroup>(R.id.titleLay)
            itemContent?.visibility = View.VISIBLE


            val ivHead = helper.itemView.findViewById<ImageView>(R.id.ivHead)
            ivHead?.let {
                // Clears any Glide request still pending on this recycled avatar so an older image
                // cannot land after the new one.
                Glide.with(mContext).clear(it)
                it.load(StringUtil.getImageUrl(msg.avatar, ""))
                // A long press on someone else's avatar opens the input with that user as the
                // target and consumes the event. On your own avatar it returns false, so the press
                // is not consumed.
                it.setOnLongClickListener {
                    if (msg.fromAccount != UserAccountProvider.instance().userId) {
                        RoomDataCenter.getInstance().controller.showInput(msg.nickName ?: "", msg.fromAccount ?: "")
                        return@setOnLongClickListener true
                    }
                    return@setOnLongClickListener false
                }
                it.setOnClickListener {
                    if (mOnMessageClickListener != null && !TextUtils.isEmpty(msg.fromAccount)) {
                        mOnMessageClickListener?.onNickNameClick(
                            msg.fromAccount!!, msg.sVipLevel
                        )
                    }



                    if (RoomDataCenter.getInstance().isPublicRoom) {
                        AppApi.uploadBehavior("", null, "", "公屏个人头像", msg.fromAccount)
                    } else {
                        AppApi.uploadBehavior("", null, "", "公屏个人头像", msg.fromAccount)
                    }
                }
            }

            // The creator and admin badges take priority. Other users show the member badge only
            // when isClub is "1".
            val roleIv = helper.itemView.findViewById<ImageView>(R.id.roleIv)
            if (msg.role == RoomUser.RoleType.CREATOR.value) {//房主
                roleIv?.let { imagView ->
                    imagView.visibility = View.VISIBLE
                    imagView.setImageResource(R.mipmap.ic_room_message_creator_badge)
                }
                helper.itemView.findViewById<UserNameView>(R.id.nickTv)?.visible()
            } else if (msg.role == RoomUser.RoleType.ADMIN.value) { //管理员
                roleIv?.let { imagView ->
                    imagView.visibility = View.VISIBLE
                    imagView.setImageResource(R.mipmap.ic_room_message_admin_badge)
                }
                helper.itemView.findViewById<UserNameView>(R.id.nickTv)?.visible()
            } else {
                if (roleIv != null && msg.isClub == "1") {
                    //群成员,展示群成员标签
                    roleIv.visibility = View.VISIBLE
                    helper.itemView.findViewById<ImageView>(R.id.roleIv)?.let { imagView ->
                        imagView.visibility = View.VISIBLE
                        imagView.setImageResource(R.mipmap.ic_member)
                    }
                    helper.itemView.findViewById<UserNameView>(R.id.nickTv)?.visible()
                }
                helper.itemView.findViewById<UserNameView>(R.id.nickTv)?.visible()
            }

            val nickTv = helper.itemView.findViewById<UserNameView>(R.id.nickTv)
            // UserNameView gets nobility with null as 0, plus a light grey base colour and a 12f
            // text size.
            nickTv?.setName(
                msg.nickName,
                msg.sVipLevel,
                msg.nobility ?: 0,
                Color.LTGRAY,
                12f
            )

            val userLabelImageView = helper.itemView.findViewById<ImageView>(R.id.userLabelImageView)
            // The label image is shown only when its URL is present.
            if (msg.userLabelImageUrl.isNullOrEmpty()) {
                userLabelImageView.gone()
            } else {
                userLabelImageView.visible()
                userLabelImageView.loadUrlWithNoPlaceHolder(msg.userLabelImageUrl)
            }

            // svip
            val userVipLevel = helper.itemView.findViewById<ImageView>(R.id.userVipLevel)
            // SVipResProvider gives the svip image URL for the level. A blank URL hides the view.
            val imgUrl = SVipResProvider.getStaticImg(msg.sVipLevel)
            if (!imgUrl.isNullOrBlank()) {
                userVipLevel.loadUrlWithNoPlaceHolder(imgUrl)
            } else {
                userVipLevel.gone()
            }


            val idLevel = helper.itemView.findViewById<IdIconView>(R.id.idLevel)
            idLevel?.set(msg.identityIdLevel)
            val nobility = helper.itemView.findViewById<NobilityView>(R.id.nobility)
            nobility?.setNobility(msg.nobility, true)

            var familyDataSet = false
            // The family block is filled from the message only when image, level and name are all
            // present.
            if (!msg.familyImgUrl.isNullOrBlank() && !msg.familyLevel.isNullOrBlank() && !msg.familyName.isNullOrBlank()) {
                helper.itemView.findViewById<FamilyView>(R.id.familyView)?.visible()
                helper.itemView.findViewById<FamilyView>(R.id.familyView)?.setFamilyLevel(msg.familyImgUrl ?: "", msg.familyLevel, msg.familyName)
                familyDataSet = true
            }


            // without family data in the message, fall back to the room member cache
            if (!familyDataSet) {
                // Otherwise the sender is looked up in the member cache for the current room. If
                // no member is found, null fields are passed to setFamilyLevel.
                val member = RoomMemberCache.getInstance().getMember(RoomDataCenter.getInstance().roomId ?: "", msg.fromAccount ?: "")
                helper.itemView.findViewById<FamilyView>(R.id.familyView)?.setFamilyLevel(member?.familyImgUrl ?: "", member?.familyLevel, member?.familyName)
                if (DebugLog.logIsOpen) {
                    DebugLog.e("", "消息扩展信息中没有携带 【家族】相关信息，我们从房间成员列表中查询 -->")
                    DebugLog.e("", "${member?.familyName}")
                    DebugLog.e("", "${member?.familyLevel}")
                    DebugLog.e("", "${member?.familyImgUrl}")
                }
            }


            // Official, vip and charm views get the raw message values. Any hiding for empty
            // values is up to those views.
            helper.itemView.findViewById<OfficialView>(R.id.official)?.set(msg.officialImg)
            helper.itemView.findViewById<VipView>(R.id.vipView)?.setVipLevel(msg.vip)
            helper.itemView.findViewById<CharmView>(R.id.charmView)?.setLevel(msg.receiveLevel)


        } else {
            val itemContent = helper.itemView.findViewById<ViewGroup>(R.id.titleLay)
            itemContent?.visibility = View.GONE
            DebugLog.e("", "_")
            DebugLog.e("", "需要隐藏消息标题 -->")
        }
    }

    /**
     * Makes a view open the sender's profile through the listener. A blank account or a missing
     * listener makes the tap do nothing.
     */
    private fun setNickNameClick(view: View, fromAccount: String?, sVipLevel: Int?) {

        view.setOnClickListener {
            if (mOnMessageClickListener != null && !TextUtils.isEmpty(fromAccount)) {
                mOnMessageClickListener?.onNickNameClick(
                    fromAccount!!, sVipLevel
                )
            }
        }
    }

    /**
     * Moderation notice for types 18, 19 and 20, which read mute, kick and ban attachments. A
     * wrong or missing attachment leaves nick and content blank.
     */
    private fun bindUserManage(helper: BaseViewHolder, msg: RoomMsg) {
        var color = ""
        var nick = ""
        var content = ""
        when (msg.itemType) {
            18 -> {
                val attachment = msg.attachment as? RoomUserMuteMessageAttachment
                if (attachment != null) {
                    nick = attachment.nickName?.parseNick() ?: ""
                    // Only the mute notice picks a highlight colour. Kick and ban keep the colour
                    // value set at the start.
                    color = "#FFCE04"
                    // languageValue picks the text for the current language from the attachment's
                    // message.
                    content = attachment.msg?.languageValue?.toString() ?: ""
                }
            }
            19 -> {
                val attachment = msg.attachment as? RoomUserKickAttachment
                if (attachment != null) {
                    nick = attachment.nickName?.parseNick() ?: ""
                    content = attachment.msg?.languageValue?.toString() ?: ""
                }
            }
            20 -> {
                val attachment = msg.attachment as? RoomUserBanAttachment
                if (attachment != null) {
                    nick = attachment.nickName?.parseNick() ?: ""
                    content = attachment.msg?.languageValue?.toString() ?: ""
                }
            }
        }


        val spannableStringBuilder = SpannableStringBuilder()
        val systemMessage = mContext?.getString(R.string.room_msg_system)
        spannableStringBuilder.append(systemMessage)
        spannableStringBuilder.setSpan(
            getColorSpan("#FFEEC7"),
            0,
            systemMessage?.length ?: 0,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val user = mContext?.getString(R.string.user)
        // The nick is wrapped in double quotes after the localized user word.
        spannableStringBuilder.append(" $user \"${nick}\" ")
        spannableStringBuilder.append(content)
        // The span starts at the first occurrence of content. If the content text also appears in
        // the prefix or the nick, the colour starts there instead and runs to the end.
        spannableStringBuilder.setSpan(
            getColorSpan(color),
            spannableStringBuilder.toString().indexOf(content),
            spannableStringBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        helper.itemView.findViewById<TextView>(R.id.tv_message)?.text = spannableStringBuilder
    }

    /**
     * System notice that the room type changed, followed by an event logged on every bind.
     */
    private fun bindRoomTypeChanged(helper: BaseViewHolder, msg: RoomMsg) {
        val content = mContext.getString(R.string.room_type_changed_message)
        val spannableStringBuilder = SpannableStringBuilder()

        val systemMessage = mContext?.getString(R.string.room_msg_system)
        spannableStringBuilder.append(systemMessage)
        spannableStringBuilder.setSpan(
            getColorSpan("#FFEEC7"),
            0,
            systemMessage?.length ?: 0,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.append(": ").append(content)
        helper.itemView.findViewById<TextView>(R.id.tv_message)?.text = spannableStringBuilder


        behavior(
            "",
            false,
            "房主切换房间模式，当前麦序失效",
            RoomDataCenter.getInstance().roomId ?: ""
        )
    }

    /**
     * System notice with the new room theme's slogan in the current language.
     */
    private fun bindRoomThemeChanged(helper: BaseViewHolder, msg: RoomMsg) {
        val attachment = msg.attachment

        if (attachment is RoomThemeChangedAttachment) {
            // An empty map returns before tv_message is touched, so a recycled row keeps the text
            // it showed before.
            if (attachment.strMap.isNullOrEmpty()) return


            // Nothing is shown or logged when the map has no value for the current language.
            attachment.strMap.languageValue?.toString()?.let { content ->//获取当前语言的标语


                val spannableStringBuilder = SpannableStringBuilder()

                val systemMessage = mContext?.getString(R.string.room_msg_system)
                spannableStringBuilder.append(systemMessage)
                spannableStringBuilder.setSpan(
                    getColorSpan("#FFEEC7"),
                    0,
                    systemMessage?.length ?: 0,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableStringBuilder.append(": ").append(content)
                helper.itemView.findViewById<TextView>(R.id.tv_message)?.text = spannableStringBuilder


                behavior(
                    "",
                    false,
                    "房主切换主题模式，当前麦序失效",
                    RoomDataCenter.getInstance().roomId ?: ""
                )
            }


        }
    }

    /**
     * Room-to-room PK announcement. Title and content come from the attachment, and each is blank
     * when missing.
     */
    private fun bindRoomR2RPkWillStart(helper: BaseViewHolder, msg: RoomMsg) {
        val attachment = msg.attachment

        if (attachment is RoomPkR2RWillStart) {
            helper.itemView.findViewById<TextView>(R.id.tvDesc)?.let {
                it.text = (msg.attachment as? RoomPkR2RWillStart)?.title ?: ""
            }

            helper.itemView.findViewById<TextView>(R.id.tv_message)?.let {
                it.text = (msg.attachment as? RoomPkR2RWillStart)?.content ?: ""
            }
        }
    }

    /**
     * Fallback row that shows the localized unknown-message text.
     */
    private fun bindUnknownData(helper: BaseViewHolder, msg: RoomMsg) {
        val tv_message = helper.itemView.findViewById<TextView>(R.id.tv_message)

        tv_message?.text = (mContext.resources.getString(R.string.unknown_message))
    }

    /**
     * Emoji row: header and bubble background, then either a row of several result images or one
     * animated or static emoji.
     */
    private fun bindEmojiData(holder: BaseViewHolder, msg: RoomMsg) {
        val v_gif = holder.itemView.findViewById<GifImageView>(R.id.v_gif)
        val svgaImageView = holder.itemView.findViewById<SVGAImageView>(R.id.v_svga)
        val layout_emoji_more = holder.itemView.findViewById<LinearLayout>(R.id.layout_emoji_more)
        // Clears result images from an earlier bind of this recycled row.
        layout_emoji_more.removeAllViews()


        createMsgFromView(holder, msg, true)
        //背景
        refreshBackground(holder, msg)
        // This cast has no check, so a type 2 message must carry an EmojiAttachment.
        val attachment = msg.attachment as EmojiAttachment
        val resultMore = attachment.resultMore

        var gifUrl = attachment.gifUrl
        var showAnim = attachment.showAnim
        // More than one result means a multi-result emoji. Each result gets its own 34dp image,
        // and all of them share the same gifUrl and showAnim.
        if (resultMore != null && resultMore.size > 1) {
            //有连爆逻辑
            v_gif.visibility = View.GONE
            svgaImageView.visibility = View.GONE
            layout_emoji_more.visibility = View.VISIBLE

            for (item in resultMore) {
                layout_emoji_more.addView(createEmojiImageView(gifUrl, item, showAnim))
            }
        } else {
            layout_emoji_more.visibility = View.GONE
            // With one result, or none, the first entry is used as the still image shown after the
            // animation.
            val thumbUrl = resultMore?.get(0)
            handleNormalEmojiMsg(v_gif, svgaImageView, gifUrl, thumbUrl, showAnim)
        }

        //设置后动画将不再显示，避免重新渲染
        attachment.showAnim = false
    }

    /**
     * Builds one 34dp image. With a gif URL and showAnim set, Glide downloads the file, with a 60
     * s timeout, into EmojiImageViewTarget, which also gets the still image URL. Otherwise the
     * still image loads directly.
     */
    private fun createEmojiImageView(gifUrl: String, thumbUrl: String, showAnim: Boolean): ImageView {
        val v_gif_copy: ImageView = ImageView(mContext)
        val layoutParams = LinearLayout.LayoutParams(
            ViewUtil.convertDIP2PX(mContext, 34),
            ViewUtil.convertDIP2PX(mContext, 34)
        )
        v_gif_copy.layoutParams = layoutParams
        if (!TextUtils.isEmpty(gifUrl) && showAnim) {
            try {
                Glide.with(
                    mContext
                ).asFile().load(StringUtil.getImageUrl(gifUrl, "")).timeout(60 * 1000)
                    .into(EmojiImageViewTarget(v_gif_copy, this, thumbUrl))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            //直接显示静态图
            Loader.load(
                StringUtil.getImageUrl(thumbUrl, ""),
                v_gif_copy,
                ImageLoaderKit.getDefaultImage()
            )
        }
        return v_gif_copy
    }


    /**
     * Greeting row: two placeholder replacements fill in the current user's nick and the room's
     * name, both through parseNick. Null content shows no text.
     */
    private fun bindGreeting(helper: BaseViewHolder, msg: RoomMsg) {
        val tv_message = helper.itemView.findViewById<TextView>(R.id.tv_message)

        var content = msg.content?.replace(
            "",
            UserAccountProvider.instance().nickName?.parseNick() ?: ""
        )
            ?.replace(
                "",
                RoomDataCenter.getInstance().roomInfo?.roomName?.parseNick() ?: ""
            )



        tv_message?.text = content
        tv_message?.setTextColor(Color.WHITE)
    }

    /**
     * Gift row. Red envelope, score gift, red envelope end and lucky gift types all go to
     * handleGiftMsg. Any other gift type leaves the text empty.
     */
    private fun bindGiftData(helper: BaseViewHolder, msg: RoomMsg) {
        DebugLog.e("", "_");
        DebugLog.e("", "bindGiftData -->");
        val giftTv = helper.itemView.findViewById<TextView>(R.id.giftTv)

        // This cast has no check, so a type 1 message must carry a GiftAttachment.
        val attachment = msg.attachment as GiftAttachment
        val type = attachment.giftType
        val spannableStringBuilder = SpannableStringBuilder()
        when (type) {
            GiftType.RED_ENVELOPE, GiftType.SCORE_GIFT -> {
                handleGiftMsg(helper, msg, attachment, spannableStringBuilder, giftTv)
            }
            GiftType.RED_ENVELOPE_END -> {
                handleGiftMsg(helper, msg, attachment, spannableStringBuilder, giftTv)
            }
            GiftType.CHAT_ROOM_LUCKY_GIFT -> {
                handleGiftMsg(helper, msg, attachment, spannableStringBuilder, giftTv)
            }
            else -> {
            }
        }
        giftTv.text = spannableStringBuilder
    }

    private fun handleGiftMsg(
        helper: BaseViewHolder,
        msg: RoomMsg,
        attachment: GiftAttachment,
        spannableStringBuilder: SpannableStringBuilder,
        giftTv: TextView
    ) {

        // The sender header is always shown for gifts.
        createMsgFromView(helper, msg, true)


        val givePerson = attachment.toNickName.parseNick()
        // long names are cut to seven characters
        var shownName = givePerson
        // Example: "Christopher" (11 chars) becomes "Christo...". Names of 7 chars or fewer are
        // shown in full.
        if (givePerson.length > 7) {
            shownName = givePerson.substring(0, 7) + "..."
        }
        var send = AppApplication.mContext.getString(R.string.send)
        val frameSb = StringUtil.append(send, " ", shownName, " ")
        spannableStringBuilder.append(frameSb)
        // The recipient name uses a fresh span with isLast. The send word below uses the cached
        // span for the same colour string; a shared object would be moved from one range to the
        // other.
        setColorSpan(spannableStringBuilder, shownName, "", false, true)
        setColorSpan(spannableStringBuilder, send, "")

        // lucky gifts show the original gift image in front
        if (attachment.giftType == GiftType.CHAT_ROOM_LUCKY_GIFT) {
            if (!attachment.originallyGiftImg.isNullOrBlank()) {

                // The image span loads from a URL and holds a WeakReference to giftTv.
                val vas = VerticalImageSpan(
                    mContext, StringUtil.getImageUrl(attachment.originallyGiftImg, "", false),
                    WeakReference<View>(giftTv)
                )
                vas.setImageSize(30.dpInt, 30.dpInt)


                spannableStringBuilder.insert(0, " ")
                spannableStringBuilder.setSpan(vas, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        // The gift's own image follows the name, again as one space with an image span over it.
        val vas = VerticalImageSpan(
            mContext, StringUtil.getImageUrl(attachment.giftImg, "", false),
            WeakReference<View>(giftTv)
        )
        vas.setImageSize(30.dpInt, 30.dpInt)
        val start = spannableStringBuilder.length
        var msg = " "
        spannableStringBuilder.append(msg)
        spannableStringBuilder.setSpan(
            vas,
            start,
            spannableStringBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        //数量
        spannableStringBuilder.append("")
        // The count is drawn digit by digit. Example: count 12 gives num_1 then num_2, reversed
        // under RTL to match the layout order.
        val countText = attachment.count.toString()
        val number = countText.toCharArray()
        if (ViewUtil.isRtl()) number.reverse()
        for (x in number) {
            val key_id = "num_$x"
            val vas = VerticalImageSpan(
                mContext,
                mContext.resources.getIdentifier(key_id, "mipmap", mContext.packageName)
            )
            vas.setImageSize(10.dpInt, 15.dpInt)
            var indexStart = spannableStringBuilder.length
            msg = " "
            spannableStringBuilder.append(msg)
            spannableStringBuilder.setSpan(
                vas,
                indexStart,
                spannableStringBuilder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Finds a cached image span by resource name, or creates one sized in dp and caches it. A name
     * with no matching mipmap returns null and caches nothing, so callers must handle null.
     */
    private fun getImageSpan(key_id: String, widthDp: Int, heightDp: Int): VerticalImageSpan? {
        var result: VerticalImageSpan? = cacheSpan[key_id]
        if (result == null) {
            val drawableId = mContext.resources.getIdentifier(
                key_id,
                "mipmap", "com.bribemex.kisslive"
            )
            if (drawableId != 0) {
                result =
                    VerticalImageSpan(
                        mContext, drawableId
                    )
                result.setImageSize(
                    ViewUtil.convertDIP2PX(
                        mContext,
                        widthDp
                    ), ViewUtil.convertDIP2PX(mContext, heightDp)
                )

                cacheSpan[key_id] = result
            }
        }
        return result
    }

    /**
     * Single emoji display that reuses the gif view and the SVGA view. Both are reset first, then
     * one of them is shown, depending on the prefix check on gifUrl.
     */
    private fun handleNormalEmojiMsg(
        v_normal_gif: GifImageView,
        svgaImageView: SVGAImageView,
        gifUrl: String,
        thumbUrl: String?,
        showAnim: Boolean
    ) {
        // drop the listener left from a previous bind
        val drawable = v_normal_gif.drawable
        // The listener from an earlier bind is kept in the view's tag. Removing it stops a
        // recycled view from getting callbacks meant for another message.
        if (drawable != null) {
            if (drawable is GifDrawable) {
                val tag = v_normal_gif.tag
                if (tag != null) {
                    if (tag is AnimationListener) {
                        drawable.removeAnimationListener(tag)
                    }
                }
            }
        }
        v_normal_gif.tag = null
        // Clears any SVGA item left from an earlier bind.
        svgaImageView.setVideoItem(null, null)
        if (gifUrl.startsWith("")) {
            v_normal_gif.visibility = View.GONE
            svgaImageView.visibility = View.VISIBLE

            if (!thumbUrl.isNullOrEmpty()) {
                // When a still image exists, the SVGA plays two loops and is then replaced by the
                // still image. Without one, the callback and loop count are not set.
                svgaImageView.setCallback(object : SVGACallback {
                    override fun onPause() {
                    }

                    override fun onFinished() {
                        Loader.load(StringUtil.getImageUrl(thumbUrl, ""), svgaImageView)
                    }

                    override fun onRepeat() {
                    }

                    override fun onStep(frame: Int, percentage: Double) {
                    }
                })
                svgaImageView.setLoops(2)
            }
            //显示svga
            SVGADispatcher.getInstance().setSVGA(svgaImageView, StringUtil.getImageUrl(gifUrl, ""))
        } else {

            v_normal_gif.visibility = View.VISIBLE
            svgaImageView.visibility = View.GONE
            // With no still image the gif loads through Loader.loadGif. With one, the gif plays
            // only when showAnim is set; otherwise only the still image is loaded.
            if (thumbUrl.isNullOrEmpty()) {
                val weUrl = StringUtil.getImageUrl(gifUrl, "")
                Loader.loadGif(weUrl, v_normal_gif, ImageLoaderKit.getDefaultImage())
            } else {
                if (showAnim) {
                    try {
                        // The gif file is downloaded, with a 60 s timeout, into EmojiGifTarget,
                        // which gets the still image URL.
                        Glide.with(
                            mContext
                        ).asFile().load(StringUtil.getImageUrl(gifUrl, "")).timeout(60 * 1000)
                            .into(EmojiGifTarget(v_normal_gif, this, thumbUrl))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    Loader.load(StringUtil.getImageUrl(thumbUrl, ""), v_normal_gif)
                }
            }
        }
    }

    /**
     * Fills the text of a plain message and returns whether the sender header should show.
     * Translation views are hidden first, so only a message that has a translation shows them.
     */
    private fun handleNormalMsg(
        helper: BaseViewHolder,
        msg: RoomMsg,
        spannableStringBuilder: SpannableStringBuilder
    ): Boolean {
        var needShowTitle = false
        val tv_message = helper.itemView.findViewById<TextView>(R.id.tv_message)
        val tv_message_trans = helper.itemView.findViewById<TextView?>(R.id.tv_message_trans)
        val view_line = helper.itemView.findViewById<View>(R.id.transLine)
        val messageLayBg = helper.itemView.findViewById<ViewGroup>(R.id.messageLay)
        if (tv_message_trans != null) {
            tv_message_trans.gone()
        }
        if (view_line != null) {
            view_line.gone()
        }

        // A set sendTextType marks a system-style text: "1" is a level-up notice and "2" is white
        // plain text. Any other value appends nothing. All of these return false.
        if (!TextUtils.isEmpty(msg.sendTextType)) {
            //用户升级消息
            if (TextUtils.equals(msg.sendTextType, "1") && !TextUtils.isEmpty(msg.nickName)) {

                tv_message.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.chat_room_vip_update_color
                    )
                )
                spannableStringBuilder.clear()

                val nick = msg.nickName.parseNick()
                spannableStringBuilder.append(mContext.getString(R.string.msg_congratulations))
                    .append(nick).append(" ")
                    .append((if (msg.vip > 1000) msg.vip - 1000 else msg.vip).toString())

                var vipColor = mContext.resources.getColor(R.color.white)
                // The nick turns grey when isUserMember is not "3" and isExpire is "2". Otherwise
                // it is white.
                if ("3" != msg.isUserMember && "2" == msg.isExpire) {
                    vipColor = Color.GRAY
                }

                var colorSpan =
                    textColorSpan[vipColor.toString()]
                if (colorSpan == null) {
                    colorSpan = ForegroundColorSpan(vipColor)
                    textColorSpan[vipColor.toString()] = colorSpan
                }
                // The span starts at index 3. It covers the nick only when the congratulations
                // string is exactly 3 characters long.
                spannableStringBuilder.setSpan(
                    colorSpan,
                    3,
                    3 + nick.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                needShowTitle = false
            } else if (TextUtils.equals(msg.sendTextType, "2") && !TextUtils.isEmpty(msg.content)) {
                spannableStringBuilder.append(msg.content)
                val defColor = Color.WHITE
                // A span cached under its own key, separate from the string-keyed colours in
                // getColorSpan.
                var colorSpan = textColorSpan[""]
                if (colorSpan == null) {
                    colorSpan = ForegroundColorSpan(defColor)
                    textColorSpan[""] = colorSpan
                }
                spannableStringBuilder.setSpan(
                    colorSpan,
                    0,
                    spannableStringBuilder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                needShowTitle = false
            }
        } else {
            // User chat text: optional translation, sensitive word filtering, link detection,
            // @mention colour, bubble background and a long-press menu. The header shows only when
            // the content is not empty.
            if (!TextUtils.isEmpty(msg.content)) {
                // translated text under the message
                val translation = msg.translation
                if (!translation.isNullOrBlank()) {
                    if (tv_message_trans != null) {
                        tv_message_trans.visible()
                        tv_message_trans.text = msg.translation
                    }
                    if (view_line != null) {
                        view_line.visible()
                    }
                }

                // Filtering happens before display, and the copy and translate actions later use
                // the same filtered, parsed text.
                val content = SensitiveFilter.getInstance().replaceSensitiveWord(msg.content, 2, "*", "3")

                val parsedNickName = content.parseNick()
                spannableStringBuilder.append(parsedNickName)
                // checkUrl may attach a click to the whole bubble, which bindNormalData clears at
                // the start of every bind.
                checkUrl(spannableStringBuilder, messageLayBg)
                // highlight the @mention
                if (!msg.at.isNullOrBlank()) {
                    // The mention must appear exactly as "@" plus the parsed nick. The span colour
                    // depends on whether the mention targets the current user.
                    val add = "@${msg.at.parseNick()}"
                    if (spannableStringBuilder.contains(add)) {

                        val addMutable = SpannableString(add)
                        addMutable.setSpan(
                            getColorSpan(
                                if (msg.atUserId ==
                                    UserAccountProvider.instance().userId
                                ) "" else ""
                            ), 0, add.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )


                        // Replaces only the first occurrence with the coloured copy. Later repeats
                        // of the same mention stay plain.
                        val from = spannableStringBuilder.indexOf(add)
                        if (from >= 0) {
                            spannableStringBuilder.replace(from, add.length + from, addMutable)
                        }
                    }
                }
                refreshBackground(helper, msg)


                messageLayBg.setOnLongClickListener({
                    // The mention is removed from the text offered for copy or translation.
                    val content = parsedNickName.replace(
                        "@${msg.at.parseNick()}",
                        ""
                    )


                    // The translate option appears only when the room's translation switch is "1"
                    // and this message has no translation yet. Otherwise only copy, delete and
                    // report are offered.
                    if (content.isNotBlank() && RoomDataCenter.getInstance().asyncData?.translationStatus == "1" && msg.translation.isNullOrBlank()) {
                        CopyAndTranslationPop(mContext).apply {
                            this.copyClickListener = View.OnClickListener {
                                val cm = this@RoomMessageAdapter.mContext!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                // 将文本内容放到系统剪贴板里
                                cm.setPrimaryClip(ClipData.newPlainText("Label", content))
                                toast(R.string.copy_success)
                                AppApi.uploadBehavior(
                                    "", null, "", "", null, null,
                                    RoomDataCenter.getInstance().roomInfo?.roomId
                                )
                                EventBus.getDefault().post(EventRoomMessageCopyShow(false))
                            }
                            this.transClickListener = View.OnClickListener {
                                // Shows loading before the request. TranslationSubscriber gets the
                                // message, the adapter and the holder, to handle the result.
                                RoomDataCenter.getInstance().controller.showLoading()
                                AppApi.translation(
                                    content,
                                    AppUtil.getAppLanguageForServer()
                                )
                                    .subscribe(TranslationSubscriber(msg, this@RoomMessageAdapter, helper))

                            }
                            // Delete removes the message from the shared queue list and refreshes
                            // the rows through deleteMessage.
                            this.deleteClickListener = View.OnClickListener {
                                deleteMessage(helper, msg)
                            }
                            this.reportClickListener = View.OnClickListener {
                                msg.fromAccount?.let {
                                    RoomDataCenter.getInstance().controller.showReport(it)
                                }
                            }
                            this.showBashOfAnchor(
                                tv_message,
                                CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE),
                                0,
                                8.dpInt
                            )
                        }
                    } else if (content.isNotBlank()) {
                        CopyPop(mContext).apply {
                            this.clickListener = View.OnClickListener {
                                val cm = this@RoomMessageAdapter.mContext!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                // 将文本内容放到系统剪贴板里
                                cm.setPrimaryClip(ClipData.newPlainText("Label", content))
                                toast(R.string.copy_success)
                                AppApi.uploadBehavior(
                                    "", null, "", "", null, null,
                                    RoomDataCenter.getInstance().roomInfo?.roomId
                                )
                            }
                            this.popupWindow?.setOnDismissListener {
                                EventBus.getDefault().post(EventRoomMessageCopyShow(false))
                            }
                            this.deleteClickListener = View.OnClickListener {
                                deleteMessage(helper, msg)
                            }
                            this.reportClickListener = View.OnClickListener {
                                msg.fromAccount?.let {
                                    RoomDataCenter.getInstance().controller.showReport(it)
                                }
                            }
                            this.showBashOfAnchor(
                                tv_message,
                                CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE),
                                0,
                                8.dpInt
                            )
                        }
                    } else {
                        // Blank text after the mention is removed shows no menu, and the long
                        // press is not consumed.
                        return@setOnLongClickListener false
                    }
                    // Tells listeners that a copy menu is open. The close event is sent on copy in
                    // the translate menu, and on dismiss in the copy menu.
                    EventBus.getDefault().post(EventRoomMessageCopyShow(true))
                    return@setOnLongClickListener true
                })
                needShowTitle = true
            } else {
                needShowTitle = false
            }
        }
        return needShowTitle
    }

    /** Where the first http link whose host is this domain (or a host under it) starts in the text, or null. */
    private fun linkTo(text: CharSequence, domain: String): Int? =
        Regex("https?://[!-~]+", RegexOption.IGNORE_CASE).findAll(text).firstOrNull {
            val host = Uri.parse(it.value).host ?: ""
            host.equals(domain, true) || host.endsWith(".$domain", true)
        }?.range?.first

    /**
     * Finds at most one link in the message. It colours the link and makes the whole bubble open
     * it in the web page screen.
     */
    private fun checkUrl(spannableStringBuilder: SpannableStringBuilder, messageLayBg: View?) {
        try {
            /**
             * 解析url地址
             */
            var firstIndex: Int = -1
            // Fixed prefixes are tried in order, and the first prefix found anywhere wins, even if
            // a later prefix occurs earlier in the text. Only then are the two configured domains
            // tried.
            firstIndex =
                if (spannableStringBuilder.contains("https://webapp.liveroom.example")) {
                    spannableStringBuilder.indexOf("https://webapp.liveroom.example")
                } else if (spannableStringBuilder.contains("http://webapp.liveroom.example")) {
                    spannableStringBuilder.indexOf("http://webapp.liveroom.example")
                } else if (spannableStringBuilder.contains("https://webapp.test.liveroom.example")) {
                    spannableStringBuilder.indexOf("https://webapp.test.liveroom.example")
                } else if (spannableStringBuilder.contains("http://webapp.test.liveroom.example")) {
                    spannableStringBuilder.indexOf("http://webapp.test.liveroom.example")
                } else if (spannableStringBuilder.contains("https://www.liveroom.example")) {
                    spannableStringBuilder.indexOf("https://www.liveroom.example")
                } else if (spannableStringBuilder.contains("http://www.liveroom.example")) {
                    spannableStringBuilder.indexOf("http://www.liveroom.example")
                } else if (spannableStringBuilder.contains("https://socket.liveroom.example")) {
                    spannableStringBuilder.indexOf("https://socket.liveroom.example")
                } else if (spannableStringBuilder.contains("http://socket.liveroom.example")) {
                    spannableStringBuilder.indexOf("http://socket.liveroom.example")
                } else if (spannableStringBuilder.contains("socket.liveroom.example")) {
                    spannableStringBuilder.indexOf("socket.liveroom.example")
                } else if (spannableStringBuilder.contains("https://webappend.liveroom.example")) {
                    spannableStringBuilder.indexOf("https://webappend.liveroom.example")
                } else if (spannableStringBuilder.contains("http://webappend.liveroom.example")) {
                    spannableStringBuilder.indexOf("http://webappend.liveroom.example")
                } else if (spannableStringBuilder.contains(HttpUrlProvider.FIRST_DOMAIN)) {
                    // A real link on the domain is preferred. Otherwise the first occurrence of
                    // the bare domain, found without case, is used.
                    linkTo(spannableStringBuilder, HttpUrlProvider.FIRST_DOMAIN)
                        ?: spannableStringBuilder.indexOf(HttpUrlProvider.FIRST_DOMAIN, 0, true)
                } else if (spannableStringBuilder.contains(HttpUrlProvider.SECOND_DOMAIN)) {
                    linkTo(spannableStringBuilder, HttpUrlProvider.SECOND_DOMAIN)
                        ?: spannableStringBuilder.indexOf(HttpUrlProvider.SECOND_DOMAIN, 0, true)
                } else {
                    -1
                }


            if (firstIndex != -1) {
                // the url runs up to the first non-printable ASCII character
                var secondIndex = firstIndex

                // The link extends while characters are in '!'..'~', so it stops at a space, a
                // non-ASCII letter or an emoji. Example: "go <link> now" ends the link at the
                // space before "now".
                while (secondIndex < spannableStringBuilder.length) {
                    if (spannableStringBuilder[secondIndex] in '!' until '\u007f') {
                        secondIndex++
                    } else {
                        break
                    }
                }


                spannableStringBuilder.setSpan(
                    getColorSpan(""),
                    firstIndex, secondIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )


                val url = spannableStringBuilder.subSequence(
                    firstIndex,
                    secondIndex
                ).toString()
                // The whole bubble opens the link, not just the coloured part.
                messageLayBg?.setOnClickListener {
                    Navigator.navToHtml(mContext, url, "")
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 删除消息
     */
    private fun deleteMessage(helper: BaseViewHolder, msg: RoomMsg) {

        DebugLog.e("", "_")
        DebugLog.e("", "删除消息 --> position = ${helper.layoutPosition}")
        if (RoomDataQueueCenter.getInstance().roomMessageList.contains(msg)) {
            RoomDataQueueCenter.getInstance().roomMessageList.remove(msg)
        }
        notifyItemRemoved(helper.layoutPosition)
        // refresh the items that followed the removed one
        if ((helper.layoutPosition != mData.size)) {
            notifyItemRangeChanged(helper.layoutPosition, mData.size - helper.layoutPosition)
        }
    }

    /**
     * Set by the owner through setOnMessageClick. Every use checks it for null, so without a
     * listener the profile and subscribe taps do nothing.
     */
    private var mOnMessageClickListener: OnMessageClickListener? = null

    /**
     * Callbacks the list owner implements: profile open from a nick or avatar, warm-up
     * subscription, and resend.
     */
    interface OnMessageClickListener {
        fun onNickNameClick(account: String, sVipLevel: Int?)
        fun subscriptionWarmUp(warmUpId: String, roomId: String, userId: String, canSubscription: Boolean)

        fun onResendClick(msg: RoomMsg)
    }

    fun setOnMessageClick(listener: OnMessageClickListener) {
        mOnMessageClickListener = listener

    }

    /**
     * Image message. It uses the message's own image and thumbnail URLs when both are set, and
     * falls back to an ImageAttachment otherwise. A send-status strip is shown below.
     */
    private fun bindImage(holder: BaseViewHolder, msg: RoomMsg) {
        DebugLog.e("", "_");
        DebugLog.e("", "bindImage --> msgId = ${msg.msgId} , fromAccount = ${msg.fromAccount} , imageUrl = ${msg.imageUrl} , imageThumbUrl = ${msg.imageThumbUrl}");


        createMsgFromView(holder, msg, true)
        //背景
        refreshBackground(holder, msg)
        val imageUrl = msg.imageUrl
        val imageThumbUrl = msg.imageThumbUrl
        if (!imageUrl.isNullOrBlank() && !imageThumbUrl.isNullOrBlank()) {
            val messageImageview = holder.itemView.findViewById<ImageView>(R.id.imageIv)
            if (messageImageview != null) {
                messageImageview.let {
                    // Only the thumbnail is loaded into the row. The full URL is passed to the
                    // viewer on tap.
                    Loader.load(msg.imageThumbUrl, it)
                    it.setOnClickListener {
                        // Hides the no-dismiss dialog before the viewer opens.
                        RoomDataCenter.getInstance().controller.hideNoDismissDialog("")
                        com.draggable.library.extension.ImageViewerHelper.showSimpleImage(
                            mContext,
                            msg.userIdentityId,
                            msg.imageUrl ?: "",
                            msg.imageThumbUrl ?: "",
                            messageImageview
                        )
                        behavior("", true, "", "")
                    }
                }
            }
        } else {
            val attachment = msg.attachment as? ImageAttachment
            if (attachment != null) {

                var bBy = false
                val messageImageview = holder.itemView.findViewById<ImageView>(R.id.imageIv)
                if (messageImageview != null) {
                    messageImageview.let {
                        // The thumbnail is preloaded. When preLoad returns true, the viewer is
                        // given a blank thumbnail in place of attachment.thumbUrl.
                        bBy = preLoad(it, attachment.thumbUrl, attachment.url)
                        it.setOnClickListener {
                            RoomDataCenter.getInstance().controller.hideNoDismissDialog("")

                            com.draggable.library.extension.ImageViewerHelper.showSimpleImage(
                                mContext,
                                msg.userIdentityId,
                                attachment.url,
                                if (bBy) "" else attachment.thumbUrl,
                                messageImageview
                            )
                            behavior("", true, "", "")
                        }
                    }
                }
            }

        }



        // A server status takes priority. Type "1" shows the violation notice with its background,
        // and "2" shows the send failure. Any other type leaves the strip as it was.
        if (msg.msgSendStatusBean != null) {
            when (msg.msgSendStatusBean!!.type) {
                "1" -> {
                    holder.itemView.findViewById<LinearLayout>(R.id.status_layout).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.status_layout).background = ContextCompat.getDrawable(
                        mContext,
                        R.drawable.shape_msg_status_bg
                    )
                    holder.itemView.findViewById<ImageView>(R.id.fail_icon).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.violation_img)
                        .setImageResource(R.mipmap.send_msg_violation_notice)
                    holder.itemView.findViewById<TextView>(R.id.violation_notice).text =
                        mContext.resources.getString(R.string.message_violation)
                }
                "2" -> {
                    holder.itemView.findViewById<LinearLayout>(R.id.status_layout).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.status_layout).background = null
                    holder.itemView.findViewById<ImageView>(R.id.fail_icon).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.violation_img)
                        .setImageResource(R.mipmap.send_msg_violation_notice)
                    holder.itemView.findViewById<TextView>(R.id.violation_notice).text =
                        mContext.resources.getString(R.string.msg_send_fail)
                }
            }

        } else {
            when {
                // Without a server status, any local status other than -1 hides the strip, and -1
                // shows the send failure.
                msg.msgSendStatusByLocal != -1 -> {// init status
                    holder.itemView.findViewById<ImageView>(R.id.fail_icon).visibility = View.GONE
                    holder.itemView.findViewById<LinearLayout>(R.id.status_layout).visibility = View.GONE
                }
                else -> {// fail status
                    holder.itemView.findViewById<LinearLayout>(R.id.status_layout).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.status_layout).background = null
                    holder.itemView.findViewById<ImageView>(R.id.violation_img)
                        .setImageResource(R.mipmap.send_msg_violation_notice)
                    holder.itemView.findViewById<TextView>(R.id.violation_notice).text =
                        mContext.resources.getString(R.string.msg_send_fail)
                    holder.itemView.findViewById<ImageView>(R.id.fail_icon).visibility = View.VISIBLE
                }
            }

        }
    }

    /**
     * Chooses the bubble background. Image rows get none. A dress image is drawn as a nine-patch
     * with the default shape as fallback. Otherwise the room's level settings decide.
     */
    private fun refreshBackground(holder: BaseViewHolder, msg: RoomMsg) {
        val messageLay = holder.itemView.findViewById<ConstraintLayout>(R.id.messageLay)
        if (messageLay != null) {
            messageLay.apply {

                if (msg.itemType == 17) {
                    messageLay.background = null
                    return
                }
                // bubble dress image
                if (!msg.popDressImageUrl.isNullOrBlank()) {

                    // The dress bubble is kept at least 40dp wide. The else branch resets this to
                    // 0 for recycled rows.
                    messageLay.minWidth = 40.dpInt
                    SVGADispatcher.getInstance().set9PNG(
                        messageLay,
                        StringUtil.getImageUrl(msg.popDressImageUrl, ""),
                        context.resources.getDrawable(R.drawable.shape_chat_room_item_bg)
                    )
                } else {
                    messageLay.minWidth = 0
                    messageLay.background =
                        if (RoomDataCenter.getInstance().messageBgLevelCanUse == "1" && msg.isClub != "1") {
                            context.resources.getDrawable(R.drawable.shape_chat_room_item_bg)
                        } else {
                            if (RoomDataCenter.getInstance().messageBgLevel > 0) {
                                context.resources.getDrawable(R.mipmap.bg_room_message_level_1)
                            } else {
                                context.resources.getDrawable(R.drawable.shape_chat_room_item_bg)
                            }
                        }
                }
            }
        }
    }

    /**
     * Returns the cached colour span by default.
     */
    private fun getColorSpan(color: String): ForegroundColorSpan {
        return getColorSpan(color, true)
    }

    /**
     * An empty colour string gives white. Other strings go to Color.parseColor, which throws for
     * text it cannot parse. Pass cache as false when the builder already holds the cached span for
     * the same colour.
     */
    private fun getColorSpan(color: String, cache: Boolean): ForegroundColorSpan {
        return if (cache) {
            var colorSpan =
                textColorSpan[color]
            if (colorSpan == null) {
                colorSpan = ForegroundColorSpan(if (color.isEmpty()) Color.WHITE else Color.parseColor(color))
                textColorSpan[color] = colorSpan
            }
            colorSpan!!
        } else {
            ForegroundColorSpan(if (color.isEmpty()) Color.WHITE else Color.parseColor(color))
        }
    }

    /**
     * Medals are bound when the row is attached, not in convert. The row's data is read by its
     * current layoutPosition.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val data = mData[holder.layoutPosition]
        val medalView = holder.itemView.findViewById<RecyclerView>(R.id.ownerLv)
        if (medalView != null) {
            val medals = data.medals
            if (medals.isNullOrEmpty()) {
                medalView.gone()
            } else {
                // A new layout manager and a new MedalLittleListAdapter are set on every attach.
                medalView.layoutManager = LinearLayoutManager(
                    medalView.context,
                    LinearLayoutManager.HORIZONTAL, false
                )
                medalView.adapter = MedalLittleListAdapter(medals)
                val rtl = ViewUtil.isRtl()
                // the decoration is added only once per view
                if (medalView.getTag(R.id.tag_item_decoration) != true) {
                    medalView.setTag(R.id.tag_item_decoration, true)
                    medalView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(
                            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
                        ) {
                            val i = parent.getChildAdapterPosition(view)
                            if (i == -1) return
                            if (rtl) {
                                // Icons overlap by pulling each one 35dp to the left, while the
                                // edge item is pulled 32dp. In RTL, earlier medals also raise the
                                // list's z, with medals.size minus the position.
                                if (i != (medals.size) - 1) {
                                    outRect.left = -30.dpInt - 5.dpInt
                                    parent.z = (medals.size - i).toFloat()
                                } else outRect.left = -30.dpInt - 2.dpInt
                            } else {
                                if (i != 0) {
                                    outRect.left = -30.dpInt - 5.dpInt
                                } else outRect.left = -30.dpInt - 2.dpInt
                            }
                        }
                    })
                }
                medalView.visible()
            }
        }
    }

    /**
     * Mixed text row. The text is set in a coroutine on the main thread, in the lifecycle scope of
     * the controller's activity. If that activity is gone, no text is set.
     */
    private fun bindImageMixed(holder: BaseViewHolder, msg: RoomMsg) {
        var scopeWeakRef: SoftReference<FragmentActivity>? = RoomDataCenter.getInstance().controller.mContext
        if (scopeWeakRef != null) {
            val activity = scopeWeakRef.get()
            if (activity != null) {
                CoroutinesUtil.launchMain(activity.lifecycleScope) {
                    holder.itemView.findViewById<TextView>(R.id.tv_message)?.let { textView ->
                        textView.text = parsingImageMixed(msg.content ?: "", textView)
                    }
                }
            }
        }
    }

    /**
     * Appends content on the IO dispatcher and returns the builder after that block finishes.
     */
    internal suspend fun parsingImageMixed(content: String, view: View): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        withContext(Dispatchers.IO) {
            spannableStringBuilder.append(content)
        }
        return spannableStringBuilder
    }

    /**
     * Entry point for every row. It logs, skips binding when there is no context or when the
     * hosting activity is finishing or destroyed, then dispatches on itemType.
     */
    override fun convert(helper: BaseViewHolder, item: RoomMsg) {
        DebugLog.e("", "_")
        DebugLog.e("", "convert --> msgId = ${item.msgId} , fromAccount = ${item.fromAccount} , itemType = ${item.itemType}")
        // context 销毁,不再执行绘制
        val context = mContext ?: return
        if (context is Activity) {
            if (context.isFinishing) {
                return
            }
            if (context.isDestroyed) {
                return
            }
        }

        // Types without a branch, such as 0, bind nothing and keep whatever the recycled views
        // last showed.
        when (item.itemType) {
            1 -> bindGiftData(helper, item)
            2 -> bindEmojiData(helper, item)
            3 -> bindUnknownData(helper, item)
            4 -> bindNormalData(helper, item)
            6 -> bindEnterData(helper, item)
            // Type 7 goes to the follow prompt.
            7 -> bindAttention(helper)
            9 -> bindTreasureGiftGuide(helper)
            10 -> bindWheelMorePlayerWantJoin(helper, item)
            11 -> bindWheelWinner(helper, item)
            12 -> bindRedEnvelopesReceive(helper, item)
            13 -> bindBeckoningIsNotOpen(helper, item)
            14 -> bindAnnouncement(helper, item)
            15 -> bindGreeting(helper, item)
            17 -> bindImage(helper, item)

            // Types 18, 19 and 20 share one bind method, which tells mute, kick and ban apart by
            // itemType.
            18 -> bindUserManage(helper, item)
            19 -> bindUserManage(helper, item)
            20 -> bindUserManage(helper, item)

            21 -> bindRoomTypeChanged(helper, item)
            22 -> bindImageMixed(helper, item)
            23 -> bindWarmUp(helper, item)
            24 -> bindDominoInvite(helper, item)
            25 -> bindRoomThemeChanged(helper, item)

            26 -> bindRoomR2RPkWillStart(helper, item)
            27 -> bindSendRedPacket(helper, item)

        }
    }
}
