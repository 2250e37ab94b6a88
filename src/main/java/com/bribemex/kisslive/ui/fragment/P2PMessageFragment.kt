/*
 * Shows a one-to-one chat screen for the peer account passed in the fragment arguments. It builds
 * an InputPanel and a MessageListPanel around a shared Container, and acts as their ModuleProxy,
 * so outgoing messages come back here and are sent through IMManager. A profile request fills the
 * title and a set of relationship flags and a hello count. Those values choose the message type
 * attached to each send and whether stranger or friend controls are shown. EventBus events,
 * registered in initView and unregistered in onDestroy, feed friendship changes, send status,
 * emoji sends, relation invites and revokes back into the same panels and flags.
 */
package com.bribemex.kisslive.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventIMP2PRevokeMessage
import com.bribemex.kisslive.eventbus.EventMakeFriendsSuccess
import com.bribemex.kisslive.eventbus.EventP2PEmojiSend
import com.bribemex.kisslive.eventbus.EventRelationInvite
import com.bribemex.kisslive.eventbus.EventRelationInviteResult
import com.bribemex.kisslive.eventbus.EventSendImgOrVideoMsgStatus
import com.bribemex.kisslive.eventbus.EventSendMsgStatusLocal
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.im.manager.RecentManager
import com.bribemex.kisslive.im.manager.SendMessageListener
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MsgType
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespSimpleUserTalkInfo
import com.bribemex.kisslive.net.bean.resp.RespToast
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.NimUIKit
import com.bribemex.kisslive.nim.chatroom.module.RelationInviteAttachment
import com.bribemex.kisslive.nim.recent.InputPanel
import com.bribemex.kisslive.nim.recent.MessageListPanel
import com.bribemex.kisslive.nim.session.module.Container
import com.bribemex.kisslive.nim.session.module.ModuleProxy
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.NobilityView
import com.bribemex.kisslive.ui.view.SVipView
import com.bribemex.kisslive.ui.view.UserNameView
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.RelationOperateDialog
import com.bribemex.kisslive.ui.widget.dialog.RequestFriendsDialog
import com.bribemex.kisslive.ui.widget.dialog.TransferDialog
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.NIMMessageNoticeServer
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.kpswitch.widget.KPSwitchPanelLinearLayout
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption
import com.tencent.imsdk.v2.V2TIMMessage
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.kpswitch.util.KPSwitchConflictUtil
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 会话窗口
 */
@Layout(R.layout.fragment_nim_message)
class P2PMessageFragment : BaseFragment(), ModuleProxy {
    /**
     * Peer id read from the "account" argument in initView. When it is null, unread clearing and
     * the server notice calls are skipped, but the null is still passed to the Container and the
     * profile request.
     */
    var account: String? = null
    /**
     * Created in initView and set to null in onDestroy, so every use goes through a safe call and
     * does nothing outside that window.
     */
    var inputPanel: InputPanel? = null
    /**
     * Same lifetime as inputPanel: built in initView, destroyed and nulled in onDestroy.
     */
    var messageListPanel: MessageListPanel? = null
    /**
     * Invoked only by the back icon, and cleared in onDestroy.
     */
    var listener: BackListener? = null
    private var isAttention = false//是否是粉丝
    private var isFriend = false//是否是好友
    private var isSweet = false//是否是闺蜜
    private var isFriendMatch = false//是否是我的真爱
    /**
     * Remaining hello messages this non-friend may send. It is loaded from the profile and lowered
     * by one per send or emoji when the friend limit applies. Once it reaches zero, setButton
     * falls back to the stranger controls unless an earlier flag wins.
     */
    private var helloCount = 0
    /**
     * Chooses the path in requestFriend. When true, the friend request goes straight to the
     * server; otherwise RequestFriendsDialog is shown.
     */
    private var isFollower = false//互关
    /**
     * When true, sends never lower helloCount, and setButton keeps the non-stranger controls even
     * when helloCount is zero.
     */
    private var ignoreFriendLimit = false
    private fun appendPushConfig(message: IMMessage) {
        val pushContentProvider = NimUIKit.getCustomPushContentProvider()
        if (pushContentProvider != null) {
            val content = pushContentProvider.getPushContent(message)
            val pushPayload = pushContentProvider.getPushPayload(message)
            message.pushContent = content
            message.pushPayload = pushPayload
        }
        var config = message.config
        if (config == null) {
            config = CustomMessageConfig()
        }
        config.enableHistory = true
        config.enableSelfSync = true
        config.enableRoaming = true
        if (message.msgType == MsgTypeEnum.image) {
            val antiSpamOption = NIMAntiSpamOption()
            antiSpamOption.antiSpamConfigId = "YOUR_ANTI_SPAM_CONFIG_ID"
            message.nimAntiSpamOption = antiSpamOption
        }
        message.config = config
    }

