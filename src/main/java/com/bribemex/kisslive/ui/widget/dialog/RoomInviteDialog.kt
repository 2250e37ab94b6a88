/*
 * Shows a bottom dialog where the user picks up to ten users from several tabbed lists and sends
 * each one a room invitation. init either binds cached room async data or fetches it through the
 * room controller while a loading animation plays. bindData builds the tab titles, one
 * RoomInviteFragment per tag, and a selection callback that the fragments share; the callback
 * writes to the dialog's own selectedUserId set. The invite button asks the server for an
 * invitation id, then sendMessage delivers one custom P2P message per selected user over NIM or
 * Tencent IM, stamps a per-user cache, clears the selection and refreshes every tab.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.alibaba.fastjson.JSONObject
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventRoomInviteUserMultiSelect
import com.bribemex.kisslive.eventbus.EventRoomInviteUserMultiUnselect
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.im.manager.SendMessageListener
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.ChatRoomAsyncData
import com.bribemex.kisslive.model.MsgType
import com.bribemex.kisslive.model.RoomInviteUserCache
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespInvitationInRoom
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.SecretBase64
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomInviteAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomLudoInviteAttachment
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.RoomInviteFragment
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.ludoBehaviorTitle
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import com.linkdev.rtlviewpager.views.RtlViewPager
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.tencent.imsdk.v2.V2TIMManager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import java.lang.ref.WeakReference
import net.lucode.hackware.magicindicator.MagicIndicator
import org.greenrobot.eventbus.EventBus
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

/**
 * The selection lives only in this dialog. The tab fragments report through the callback and never
 * hold the set themselves.
 */
@Layout(R.layout.dialog_room_invite)
class RoomInviteDialog : BaseBottomAnimDialog() {

    /**
     * Stays null until bindData runs and is reset in onDestroyView. sendMessage uses it to refresh
     * each tab's presenter after a send.
     */
    private var fragments: List<RoomInviteFragment>? = null

    /**
     * A set, so adding an id that is already selected leaves the count unchanged.
     */
    var selectedUserId = HashSet<String>()

    /**
     * Built in bindData before getFragments runs, because each fragment copies this reference when
     * it is created.
     */
    var callback: RoomInviteUserSelectedCallback? = null

    /**
     * The selection cap shared by the button label and canAdd.
     */
    private val max = 10

    /**
     * The label reads the invite string plus "(count/max)". For example, with 3 ids selected it
     * shows "(3/10)" and is enabled. With 0 it shows "(0/10)" and is disabled. It is enabled only
     * for counts from 1 to max.
     */
    private fun setInviteTvState() {
        if (selectedUserId.isEmpty()) {
            requireView().findViewById<View?>(R.id.inviteTv)?.isEnabled = false
            requireView().findViewById<TouchDownTextView>(R.id.inviteTv).text =
                resources.getString(R.string.invite) + "(0/$max)"
        } else {
            requireView().findViewById<View?>(R.id.inviteTv)?.isEnabled = selectedUserId.size <= max
            requireView().findViewById<TouchDownTextView>(R.id.inviteTv).text =
                resources.getString(R.string.invite) + "(${selectedUserId.size}/$max)"
        }
    }

