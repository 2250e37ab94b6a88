/*
 * Runs a one-to-one chat screen. initView reads the peer account from the intent and builds one
 * Container that an InputPanel and a MessageListPanel share. For three fixed accounts it shows a
 * preset title; for any other account it fetches the peer's summary from UserApi. bindSimpleData
 * turns that summary into relationship flags and a hello count, which setButton uses to pick the
 * input mode and getMsgType uses to tag every outgoing message. Messages go out through the two
 * ModuleProxy sendMessage overloads, one per IM backend, and their listeners count down the hello
 * quota. EventBus subscribers, registered in initView and unregistered in onDestroy, react to
 * friend, block, revoke, send-status and relation-invite events.
 */
package com.bribemex.kisslive.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.Lifecycle
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventBlackSuccess
import com.bribemex.kisslive.eventbus.EventIMP2PRevokeMessage
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.eventbus.EventMakeFriendsSuccess
import com.bribemex.kisslive.eventbus.EventP2PEmojiSend
import com.bribemex.kisslive.eventbus.EventRelationInvite
import com.bribemex.kisslive.eventbus.EventRelationInviteResult
import com.bribemex.kisslive.eventbus.EventSendImgOrVideoMsgStatus
import com.bribemex.kisslive.eventbus.EventSendMsgStatusLocal
import com.bribemex.kisslive.im.bean.TimUserExtBean
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.im.manager.ImUserInfoManager
import com.bribemex.kisslive.im.manager.SendMessageListener
import com.bribemex.kisslive.im.nim_historical_msg_migration.NIMHistoricalMsgMigrationManage
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MsgType
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespSimpleUserTalkInfo
import com.bribemex.kisslive.net.bean.resp.RespToast
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.chatroom.module.RelationInviteAttachment
import com.bribemex.kisslive.nim.recent.InputPanel
import com.bribemex.kisslive.nim.recent.MessageListPanel
import com.bribemex.kisslive.nim.session.module.Container
import com.bribemex.kisslive.nim.session.module.ModuleProxy
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.widget.dialog.RelationOperateDialog
import com.bribemex.kisslive.ui.widget.dialog.RequestFriendsDialog
import com.bribemex.kisslive.ui.widget.dialog.TransferDialog
import com.bribemex.kisslive.util.AndroidBug5497Workaround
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
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.imsdk.v2.V2TIMMessage
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.kpswitch.util.KPSwitchConflictUtil
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_nim_message.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Layout(R.layout.activity_nim_message)
class P2PMessageActivity : BaseActivity(), ModuleProxy {

    /**
     * Peer account taken from the intent extra "account". It is null if the extra is absent, and
     * several handlers then skip their work or pass an empty string instead.
     */
    var account: String? = null
    var inputPanel: InputPanel? = null
    var messageListPanel: MessageListPanel? = null
    /**
     * Each relationship flag becomes true only when the matching summary field equals the string
     * "1". All flags stay false until loadSimpleData succeeds.
     */
    private var isFollower = false
    /**
     * Hello messages a non-friend may still send. Each sent message or emoji lowers it by one, and
     * it reaches zero makes setButton re-evaluate the input mode.
     */
    private var helloCount = 0
    var isFriend = false
    private var isAttention = false
    private var isFriendMatch = false
    private var isSweet = false
    var ignoreFriendLimit = false
    var sendVideoIgnore = false
    var sendVideoVipLimit = 0
    /**
     * keep() adds every send listener to this list and nothing here removes them. Each listener
     * handed to IMManager inside a WeakReference therefore stays strongly reachable while the
     * activity lives, and its callbacks are not lost to garbage collection.
     */
    private val sendListeners = mutableListOf<SendMessageListener>()

    override fun initData() {

    }

    override fun isLongClickEnabled(): Boolean {
        return false
    }

    override fun initView() {
        setupSystemBar()
        systembar?.initHeight()
        // The guard stops a repeated initView from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        AndroidBug5497Workaround.assistActivity(mRootView)
        backIv.setOnClickListener {
            finishActivity()
        }
        // The account must be read before initTitle and the Container are built, because both use
        // it.
        account = intent.getStringExtra("account")
        initTitle()
        val type = SessionTypeEnum.P2P
        val container = Container(this, account, type, this)
        // With the NIM backend, this tells the SDK which P2P session is on screen. onDestroy
        // resets it to none.
        if (IMManager.isNIM()) {
            NIMClient.getService(MsgService::class.java).setChattingAccount(account, type)
        }
        container.fragmentManager = this@P2PMessageActivity.supportFragmentManager
        // Both panels get the same Container, so they share the account, the P2P session type and
        // this activity as ModuleProxy.
        inputPanel = InputPanel(mRootView, container)
        messageListPanel = MessageListPanel(mRootView, container)
        iv_user_info.setOnClickListener {
            Navigator.navToProfile(this, account)
            AppApi.uploadBehavior("消息", null, "点击", "一对一消息", "个人资料页", "点击右上角")
        }
        requestFriendTv?.setOnClickListener {
            requestFriend()
        }
        track("private_chat_click")
        // Debug builds with logging enabled only: this shows a marker when migrated historical
        // messages exist for this account.
        if (DebugLog.logIsOpen) {
            debug_tv?.visibility =
                if (NIMHistoricalMsgMigrationManage.hasFriendHistoricalMsg(account ?: "")) View.VISIBLE else View.GONE
        }
    }

