/*
 * Shows a four-tab pager of friend lists and, when a person is picked, confirms and sends the
 * share payload from the intent to that person as a custom IM message. initData reads the
 * RespAppShare extra into shareData and asks the server which tab to open first. initView builds
 * the four fragments, gives each the same share callback, and binds the tab indicator to the
 * pager. On confirm the flow picks one attachment kind from shareData and sends it through NIM or
 * through the V2TIM path, depending on IMManager.isNIM(). It then toasts, posts
 * EventShareFriendsSuccess, may upload a behavior record, and closes the screen.
 */
package com.bribemex.kisslive.ui.activity

import android.os.Bundle
import android.view.View

import com.alibaba.fastjson.JSONObject
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventShareFriendsSuccess
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.im.manager.SendMessageListener
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MsgType
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserExtendApi
import com.bribemex.kisslive.net.bean.resp.RespAppShare
import com.bribemex.kisslive.net.bean.resp.RespShareDefaultTabIndex
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.chatroom.module.DynamicShareAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomShareAttachment
import com.bribemex.kisslive.nim.chatroom.module.UserShareAttachment
import com.bribemex.kisslive.nim.chatroom.module.WebShareAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.ShareFriendsListFragment
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil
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

/**
 * 分享给好友的界页
 */
@Layout(R.layout.activity_share_friends_list)
class ShareFriendsListActivity : BaseActivity() {
    /**
     * Payload to share, read once in initData. It is null when the intent has no "data" extra, and
     * then every share flag computed in the callback is false.
     */
    private var shareData: RespAppShare? = null