    /**
     * Does nothing when nothing is selected. It sends the selected ids and the current room id,
     * and AutoDispose ties the subscription to this dialog's lifecycle.
     */
    private fun invite() {
        if (selectedUserId.isNotEmpty()) {
            showActivityLoading()
            ChatRoomApi.invitationInRoom(
                selectedUserId.toList(),
                RoomDataCenter.getInstance().roomId
            ).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : DefaultSubscriber<RespInvitationInRoom>() {
                    override fun onSuccess(room: RespInvitationInRoom?) {
                        hideActivityLoading()
                        // A null body falls through to the network-error branch, so the user gets
                        // the generic net_error toast.
                        if (room != null) {
                            sendMessage(room)
                        } else {
                            onNetError(null)
                        }
                    }

                    // Shows the server's own message rather than a generic string.
                    override fun onApiError(code: Int, message: String?, data: Any?) {
                        toast(message)
                        hideActivityLoading()
                    }

                    override fun onNetError(message: String?) {
                        toast(R.string.net_error)
                        hideActivityLoading()
                    }
                })
        }
    }

    /**
     * Reads the "ludo" flag from the dialog arguments; a missing flag or missing arguments means
     * the plain room invite. Each selected user gets an attachment built from a JSON object, one
     * IM send and a cache update. No send is awaited before the success toast at the end.
     */
    private fun sendMessage(room: RespInvitationInRoom) {
        val isLudo = arguments?.getBoolean("ludo", false) == true
        if (isLudo) {
            for (it in selectedUserId) {
                val customAttachment = ChatRoomLudoInviteAttachment()
                val json = JSONObject()
                json["roomId"] = RoomDataCenter.getInstance().roomId
                json["inviteId"] = room.invitationInRoomId
                // The creator check runs first, so a creator who is also an admin is sent 0.
                // Admins who are not the creator get 1, and everyone else gets 2.
                json["inviteFromIdentity"] =
                    if (RoomDataCenter.getInstance().isRoomCreator) 0 else if (RoomDataCenter.getInstance().isRoomAdmin) 1 else 2
                json["inviteFromNickName"] = UserAccountProvider.instance().nickName
                customAttachment.fromJson(json)

                // The IM backend is chosen per message. On NIM it is a P2P custom message with the
                // attachment and a fixed fallback text.
                if (IMManager.isNIM()) {
                    val message = MessageBuilder.createCustomMessage(
                        it,
                        SessionTypeEnum.P2P, "Ludo Invite", customAttachment
                    )
                    // Attaches a CustomMessageConfig with default settings.
                    message.config = CustomMessageConfig()
                    // The false argument marks this as a first send, not a resend.
                    NIMClient.getService(MsgService::class.java).sendMessage(message, false)
                } else {
                    // On Tencent IM, the attachment's JSON string becomes the custom message's
                    // byte payload.
                    val timMessage = V2TIMManager.getMessageManager().createCustomMessage(
                        customAttachment.toJson(false)
                            .toByteArray()
                    )
                    // Every listener callback is empty, so the outcome of a send changes nothing
                    // in this dialog.
                    IMManager.sendMessageTim(
                        it,
                        timMessage,
                        MsgType.NORMAL,
                        this@RoomInviteDialog.activity,
                        WeakReference(object : SendMessageListener {
                            override fun onMessageSendProgress(progress: Float, uuid: String) {

                            }

                            override fun onMessageSend() {

                            }

                            override fun onMessageSendFailed() {

                            }

                            override fun onMessageSendSuccess(uuid: String) {

                            }

                            override fun clearInputView() {

                            }
                        })
                    )
                }
                // Reads the invite record stored under this user id, appends the current time and
                // writes it back under the same key. The times list is created the first time it
                // is needed.
                val invite =
                    InfoCacheUtil.infoCacheRead(RoomInviteUserCache::class.java, it)
                            as RoomInviteUserCache
                if (invite.times == null) {
                    invite.times = arrayListOf()
                }
                invite.times.add(System.currentTimeMillis())
                InfoCacheUtil.infoCacheWrite(
                    invite,
                    it
                )

                // Logs a ludo behaviour event that carries the invited user and the room id.
                behavior(
                    ludoBehaviorTitle,
                    true,
                    "发送好友邀请",
                    it,
                    RoomDataCenter.getInstance().roomId
                )
            }
        } else {
            // The plain room invite carries room name, introduction, cover, invite content and tag
            // data on top of the ludo fields.
            for (it in selectedUserId) {
                val customAttachment = ChatRoomInviteAttachment()
                val json = JSONObject()
                json["roomId"] = RoomDataCenter.getInstance().roomId
                json["roomName"] = RoomDataCenter.getInstance().roomInfo?.roomName
                // The announcement is Base64-encoded through SecretBase64. If encoding throws,
                // roomIntroduce is left out and the rest of the payload is still sent.
                try {
                    json["roomIntroduce"] =
                        SecretBase64.encode(
                            RoomDataCenter.getInstance().roomInfo?.roomAnnouncement?.toByteArray()
                        )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                json["roomCoverImage"] = RoomDataCenter.getInstance().roomInfo?.roomCover
                json["inviteId"] = room.invitationInRoomId
                json["inviteFromIdentity"] =
                    if (RoomDataCenter.getInstance().isRoomCreator) 0 else if (RoomDataCenter.getInstance().isRoomAdmin) 1 else 2
                json["inviteFromNickName"] = UserAccountProvider.instance().nickName
                // The inviteContent and tagName maps are turned into JSON strings by GsonManager.
                // They are then stored as string values inside the fastjson object, not as nested
                // objects.
                json["inviteContent"] = GsonManager.parseMap2Json(room.inviteContent)
                json["tagName"] = GsonManager.parseMap2Json(room.tagName)
                json["tagColor"] = room.tagColor
                customAttachment.fromJson(json)

                if (IMManager.isNIM()) {
                    val message = MessageBuilder.createCustomMessage(
                        it,
                        SessionTypeEnum.P2P, "Room Invite", customAttachment
                    )
                    message.config = CustomMessageConfig()
                    NIMClient.getService(MsgService::class.java).sendMessage(message, false)
                } else {
                    val timMessage = V2TIMManager.getMessageManager().createCustomMessage(
                        customAttachment.toJson(false)
                            .toByteArray()
                    )
                    IMManager.sendMessageTim(
                        it,
                        timMessage,
                        MsgType.NORMAL,
                        this@RoomInviteDialog.activity,
                        WeakReference(object : SendMessageListener {
                            override fun onMessageSendProgress(progress: Float, uuid: String) {

                            }

                            override fun onMessageSend() {

                            }

                            override fun onMessageSendFailed() {

                            }

                            override fun onMessageSendSuccess(uuid: String) {

                            }

                            override fun clearInputView() {

                            }
                        })
                    )
                }
                // Appends the same per-user timestamp as the ludo branch.
                val invite =
                    InfoCacheUtil.infoCacheRead(RoomInviteUserCache::class.java, it)
                            as RoomInviteUserCache
                if (invite.times == null) {
                    invite.times = arrayListOf()
                }
                invite.times.add(System.currentTimeMillis())
                InfoCacheUtil.infoCacheWrite(
                    invite,
                    it
                )
            }
        }
        // Runs once after the loop. The button drops back to "(0/10)" and disabled, and each tab
        // reloads. The selection is cleared here without posting unselect events.
        toast(R.string.successfully)
        selectedUserId.clear()
        setInviteTvState()
        fragments?.forEach {
            it.presenter?.refresh()
        }
    }

    /**
     * Maps tag codes to tab titles: 0 recent contacts, 1 friends, 2 following, 3 fans. Any other
     * code adds no title.
     */
    private fun getTitles(list: List<Int>): Array<String> {
        val titles = ArrayList<String>()
        for (i in list) {
            when (i.toInt()) {
                0 -> {
                    titles.add(resources.getString(R.string.recent_contact))
                }
                1 -> {
                    titles.add(resources.getString(R.string.me_friends))
                }
                2 -> {
                    titles.add(resources.getString(R.string.me_following))
                }
                3 -> {
                    titles.add(resources.getString(R.string.me_fans))
                }
            }
        }
        return titles.toTypedArray()
    }

    /**
     * Creates one page per tag code in the same order as getTitles. The code is passed as a string
     * "type", along with the per-list "max". Every page receives the callback that exists at that
     * moment.
     */
    private fun getFragments(
        list: List<Int>,
        everyoneMax: Int
    ): ArrayList<RoomInviteFragment> {
        val fragments = ArrayList<RoomInviteFragment>()
        for (i in list) {
            val fragment = RoomInviteFragment()
            fragment.arguments = Bundle().apply {
                putString("type", i.toString())
                putInt("max", everyoneMax)
            }
            fragment.callback = callback
            fragments.add(fragment)
        }
        return fragments
    }

    /**
     * Order matters here: the callback must exist before getFragments, and the adapter must be set
     * before the indicator binds to the pager and before the default index is applied.
     */
    private fun bindData(invitationInRoomEntity: ChatRoomAsyncData.InvitationInRoomEntity) {
        val appLanguageString = AppUtil.getAppLanguageString()
        // Only the en_US and zh_TW language strings turn on the final setTitles flag.
        val isEnglishOrTaiwan =
            appLanguageString == "en_US" || appLanguageString == "zh_TW"

        requireView().findViewById<MagicIndicator?>(R.id.indicator)
            ?.setTitles(
                getTitles(invitationInRoomEntity.invitationInRoomTag),
                resources.getColor(R.color.app_black),
                resources.getColor(R.color.gray3),
                16, 14, true,
                R.drawable.shape_primary_24dp,
                ViewUtil.convertDIP2PX(context, 24),
                ViewUtil.convertDIP2PX(context, 3),
                isEnglishOrTaiwan
            )

        // onAdd logs a behaviour event, adds the id, updates the button and posts
        // EventRoomInviteUserMultiSelect on the default EventBus. onRemove mirrors this with the
        // unselect event but logs nothing.
        callback = object : RoomInviteUserSelectedCallback {
            override fun onAdd(userId: String) {
                AppApi.uploadBehavior(
                    "聊天室页面",
                    null,
                    "点击",
                    "弹出弹窗",
                    "好友粉丝-invite",
                    userId,
                    RoomDataCenter.getInstance().roomInfo?.roomId
                )

                selectedUserId.add(userId)
                setInviteTvState()
                EventBus.getDefault().post(EventRoomInviteUserMultiSelect(userId))
            }

            override fun onRemove(userId: String) {
                selectedUserId.remove(userId)
                setInviteTvState()
                EventBus.getDefault().post(EventRoomInviteUserMultiUnselect(userId))
            }

            // Fragments holding this callback can ask it before selecting. With 9 selected it
            // returns true; with 10 it returns false.
            override fun canAdd(): Boolean {
                return selectedUserId.size < max
            }
        }

        fragments = getFragments(
            invitationInRoomEntity.invitationInRoomTag,
            invitationInRoomEntity.invitationInRoomEveryoneMax
        )
        val adapter = BaseFragmentPagerAdapter(
            childFragmentManager,
            fragments
        )
        val viewPager = requireView().findViewById<RtlViewPager>(R.id.viewPager)
        viewPager?.adapter = adapter
        // Keeps up to four pages on each side of the current one alive. With at most five tabs, no
        // page is torn down while swiping.
        viewPager?.offscreenPageLimit = 4
        requireView().findViewById<MagicIndicator?>(R.id.indicator)?.bindViewPager(viewPager)

        // Any exception from applying the server's default index is swallowed, leaving the pager
        // where it was.
        try {
            viewPager?.currentItem = invitationInRoomEntity.invitationDefaultIndex
        } catch (_: Exception) {
        }

        // Sets the initial "(0/10)" disabled label before the click listener is attached.
        setInviteTvState()
        requireView().findViewById<View?>(R.id.inviteTv)?.setOnClickListener {
            invite()
        }
    }

    /**
     * Takes the context from the room controller's weak reference. If that reference or its target
     * is gone, no animation is shown.
     */
    private fun showLoading() {
        val weakContext = RoomDataCenter.getInstance().controller.mContext
        if (weakContext != null) {
            val context = weakContext.get()
            if (context != null) {
                // The animation is decoded from the loading.webp asset.
                val drawable: Drawable = WebPDrawable(AssetStreamLoader(context, "loading.webp"))
                requireView().findViewById<AppCompatImageView>(R.id.loadingView)
                    ?.setImageDrawable(drawable)
                requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
            }
        }
    }

    /**
     * Clears the image before hiding it so the animated drawable is released from the view.
     */
    private fun hideLoading() {
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }

    /**
     * If the room data already holds the invitation config, it binds at once with no loading
     * state. Otherwise it fetches the data, passing this dialog and a caller tag.
     */
    override fun init() {
        val asyncDate = RoomDataCenter.getInstance().asyncData?.invitationInRoom
        if (asyncDate != null) {
            bindData(asyncDate)
        } else {
            showLoading()
            RoomDataCenter.getInstance().controller.getAsyncData(
                "RoomInviteDialog",
                this,
                object : DefaultSubscriber<ChatRoomAsyncData>() {
                    override fun onSuccess(data: ChatRoomAsyncData?) {
                        val invitationInRoom = data?.invitationInRoom
                        // A response without invitation data is treated as a network error, which
                        // also closes the dialog.
                        if (invitationInRoom != null) {
                            bindData(invitationInRoom)
                            hideLoading()
                        } else {
                            onNetError(null)
                        }
                    }

                    // Fetch errors close the dialog. dismissAllowingStateLoss lets this work even
                    // if the response arrives after the host state has been saved.
                    override fun onApiError(code: Int, message: String?, data: Any?) {
                        toast(message)
                        hideLoading()
                        dismissAllowingStateLoss()
                    }

                    override fun onNetError(message: String?) {
                        toast(R.string.net_error)
                        hideLoading()
                        dismissAllowingStateLoss()
                    }
                })
        }
    }

    /**
     * Drops the selection, the pages and the callback, so a recreated view starts empty and gets
     * fresh ones from bindData.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        selectedUserId.clear()
        fragments = null
        callback = null
    }

    /**
     * The contract between this dialog and each RoomInviteFragment: add and remove report
     * selection changes by user id, and canAdd reports whether the cap allows another pick.
     */
    interface RoomInviteUserSelectedCallback {
        fun onAdd(userId: String)
        fun onRemove(userId: String)
        fun canAdd(): Boolean
    }
}