    override fun isLongClickEnabled(): Boolean {
        return false
    }

    override fun initData() {

    }

    /**
     * The order matters here. The account is read before initTitle and the Container are built,
     * and both panels exist before the request button can be tapped. EventBus throws if the same
     * subscriber registers twice, hence the isRegistered check.
     */
    override fun initView(view: View?) {
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        requireView().findViewById<TouchDownImageView>(R.id.backIv).setOnClickListener {
            AppApi.uploadBehavior("聊天室页面", null, "点击", "私信", "一对一消息", "返回")
            listener?.onBack()
        }
        account = arguments?.getString("account")
        // A null account makes this expression null rather than false, so only a non-blank id
        // clears its unread count.
        if (account?.isBlank() == false) {
            RecentManager.cleanRecentUnRead(account ?: "", false) //进入会话页面，未读消息数清零
        }
        initTitle()
        // 聊天的类型
        val sessionType = SessionTypeEnum.P2P
        // 构造聊天区域
        val container = Container(activity, account, sessionType, this)

        // Tells NIM which conversation is open; onDestroy resets it to none.
        if (IMManager.isNIM()) {
            //设置当前的聊天窗口
            NIMClient.getService(MsgService::class.java)
                .setChattingAccount(account, sessionType)
        }
        //将fragment 帮助类保存在聊天参数类里
        container.fragmentManager = childFragmentManager
        // 输入栏
        inputPanel = InputPanel(mRootView, container)
        inputPanel?.hideAudio()
        // 消息列表
        messageListPanel = MessageListPanel(mRootView, container, true)
        //请求成为好友
        requireView().findViewById<TouchDownTextView>(R.id.requestFriendTv)?.setOnClickListener {
            requestFriend()
        }
        AppApi.uploadBehavior("聊天室页面", null, "浏览", "私信", "一对一消息", "", account)
        track("private_chat_click")
    }

    /**
     * Three fixed account ids get a title from string resources, with svip level and nobility
     * passed as zero and no profile request. For them the relationship flags and setButton are
     * never loaded. Every other account goes to loadSimpleData.
     */
    private fun initTitle() {
        when (account) {
            "10009901" -> {
                requireView().findViewById<UserNameView>(R.id.tv_title)?.setName(
                    getString(R.string.nick_name_system_notice),
                    0,
                    0,
                    Color.parseColor("#222426"), 18f
                )
            }
            "10009902" -> {
                requireView().findViewById<UserNameView>(R.id.tv_title)?.setName(
                    getString(R.string.nick_name_system_message),
                    0,
                    0,
                    Color.parseColor("#222426"), 18f
                )
            }
            "10009903" -> {
                requireView().findViewById<UserNameView>(R.id.tv_title)?.setName(
                    getString(R.string.nick_name_vip_assistant),
                    0,
                    0,
                    Color.parseColor("#222426"), 18f
                )
            }
            else -> loadSimpleData()
        }
    }