    /**
     * Fetches the server-chosen starting tab and moves the pager to it when the response arrives.
     * The pager is looked up at callback time, so the jump only has an effect once initView has
     * set the adapter.
     */
    private fun loadDefaultIndex() {
        // AutoDispose ties the request to this activity's lifecycle, so the subscriber is disposed
        // once that scope ends.
        UserExtendApi.getShareTabIndex()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespShareDefaultTabIndex?>() {
                override fun onSuccess(t: RespShareDefaultTabIndex?) {
                    // A null response throws on t!! inside the try, and the pager keeps the tab it
                    // already shows.
                    try {
                        val mViewPager = findViewById<RtlViewPager>(R.id.viewPager)
                        mViewPager?.currentItem = t!!.tabIndex
                    } catch (e: Exception) {

                    }
                }

                // API and network errors are ignored, so the pager stays on whatever tab it shows.
                override fun onApiError(code: Int, msg: String?, extraInfo: Any?) {

                }

                override fun onNetError(message: String?) {

                }
            })
    }

    override fun initData() {
        // A missing extra yields null. An extra of another Serializable type would make the cast
        // throw ClassCastException.
        shareData = intent.getSerializableExtra("data") as RespAppShare?
        loadDefaultIndex()
    }

    override fun initView() {
        setupSystemBar()

        val systemBarPlaceHolder = findViewById<SystemBarPlaceHolder>(R.id.systemBar)
        systemBarPlaceHolder?.initHeight()

        // The back icon only closes the screen, without sending anything.
        findViewById<TouchDownImageView?>(R.id.backIv)?.setOnClickListener { view: View? -> finish() }

        // Builds one fragment per tab. Each gets its index as the string argument "type", "0" to
        // "3", in the same order as the titles set on the indicator below.
        val fragments = ArrayList<ShareFriendsListFragment>()
        for (i in 0..3) {
            val shareFriendsListFragment = ShareFriendsListFragment()
            val bundle = Bundle()
            bundle.putString("type", i.toString())
            shareFriendsListFragment.arguments = bundle
            // Every fragment gets its own copy of this callback, but all copies run the same
            // confirm-and-send flow for the chosen user.
            shareFriendsListFragment.callback = object : ShareFriendsListFragment.ShareCallback {
                override fun share(user: UserEntity) {
                    // The flags are read from shareData at tap time. The dialog text and the
                    // attachment both check the flags in the order web, user, room, dynamic. For
                    // example, a payload with only roomId set gives isRoom true, the
                    // share_room_tip text, and a RoomShareAttachment.
                    val isWebShare = shareData?.isWebShare == true
                    val isDynamic = !shareData?.dynamicId.isNullOrBlank()
                    val isUser = !shareData?.userId.isNullOrBlank()
                    val isRoom = !shareData?.roomId.isNullOrBlank()
                    DialogProvider.showCommonDialog(
                        if (isWebShare) getResources().getString(R.string.share_web_tip) else if (isUser) getResources().getString(R.string.share_user_tip) else if (isRoom) getResources().getString(
                            R.string.share_room_tip
                        ) else if (isDynamic) getResources().getString(R.string.share_dynamic_tip) else "",
                        getResources().getString(R.string.share),
                        getResources().getString(R.string.cancel),
                        object : CommonDialog.ConfirmCallback {

                                // Any exception while building or sending is swallowed. The
                                // finish() at the end is then skipped, so the screen stays open.
                                override fun onConfirm() {
                                    try {
                                        // This stays null when no flag is set. The null check
                                        // below then closes the screen without sending.
                                        var attachment: CustomAttachment? = null
                                        // Each branch fills a JSONObject with the id field for its
                                        // kind plus image, title and content, then loads it into
                                        // the attachment through fromJson. Only the web branch
                                        // adds url and isFullPage.
                                        if (isWebShare) {
                                            attachment =
                                                WebShareAttachment()
                                            val `object` =
                                                JSONObject()
                                            `object`["url"] = shareData?.shareUrl
                                            `object`["image"] = shareData?.previewImg
                                            `object`["title"] = shareData?.title
                                            `object`["content"] = shareData?.content
                                            `object`["isFullPage"] =
                                                shareData?.isFullPage
                                            attachment.fromJson(`object`)
                                        } else if (isUser) {
                                            attachment =
                                                UserShareAttachment()
                                            val `object` =
                                                JSONObject()
                                            `object`["userId"] = shareData?.userId
                                            `object`["image"] = shareData?.previewImg
                                            `object`["title"] = shareData?.title
                                            `object`["content"] = shareData?.content
                                            attachment.fromJson(`object`)
                                        } else if (isRoom) {
                                            attachment =
                                                RoomShareAttachment()
                                            val `object` =
                                                JSONObject()
                                            `object`["roomId"] = shareData?.roomId
                                            `object`["image"] = shareData?.previewImg
                                            `object`["title"] = shareData?.title
                                            `object`["content"] = shareData?.content
                                            attachment.fromJson(`object`)
                                        } else if (isDynamic) {
                                            attachment =
                                                DynamicShareAttachment()
                                            val `object` =
                                                JSONObject()
                                            `object`["dynamicId"] = shareData?.dynamicId
                                            `object`["image"] = shareData?.previewImg
                                            `object`["title"] = shareData?.title
                                            `object`["content"] = shareData?.content
                                            attachment.fromJson(`object`)
                                        }
                                        // This is reached with a null attachment when shareData is
                                        // null or has none of isWebShare, userId, roomId or
                                        // dynamicId set.
                                        if (attachment == null) {
                                            finish()
                                            return
                                        }
                                        // Chooses the transport. The NIM path builds a P2P custom
                                        // message to the picked user's userId, with a text label
                                        // for each kind.
                                        if (IMManager.isNIM()) {
                                            val message =
                                                MessageBuilder.createCustomMessage(
                                                    user.userId,
                                                    SessionTypeEnum.P2P,
                                                    if (isWebShare) "Link Share" else if (isRoom) "Room Share" else if (isUser) "User Share" else if (isDynamic) "Dynamic Share" else "",
                                                    attachment
                                                )
                                            val config =
                                                CustomMessageConfig()
                                            // A fresh, default CustomMessageConfig is attached
                                            // before sending.
                                            message.config = config
                                            NIMClient.getService(MsgService::class.java)
                                                .sendMessage(message, false)
                                        } else {
                                            // The other path sends the attachment's toJson(false)
                                            // output as the payload of a V2TIM custom message.
                                            // Kotlin's toByteArray encodes that string as UTF-8.
                                            val v2Message =
                                                V2TIMManager.getMessageManager()
                                                    .createCustomMessage(
                                                        attachment.toJson(false)
                                                            .toByteArray()
                                                    )
                                            // The message is sent as MsgType.NORMAL, with this
                                            // activity as context. The listener's callbacks are
                                            // all empty, so the result of the send is not observed
                                            // here.
                                            IMManager.sendMessageTim(
                                                user.userId,
                                                v2Message,
                                                MsgType.NORMAL,
                                                this@ShareFriendsListActivity,
                                                WeakReference<SendMessageListener>(
                                                    object : SendMessageListener {
                                                        override fun onMessageSendSuccess(uuid: String) {

                                                        }

                                                        override fun onMessageSendFailed() {

                                                        }

                                                        override fun onMessageSend() {

                                                        }

                                                        override fun onMessageSendProgress(
                                                            progress: Float,
                                                            uuid: String
                                                        ) {

                                                        }

                                                        override fun clearInputView() {

                                                        }

                                                    }
                                                )
                                            )
                                        }
                                        // The toast and the EventShareFriendsSuccess event come
                                        // right after the send call returns. They do not wait for
                                        // any delivery result.
                                        com.bribemex.kisslive.util.toast(R.string.share_success)
                                        EventBus.getDefault().post(
                                            EventShareFriendsSuccess()
                                        )
                                        // Behavior records are uploaded for web, room and user
                                        // shares. Each record carries the shared URL or id as its
                                        // last argument, and a dynamic share uploads none.
                                        if (isWebShare) {
                                            AppApi.uploadBehavior(
                                                "Web页面",
                                                "",
                                                "浏览",
                                                *arrayOf(
                                                    "Web分享成功",
                                                    "我的好友",
                                                    shareData?.shareUrl
                                                )
                                            )
                                        } else if (isRoom) {
                                            AppApi.uploadBehavior(
                                                "聊天室页面",
                                                "个人页面",
                                                "浏览",
                                                *arrayOf(
                                                    "房间分享成功",
                                                    "我的好友",
                                                    shareData?.roomId
                                                )
                                            )
                                        } else if (isUser) {
                                            AppApi.uploadBehavior(
                                                "个人页面",
                                                "",
                                                "浏览",
                                                *arrayOf(
                                                    "个人资料分享成功",
                                                    "我的好友",
                                                    shareData?.userId
                                                )
                                            )
                                        }
                                        // The screen closes only when the whole confirm path ran
                                        // without an exception.
                                        finish()
                                    } catch (e: Exception) {

                                    }
                                }
                            })
                            .show(supportFragmentManager, "friends_share", this@ShareFriendsListActivity)
                    }
                }
            fragments.add(shareFriendsListFragment)
        }

        val mViewPager = findViewById<RtlViewPager?>(R.id.viewPager)
        // With only four pages, a limit of 4 keeps every fragment attached once it has been
        // created, instead of tearing it down when it is swiped away.
        mViewPager?.offscreenPageLimit = 4
        // The adapter takes the fragments in list order, so page index i is the fragment whose
        // "type" is i.
        mViewPager?.setAdapter(BaseFragmentPagerAdapter(supportFragmentManager, fragments))


        val appLanguageString = AppUtil.getAppLanguageString()
        val isRTL: Boolean =
            appLanguageString == "en_US" || appLanguageString == "zh_TW"

        // These four titles map one-to-one onto the fragments by position. Reordering either list
        // without the other would label the tabs wrongly.
        findViewById<MagicIndicator?>(R.id.indicator)?.setTitles(
            arrayOf(
                getResources().getString(R.string.recent_contact),
                getResources().getString(R.string.me_friends),
                getResources().getString(R.string.me_following),
                getResources().getString(R.string.me_fans)
            ),
            getResources().getColor(R.color.app_black),
            getResources().getColor(R.color.gray3),
            18,
            14,
            true,
            R.drawable.shape_primary_24dp,
            ViewUtil.convertDIP2PX(mContext, 24),
            ViewUtil.convertDIP2PX(mContext, 3),
            isRTL
        )

        // Binding the indicator to the same pager links tab taps and page swipes. It runs after
        // the adapter is set, so the pager already has its pages.
        findViewById<MagicIndicator?>(R.id.indicator)?.bindViewPager(
            findViewById<RtlViewPager?>(R.id.viewPager)
        )
    }
}