    /**
     * 绑定简易用户聊天信息
     */
    private fun bindSimpleData(data: RespSimpleUserTalkInfo) {
        //维护byte[]字段，里面记录IM相关信息
        ImUserInfoManager.setUserInfoTim(
            data.userId,
            data.userName,
            data.headImg,
            toJson(TimUserExtBean("", "", "", data.nobility, data.svipLevel, 0, 0)).toByteArray()
        )
        // The title shows the peer's name together with their svip level and nobility.
        tv_title?.setName(data.userName, data.svipLevel, data.nobility, Color.parseColor("#222426"), 18f)
        CommonInfoProvider.messageIdentityId = data.userIdentityId ?: ""
        // Stores the peer's head image, name, identity id and user id as JSON under
        // TransferDialog.transferInfo for the transfer dialog. Null fields are stored as empty
        // strings.
        NativeDataHolder.saveData(TransferDialog.transferInfo, data.run {
            toJson(TransferDialog.UserInfo(headImg ?: "", userName ?: "", userIdentityId ?: "", userId ?: ""))
        })
        //直播图标
        if (!data.inRoomId.isNullOrBlank()) {
            // The live icon appears only when the peer has a non-blank inRoomId. Tapping it posts
            // EventJoinRoom with that room, the account and the head image.
            liveIv?.visibility = View.VISIBLE
            liveIv?.setOnClickListener {
                EventBus.getDefault().post(EventJoinRoom(data.inRoomId, account, data.headImg ?: ""))
                AppApi.uploadBehavior(
                    "一对一消息", null, "点击", *listOf(
                        "资料悬浮",
                        if (data.inRoomId.isNullOrBlank()) "未直播" else "直播中",
                        account,
                        data.inRoomId
                    ).toTypedArray()
                )
            }
        } else {
            liveIv?.visibility = View.GONE
        }

        //快捷回复相关
        val quickReplyContents = data.quickReplyContents?.get(AppUtil.getAppLanguageString())
        if (!quickReplyContents.isNullOrEmpty()) {
            inputPanel?.bindQuickReply(quickReplyContents)
            AppApi.uploadBehavior("一对一消息", null, "浏览", "一对一快捷消息")
        }

        //维护贵族等级
        if (data.svipLevel > 0) {
            // A positive svip level shows the svip badge and skips the nobility view entirely.
            // Otherwise the nobility view is filled and made clickable.
            sVipIV?.setVipLevel(data.svipLevel, "_100x100_0_100")
        } else {
            nobilityView?.run {
                setNobility(data.nobility)
                setOnClickListener {
                    val url = CommonInfoProvider.nobilitySkip
                    // Navigation runs only while the context is alive and a nobility link has been
                    // provided.
                    if (!AppUtil.checkActivityDestroy(context) && url != null) {
                        NavUtil.nav(context, url)
                    }
                    behavior("消息", true, "一对一消息页面", "点击顶部爵位")
                }
            }
        }

        //跟踪是否有爵位
        behavior(
            "消息", false, "一对一消息页面", if (data.nobility > 0) "有爵位" else "无爵位"
        )
        // Any value other than "1", including null, reads as false. For example, isFriend "0" with
        // isFriendRing "1" makes the peer sweet but not a friend.
        isFollower = data.isFollower == "1"
        isFriend = data.isFriend == "1"
        isAttention = data.isAttention == "1"
        isFriendMatch = data.isFriendMatch == "1"
        isSweet = data.isFriendRing == "1"
        ignoreFriendLimit = data.ignoreFriendLimit == "1"
        sendVideoIgnore = data.sendVideoIgnore
        sendVideoVipLimit = data.sendVideoVipLimit
        helloCount = data.helloCount
        // Transfer settings go into the global CommonInfoProvider before setTransferBtn runs.
        CommonInfoProvider.transferPermissions = data.transferPermissions
        CommonInfoProvider.transferMinimumAmount = data.transferMinimumAmount
        CommonInfoProvider.transferHandlingFeePercentage = data.transferHandlingFeePercentage ?: ""
        inputPanel?.setTransferBtn()
        // setButton runs last, after every flag and helloCount has been updated.
        setButton()
    }