    @SuppressLint("AutoDispose")
    private fun loadSimpleData() {
        // AutoDispose ties the request to this fragment's lifecycle, so a late response is dropped
        // after the matching end event. A null body, a network error or an API error only logs. In
        // that case all flags stay false, helloCount stays zero, and setButton is never called.
        UserApi.getUserSimpleInfo(account)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespSimpleUserTalkInfo?>() {

                override fun onSuccess(userInfo: RespSimpleUserTalkInfo?) {
                    if (userInfo != null) {
                        bindSimpleData(userInfo)
                    }
                }

                override fun onNetError(msg: String?) {
                    "onNetError".log()
                }

                override fun onApiError(errorCode: Int, errorMsg: String?, t: Any?) {
                    "onApiError $errorMsg".log()
                }
            })
    }

    /**
     * Pushes the profile into the title, into shared holders (RoomDataCenter, CommonInfoProvider,
     * NativeDataHolder) and into this screen's flags. setButton is called last because it reads
     * those flags.
     */
    private fun bindSimpleData(userInfo: RespSimpleUserTalkInfo) {

        requireView().findViewById<UserNameView>(R.id.tv_title)?.setName(
            userInfo.userName,
            userInfo.svipLevel,
            userInfo.nobility,
            Color.parseColor("#222426"), 18f
        )
        // A missing identity id is stored as an empty string, as are the other nullable strings
        // below.
        CommonInfoProvider.messageIdentityId = userInfo.userIdentityId ?: ""
        // Saves the peer's head image, name, identity id and user id as JSON under the key
        // TransferDialog.transferInfo.
        NativeDataHolder.saveData(
            TransferDialog.transferInfo,
            TransferDialog.UserInfo(
                userInfo.headImg ?: "",
                userInfo.userName ?: "",
                userInfo.userIdentityId ?: "",
                userInfo.userId ?: ""
            ).toJson()
        )
        // Quick replies are keyed by the app language string. A missing language or an empty list
        // binds nothing and records no behavior.
        userInfo.quickReplyContents?.get(AppUtil.getAppLanguageString())?.apply {
            if (this.isNotEmpty()) {
                inputPanel?.bindQuickReply(this)
                AppApi.uploadBehavior("一对一消息", null, "浏览", "一对一快捷消息")
            }
        }
        // Each flag is true only when the server sends the string "1"; null or any other value
        // gives false. Note that isSweet comes from isFriendRing.
        isFollower = userInfo.isFollower == "1"
        isFriend = userInfo.isFriend == "1"
        RoomDataCenter.instance.isFriend = isFriend
        isAttention = userInfo.isAttention == "1"
        isFriendMatch = userInfo.isFriendMatch == "1"
        isSweet = userInfo.isFriendRing == "1"
        ignoreFriendLimit = userInfo.ignoreFriendLimit == "1"
        RoomDataCenter.instance.sendVideoIgnore = userInfo.sendVideoIgnore
        RoomDataCenter.instance.sendVideoVipLimit = userInfo.sendVideoVipLimit
        CommonInfoProvider.transferPermissions = userInfo.transferPermissions
        CommonInfoProvider.transferMinimumAmount = userInfo.transferMinimumAmount
        CommonInfoProvider.transferHandlingFeePercentage =
            userInfo.transferHandlingFeePercentage ?: ""
        // Runs after the three transfer values above are stored in CommonInfoProvider.
        inputPanel?.setTransferBtn()
        helloCount = userInfo.helloCount

        // A positive svip level shows the SVIP badge and skips the nobility view and its click
        // handler entirely.
        if (userInfo.svipLevel > 0) {
            requireView().findViewById<SVipView>(R.id.sVipIV)?.setVipLevel(userInfo.svipLevel)
        } else {
            requireView().findViewById<NobilityView>(R.id.nobilityView)?.apply {
                this.setNobility(userInfo.nobility)
                this.setOnClickListener {
                    // Navigation happens only when the activity is still alive and a nobilitySkip
                    // target is set. The click behavior is recorded on every click either way.
                    if (!AppUtil.checkActivityDestroy(this.context)) {
                        if (CommonInfoProvider.nobilitySkip != null) {
                            NavUtil.nav(this.context, CommonInfoProvider.nobilitySkip!!)
                        }
                    }
                    behavior(
                        "消息",
                        true,
                        "一对一消息页面",
                        "点击顶部爵位"
                    )
                }
            }
        }
        behavior(
            "消息",
            false,
            "一对一消息页面",
            if (userInfo.nobility > 0) "有爵位" else "无爵位"
        )
        setButton()
    }

    /**
     * Flags are checked in this order and the first true one wins. For example, a peer who is both
     * friend and sweet gets FRIEND, and a peer with only isAttention gets FANS. The type is
     * computed on every send, so it reflects flags changed later by events.
     */
    private fun getMsgType(): MsgType {
        return when {
            isFriend -> {
                MsgType.FRIEND
            }
            isSweet -> {
                MsgType.SWEET
            }
            isFriendMatch -> {
                MsgType.FRIEND_MATCH
            }
            isAttention -> {
                MsgType.FANS
            }
            else -> MsgType.STRANGER
        }
    }

    /**
     * 发送消息
     */
    override fun sendMessage(msg: V2TIMMessage): Boolean {
        // The listener is handed over inside a WeakReference. The method returns true as soon as
        // the message is passed to IMManager, before any send result arrives.
        IMManager.sendMessageTim(account ?: "", msg, getMsgType(), activity,
            WeakReference(object : SendMessageListener {
                override fun onMessageSend() {
                    messageListPanel?.onMsgSend(msg)
                    // For non-friends, each send also notifies the server with the current message
                    // type.
                    if (!isFriend) {
                        account?.let { NIMMessageNoticeServer.INSTANCE.noticeServer(activity, it, getMsgType()) }
                    }
                    // Worked example, with the limit applying and helloCount at 2. The first send
                    // leaves 1 and adds a hello notice showing 1. The second send leaves 0 and
                    // calls setButton, which shows the stranger controls unless isSweet or
                    // isFriendMatch is set.
                    if (!isFriend && !ignoreFriendLimit && helloCount > 0) {
                        helloCount--
                        if (helloCount > 0) {
                            messageListPanel?.addHelloMsg(helloCount)
                        } else {
                            setButton()
                        }
                    }
                }

                override fun onMessageSendProgress(rate: Float, uuid: String) {}

                override fun onMessageSendSuccess(uuid: String) {

                }

                // A failed send adds a rejection notice to the list and shows a toast.
                override fun onMessageSendFailed() {
                    messageListPanel?.addBeRejectedMsg()
                    R.string.message_be_reject.toastNow()
                }

                override fun clearInputView() {
                    inputPanel?.mInputEdit?.setText("")
                }

            }))


        return true
    }

    /**
     * 是否允许发送消息
     *
     * @param msg
     * @return true允许发送 false禁止发送
     */
    protected fun isAllowSendMessage(msg: IMMessage): Boolean {
        return true
    }

    /**
     * Every activity result is forwarded to the input panel after the default handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        inputPanel?.onActivityResult(requestCode, resultCode, data)
    }

    private fun requestFriend() {
        AppApi.uploadBehavior("一对一消息", null, "点击", "添加好友")
        // Non-followers get RequestFriendsDialog, with the peer id under "userId". Followers skip
        // the dialog and apply directly, with an empty second argument.
        if (!isFollower) {
            RequestFriendsDialog().run {
                val arg = Bundle()
                arg.putString("userId", account)
                this.arguments = arg
                this.show(childFragmentManager, "requestFriends", activity)
            }
        } else {
            // The loading dialog shown here is dismissed in each of the three callbacks below.
            showLoadingDialog()
            UserApi.applyFriend(account, "")
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : DefaultSubscriber<RespToast?>() {


                    override fun onSuccess(data: RespToast?) {
                        // A null body is routed to onNetError, so the loading dialog is still
                        // dismissed and a network toast appears.
                        if (data != null) {
                            data.toast.toastNow()
                            dismissLoadingDialog()
                        } else onNetError(null)
                    }

                    override fun onNetError(msg: String?) {
                        R.string.net_error.toastNow()
                        dismissLoadingDialog()
                    }

                    override fun onApiError(errorCode: Int, errorMsg: String?, date: Any?) {
                        errorMsg.toastNow()
                        dismissLoadingDialog()
                    }
                })
        }
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        // Keeps the keyboard and panel switching helper informed of multi-window mode.
        KPSwitchConflictUtil.setMultiWindowMode(isInMultiWindowMode)
    }

    /**
     * Back is consumed in stages. The input panel gets the first chance. A visible panel_root is
     * then closed together with the keyboard. Only if neither applies does the default back run.
     */
    override fun onBackPressedSupport(): Boolean {
        if (inputPanel != null) {
            if (inputPanel!!.onBack()) {
                return true
            }
        }
        if (requireView().findViewById<KPSwitchPanelLinearLayout>(R.id.panel_root)?.visibility == View.VISIBLE) {
            KPSwitchConflictUtil.hidePanelAndKeyboard(requireView().findViewById<KPSwitchPanelLinearLayout>(R.id.panel_root))//第一次点击收起键盘及其他面板
            return true
        }
        return super.onBackPressedSupport()
    }


    /**
     * Undoes initView: it unregisters from EventBus, resets NIM's chatting account when NIM is in
     * use, then destroys and drops both panels and the back listener. After this, the safe calls
     * in later callbacks do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
        if (IMManager.isNIM()) {
            NIMClient.getService(MsgService::class.java)
                .setChattingAccount(
                    MsgService.MSG_CHATTING_ACCOUNT_NONE,
                    SessionTypeEnum.None
                ) //退出本界面时，告知计数类当前正在和哪一个界面聊天
        }
        messageListPanel?.onDestroy()
        messageListPanel = null
        inputPanel?.onDestroy()
        inputPanel = null
        listener = null
    }


    interface BackListener {
        fun onBack()
    }

    //请求好友成功
    @Subscribe
    fun onEvent(eventMakeFriendsSuccess: EventMakeFriendsSuccess) {
        // Only the event for this peer applies. It sets both the local and shared friend flag and
        // switches to the friend controls, which hides the stranger title.
        if (eventMakeFriendsSuccess.userId == account) {
            isFriend = true
            RoomDataCenter.instance.isFriend = true
            showFriend(true, null)
        }
    }

    //本地消息发送状态变化
    @Subscribe
    fun onEventSendMsgStatusChangeByLocal(event: EventSendMsgStatusLocal) {
        messageListPanel?.updateMsgStatusByLocal(event)
    }

    /**
     * Priority is friend, sweet, match, then ignoreFriendLimit or remaining hellos, and otherwise
     * stranger. The friend branch hides the stranger title and passes false to
     * inputPanel.showFriend. The sweet and match branches keep the title and also pass false. The
     * hello branch keeps the title and passes true.
     */
    private fun setButton() {
        if (isFriend) {
            showFriend(true, null)
        } else if (isSweet) {
            showFriend(false, true)
        } else if (isFriendMatch) {
            showFriend(false, true)
        } else if (ignoreFriendLimit || helloCount > 0) {
            showFriend(false, false)
        } else {
            showStranger()
        }
    }

    private fun showFriend(isFriend: Boolean, isSweet: Boolean?) {
        if (isFriend) {
            requireView().findViewById<ConstraintLayout>(R.id.strangerTitleLay)?.gone()
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.strangerTitleLay)?.visible()
        }

        // Receives true only when isFriend is false and isSweet is not true, which is the (false,
        // false) call from setButton.
        inputPanel?.showFriend(!isFriend && isSweet != true)
    }

    private fun showStranger() {
        requireView().findViewById<ConstraintLayout>(R.id.strangerTitleLay)?.visible()

        // Unlike showFriend, the stranger state calls the input panel's separate showStranger
        // method.
        inputPanel?.showStranger()
    }


    override fun sendMessage(msg: IMMessage): Boolean {
        // Same flow as the V2TIM overload, but through sendMessageNim, which is not given the
        // account; the same notice and hello-count steps follow.
        IMManager.sendMessageNim(msg, getMsgType(), activity, WeakReference(object : SendMessageListener {

            override fun onMessageSend() {
                messageListPanel?.onMsgSend(msg)
                if (!isFriend) {
                    account?.let { NIMMessageNoticeServer.INSTANCE.noticeServer(activity, it, getMsgType()) }
                }
                if (!isFriend && !ignoreFriendLimit && helloCount > 0) {
                    helloCount--
                    if (helloCount > 0) {
                        messageListPanel?.addHelloMsg(helloCount)
                    } else {
                        setButton()
                    }
                }
            }

            override fun onMessageSendProgress(rate: Float, uuid: String) {}

            override fun onMessageSendSuccess(uuid: String) {

            }

            override fun onMessageSendFailed() {
                messageListPanel?.addBeRejectedMsg()
                R.string.message_be_reject.toastNow()
            }

            override fun clearInputView() {
                inputPanel?.mInputEdit?.setText("")
            }
        }))


        return true
    }

    //发送图片和视频消息状态通知到消息列表
    @Subscribe
    fun onEvent(eventSendImageOrVideoMsgStatus: EventSendImgOrVideoMsgStatus) {
        messageListPanel?.updateMsgStatus(eventSendImageOrVideoMsgStatus)
    }

    //发送表情消息
    @Subscribe
    fun onEvent(eventEmojiSendSuccess: EventP2PEmojiSend) {
        // Emoji sends arrive as this event rather than through sendMessage, so the notice and
        // hello-count steps are repeated here. The hello notice is posted 600 ms later and is
        // skipped if the view is already gone.
        if (!isFriend) {
            account?.let { NIMMessageNoticeServer.INSTANCE.noticeServer(context, it, getMsgType()) }
        }
        if (!isFriend && !ignoreFriendLimit && helloCount > 0) {
            helloCount--
            if (helloCount > 0) {
                view?.postDelayed({
                    messageListPanel?.addHelloMsg(helloCount)
                }, 600)
            } else {
                setButton()
            }
        }
    }

    @Subscribe
    fun onEvent(eventRelationInvite: EventRelationInvite) {
        // The invite id, relation type and sender head must all be non-blank, or the event is
        // ignored. showRelationOperateDialog repeats the same check.
        if (eventRelationInvite.inviteId.isNullOrBlank() || eventRelationInvite.relationType.isNullOrBlank() || eventRelationInvite.fromUserHead.isNullOrBlank()) {
            return
        }
        showRelationOperateDialog(
            eventRelationInvite.relationType,
            eventRelationInvite.inviteId,
            eventRelationInvite.fromUserHead
        )
    }

    private fun showRelationOperateDialog(relationType: String?, inviteId: String?, fromUserHead: String?) {
        if (relationType.isNullOrBlank() || inviteId.isNullOrBlank() || fromUserHead.isNullOrBlank()) {
            return
        }
        // Invite data is saved under RelationOperateDialog.relationInvite before the dialog is
        // shown. The other fields are false, an empty string, and the current user's nickname
        // (empty if null).
        NativeDataHolder.saveData(
            RelationOperateDialog.relationInvite,
            RelationOperateDialog.RelationInvite(
                relationType,
                false,
                "",
                UserAccountProvider.instance().nickName ?: "",
                fromUserHead,
                inviteId
            )
        )
        RelationOperateDialog().show(childFragmentManager, "RelationOperateDialog", activity)
    }

    @Subscribe
    fun onEvent(eventRelationInviteResult: EventRelationInviteResult) {
        if (eventRelationInviteResult.success) {
            // On success, the reported state is stored in MMKV keyed by invite id; on failure,
            // expiredState is stored instead. Either way, the list then reloads its local invite
            // states and refreshes.
            MMKVUtil.instance.encodePrimitive(eventRelationInviteResult.inviteId, eventRelationInviteResult.state)
            messageListPanel?.setLocalRelationInviteState()
            messageListPanel?.refreshMessageList()
        } else {
            MMKVUtil.instance.encodePrimitive(eventRelationInviteResult.inviteId, RelationInviteAttachment.expiredState)
            messageListPanel?.setLocalRelationInviteState()
            messageListPanel?.refreshMessageList()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventIMP2PRevokeMessage) {
        // This handler runs on the main thread. Revokes from other conversations are ignored, and
        // the revoked message is handed to onMsgSend just like a newly sent one.
        if(event.revokeMsg.userID != account ){
            return
        }
        messageListPanel?.onMsgSend(event.revokeMsg)
    }
}