    /**
     * 获取消息类型
     */
    private fun getMsgType(): MsgType {
        // Priority order is friend, then sweet, then friend match, then attention. For example,
        // isSweet and isAttention both true yields SWEET. isFollower and helloCount never affect
        // the type.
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

            else -> {
                MsgType.STRANGER
            }
        }
    }

    private fun initTitle() {
        // The three fixed accounts get titles from string resources and never load a summary.
        // Every other account, including null, goes to loadSimpleData.
        when (account) {
            "10009901" -> {
                //系统通知
                tv_title?.setName(
                    getString(R.string.nick_name_system_notice), 0, 0, Color.parseColor(
                        "#222426"
                    ), 18f
                )
            }

            "10009902" -> {
                tv_title?.setName(
                    getString(R.string.nick_name_system_message), 0, 0, Color.parseColor(
                        "#222426"
                    ), 18f
                )
            }

            "10009903" -> {
                //VIP助手
                tv_title?.setName(
                    getString(R.string.nick_name_vip_assistant), 0, 0, Color.parseColor(
                        "#222426"
                    ), 18f
                )
            }

            else -> loadSimpleData()
        }

    }

    /**
     * 加载简易用户信息
     */
    @SuppressLint("AutoDispose")
    private fun loadSimpleData() {
        // AutoDispose ties the request to this activity's lifecycle, so the callbacks stop once
        // the matching lifecycle event passes.
        UserApi.getUserSimpleInfo(account)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespSimpleUserTalkInfo>() {
                override fun onNetError(errMsg: String?) {
                    log("onNetError")
                }

                // A null body, a network error or an API error only logs. bindSimpleData and
                // setButton are then not called, and the panels keep their initial state.
                override fun onSuccess(data: RespSimpleUserTalkInfo?) {
                    data?.let {
                        bindSimpleData(it)
                    }
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    log("onApiError $msg")
                }
            })
    }

    /**
     * 申请添加好友
     */
    private fun requestFriend() {
        AppApi.uploadBehavior("一对一消息", null, "点击", "添加好友")
        // A non-follower gets RequestFriendsDialog with the account as its "userId" argument. A
        // follower applies directly with an empty message behind a loading dialog.
        if (!isFollower) {
            val requestDialog = RequestFriendsDialog()
            val bundle = Bundle()
            bundle.putString("userId", account)
            requestDialog.arguments = bundle
            requestDialog.show(supportFragmentManager, "requestFriends", this)
        } else {
            showLoadingDialog()
            UserApi.applyFriend(account, "")
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : DefaultSubscriber<RespToast>() {
                    override fun onNetError(errMsg: String?) {
                        toastNow(R.string.net_error)
                        dismissLoadingDialog()
                    }

                    // A null response falls through to onNetError, so every outcome shows a toast
                    // and dismisses the loading dialog.
                    override fun onSuccess(data: RespToast?) {
                        data?.let {
                            toastNow(it.toast)
                            dismissLoadingDialog()
                        } ?: onNetError(null)
                    }

                    override fun onApiError(code: Int, msg: String?, data: Any?) {
                        toastNow(msg)
                        dismissLoadingDialog()
                    }
                })
        }
        AppApi.uploadBehavior("消息", null, "点击", "一对一消息", "点击添加好友", "", account)
    }

    private fun setButton() {
        // Chooses the input mode from the flags. A friend gets the official-friend view. Sweet or
        // friend match gets a closed stranger bar. ignoreFriendLimit or remaining hellos gets an
        // open one. Anything else shows the stranger view.
        if (isFriend) {
            //官方好友，直接显示聊天页面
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

    /**
     * isOfficialFriend hides the stranger title bar; any other case shows it.
     */
    private fun showFriend(isOfficialFriend: Boolean, isClose: Boolean?) {
        if (isOfficialFriend) {
            strangerTitleLay?.let { gone(it) }
        } else {
            strangerTitleLay?.let { visible(it) }
        }
        // The flag passed is true only for non-official relations where isClose is not true. So
        // (false,false) gives true, while (false,true) and (true,null) give false.
        inputPanel?.showFriend(!isOfficialFriend && !(isClose == true))
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Releasing the back key while the emoji/extra panel is open closes the panel and
        // keyboard. The event is then consumed, so the activity does not finish.
        if (event.action == KeyEvent.ACTION_UP) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (panel_root.visibility == View.VISIBLE) {
                    KPSwitchConflictUtil.hidePanelAndKeyboard(panel_root)
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (inputPanel != null) {
            // Results from pickers started by the input panel are routed back to it.
            inputPanel!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressedSupport() {
        if (inputPanel != null) {
            // The input panel may consume the back press, for example to close its own UI, before
            // the activity handles it.
            if (inputPanel!!.onBack()) {
                // 输入面板处理了back键的逻辑
                return
            }
        }
        super.onBackPressedSupport()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the NIM chatting account set in initView, so the SDK no longer sees this session
        // as open.
        if (IMManager.isNIM()) {
            NIMClient.getService(MsgService::class.java)
                .setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None)
        }
        if (messageListPanel != null) {
            messageListPanel!!.onDestroy()
        }
        if (inputPanel != null) {
            inputPanel!!.onDestroy()
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(eventBlackSuccess: EventBlackSuccess) {
        // Closes the chat only when this exact peer was blacklisted. Unblock events and other
        // users are ignored.
        if (eventBlackSuccess.isBlack && eventBlackSuccess.userId == account) {
            try {
                finishActivity()
            } catch (e: Exception) {
            }
        }
    }

    @Subscribe
    fun onEventSendMsgStatusChangeByLocal(event: EventSendMsgStatusLocal) {
        messageListPanel?.updateMsgStatusByLocal(event)
    }

    @Subscribe
    fun onEvent(eventMakeFriendsSuccess: EventMakeFriendsSuccess) {
        // After becoming friends, the stranger bar is hidden. From then on getMsgType returns
        // FRIEND and hello counting stops.
        if (eventMakeFriendsSuccess.userId == account) {
            isFriend = true
            showFriend(true, null)
        }
    }

    @Subscribe
    fun onEvent(event: EventSendImgOrVideoMsgStatus) {
        messageListPanel?.updateMsgStatus(event)
    }

    @Subscribe
    fun onEvent(event: EventP2PEmojiSend) {
        // Background chat screens ignore the broadcast emoji event, so only the resumed one
        // notifies the server and spends a hello.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        if (!isFriend) {
            account?.let {
                NIMMessageNoticeServer.INSTANCE.noticeServer(mContext, it, getMsgType())
            }
        }
        // Uses the same countdown as the send listeners, but the hello hint is posted 600 ms later
        // on the root view.
        if (!isFriend && !ignoreFriendLimit && helloCount > 0) {
            helloCount--
            if (helloCount <= 0) {
                setButton()
            } else {
                rootView?.postDelayed({
                    messageListPanel?.addHelloMsg(helloCount)
                }, 600L)
            }
        }
        behavior("一对一消息", true, "表情包", account ?: "")
    }

    @Subscribe
    fun onEvent(eventRelationInvite: EventRelationInvite) {
        // A dialog appears only when the invite id, relation type and sender head are all
        // non-blank.
        if (!eventRelationInvite.inviteId.isNullOrBlank() && !eventRelationInvite.relationType.isNullOrBlank()
            && !eventRelationInvite.fromUserHead.isNullOrBlank()
        )
            showRelationOperateDialog(
                eventRelationInvite.relationType,
                eventRelationInvite.inviteId,
                eventRelationInvite.fromUserHead
            )
    }

    @Subscribe
    fun onEvent(eventRelationInviteResult: EventRelationInviteResult) {
        // The result state is stored in MMKV under the invite id. A failure stores expiredState
        // instead. Either way, the list reloads its local invite states and refreshes.
        if (eventRelationInviteResult.success) {
            MMKVUtil.getInstance()
                .encodePrimitive(eventRelationInviteResult.inviteId, eventRelationInviteResult.state)
            messageListPanel?.setLocalRelationInviteState()
            messageListPanel?.refreshMessageList()
        } else {
            MMKVUtil.getInstance()
                .encodePrimitive(eventRelationInviteResult.inviteId, RelationInviteAttachment.expiredState)
            messageListPanel?.setLocalRelationInviteState()
            messageListPanel?.refreshMessageList()
        }
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        // The keyboard/panel switching utility needs multi-window mode to compute the panel height
        // correctly.
        KPSwitchConflictUtil.setMultiWindowMode(isInMultiWindowMode)
    }

    /**
     * Returns the same listener after storing it, so it can be wrapped inline in a WeakReference.
     */
    private fun keep(listener: SendMessageListener): SendMessageListener {
        sendListeners.add(listener)
        return listener
    }

    override fun sendMessage(imMessage: V2TIMMessage): Boolean {
        // Sends through the TIM path with the current message type from getMsgType and returns
        // true, whatever the send result.
        IMManager.sendMessageTim(account ?: "",
            imMessage,
            getMsgType(),
            this,
            WeakReference(keep(object : SendMessageListener {
                // Appends the message to the list and notifies the server for non-friends. It then
                // spends a hello. For example, helloCount 2 drops to 1 and adds a hello hint
                // showing 1, while 1 drops to 0 and calls setButton. With no other flags set,
                // setButton then shows the stranger view.
                override fun onMessageSend() {
                    if (messageListPanel != null) {
                        messageListPanel?.onMsgSend(imMessage)
                    }
                    if (!isFriend) {
                        account?.let {
                            NIMMessageNoticeServer.INSTANCE.noticeServer(mContext, it, getMsgType())
                        }
                    }
                    if (!isFriend && !ignoreFriendLimit && helloCount > 0) {
                        helloCount--
                        if (helloCount <= 0) {
                            setButton()
                        } else {
                            messageListPanel?.addHelloMsg(helloCount)
                        }
                    }
                }

                override fun onMessageSendProgress(progress: Float, messageID: String) {

                }

                // A rejected send adds a rejection notice to the list and shows a toast.
                override fun onMessageSendFailed() {
                    if (messageListPanel != null) {
                        messageListPanel?.addBeRejectedMsg()
                    }
                    toastNow(R.string.message_be_reject)
                }

                override fun onMessageSendSuccess(messageID: String) {

                }

                // Empties the input field after the send is accepted.
                override fun clearInputView() {
                    inputPanel?.run {
                        if (mInputEdit != null) {
                            mInputEdit?.setText("")
                        }
                    }
                }

            })))
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventIMP2PRevokeMessage: EventIMP2PRevokeMessage) {
        // Revokes from other conversations are ignored. A matching revoke is passed to onMsgSend,
        // the same entry point used for sent messages.
        if (eventIMP2PRevokeMessage.revokeMsg.userID != account) {
            return
        }
        if (messageListPanel != null) {
            messageListPanel?.onMsgSend(eventIMP2PRevokeMessage.revokeMsg)
        }
    }

    override fun sendMessage(imMessage: IMMessage): Boolean {
        // The NIM overload uses the same listener behaviour as the TIM one but does not pass the
        // account.
        IMManager.sendMessageNim(imMessage, getMsgType(), this, WeakReference(keep(object : SendMessageListener {
            override fun onMessageSend() {
                if (messageListPanel != null) {
                    messageListPanel?.onMsgSend(imMessage)
                }
                if (!isFriend) {
                    account?.let {
                        NIMMessageNoticeServer.INSTANCE.noticeServer(mContext, it, getMsgType())
                    }
                }
                if (!isFriend && !ignoreFriendLimit && helloCount > 0) {
                    helloCount--
                    if (helloCount <= 0) {
                        setButton()
                    } else {
                        messageListPanel?.addHelloMsg(helloCount)
                    }
                }
            }

            override fun onMessageSendProgress(progress: Float, messageID: String) {

            }

            override fun onMessageSendFailed() {
                if (messageListPanel != null) {
                    messageListPanel?.addBeRejectedMsg()
                }
                toastNow(R.string.message_be_reject)
            }

            override fun onMessageSendSuccess(messageID: String) {

            }

            override fun clearInputView() {
                inputPanel?.run {
                    if (mInputEdit != null) {
                        mInputEdit?.setText("")
                    }
                }
            }
        })))
        return true
    }

    /**
     * 信息关系是 被请求方，请求方等
     */
    private fun showRelationOperateDialog(relationType: String?, inviteId: String?, fromUserId: String?) {
        // Stops if any argument is blank. Otherwise it saves the invite, carrying the current
        // user's nickname, under RelationOperateDialog.relationInvite before showing the dialog.
        if (relationType.isNullOrBlank() || inviteId.isNullOrBlank() || fromUserId.isNullOrBlank())
            return
        NativeDataHolder.saveData(
            RelationOperateDialog.relationInvite, RelationOperateDialog.RelationInvite(
                relationType,
                false,
                "",
                UserAccountProvider.instance().nickName ?: "",
                fromUserId,
                inviteId
            )
        )
        val relationOperateDialog = RelationOperateDialog()
        relationOperateDialog.show(supportFragmentManager, "RelationOperateDialog", this)
    }

    private fun showStranger() {
        // Shows the stranger bar and switches the input panel to stranger mode.
        strangerTitleLay?.let { visible(it) }
        inputPanel?.showStranger()
    }
}
