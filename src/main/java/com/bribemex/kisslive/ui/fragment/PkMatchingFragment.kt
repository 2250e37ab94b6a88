/*
 * Shows the waiting screen for a cross-room PK invite: a timer, a pulsing avatar and cancel and
 * invite-list buttons, all driven by the invite data from NativeDataHolder. initView reads that
 * data, starts the timer and the animation, and may accept the invite at once. EventBus events
 * then move the screen on: a match success starts the PK countdown, a decline shows an error
 * dialog, and a red-point event refreshes the badge. Every exit path calls release() to stop the
 * timer and the animation. The needClose flag makes sure the server-side cancel is sent from only
 * one path.
 */
package com.bribemex.kisslive.ui.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventDismissPKInviteRedPoint
import com.bribemex.kisslive.eventbus.EventPKR2RInvitationDeclined
import com.bribemex.kisslive.eventbus.EventPkMatchSucceed
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.PkApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespR2RInviteEntity
import com.bribemex.kisslive.net.bean.resp.RespR2RLinkWheat
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.PkR2RMode
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.timer.CountTimer
import com.google.android.material.imageview.ShapeableImageView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Layout(R.layout.fragment_pk_matching)
class PkMatchingFragment : BaseFragment() {
    /**
     * Holds the rotation and alpha animators together so that release() can stop both with one
     * cancel.
     */
    private var animatorSet: AnimatorSet? = null

    //显示计时
    private var matchTimer: CountTimer? = null

    //最大匹配时间
    private var maxTime = 0L

    //用于指定是不是超时取消的弹窗
    private var showFinally = false

    /**
     * Keys under which the opening screen stores values in NativeDataHolder; initView reads them
     * once through removeData.
     */
    companion object {
        @JvmStatic
        val data: String = "PkMatchingFragmentData"

        @JvmStatic
        val userHeadTag: String = "userHeadTag"

        @JvmStatic
        val userNameTag: String = "userNameTag"

        @JvmStatic
        val toRoomIdTag: String = "toRoomIdTag"
    }

    /**
     * Server id of the current invite, sent with the cancel request; it stays empty when no invite
     * data arrived.
     */
    private var inviteId = ""

    //在外部取消、邀请被拒会不用再主流程取消
    var needClose = true

    //根据邀请时长区分排位赛还是娱乐赛，打开邀请列表页的时候会用这值
    private var pickMode = PkR2RMode.Qualifying.value
    /**
     * Asks the server to cancel the invite for this room. It returns without a request if the
     * controller has no context. On an API or network error it only shows a toast and hides the
     * loading dialog, so the timer and the animation keep running. Only on success does it release
     * local resources and switch the start dialog back to its starting state.
     */
    fun cancelR2RPkLinkWheat() {
        val context =
            RoomDataCenter.instance.controller.mContext?.get() ?: return
        showLoadingDialog()
        PkApi.cancelR2RPkLinkWheat(inviteId, RoomDataCenter.instance.roomId ?: "")
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        context
                    )
                )
            )
            .subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    msg.toast()
                    dismissLoadingDialog()
                }

                override fun onNetError(msg: String?) {
                    R.string.net_error.toast()
                    dismissLoadingDialog()
                }

                override fun onSuccess(t: BaseResponseEntity?) {
                    release()
                    dismissLoadingDialog()
                    RoomDataCenter.instance.controller.roomPkR2RStartDialog?.showStarting()
                }

            })
    }

    /**
     * Updates the avatar and name only while the room is alive. A blank head or name leaves the
     * view as it was, so a later event with partial data does not wipe what initView set.
     */
    private fun setUserInfo(succeed: EventPkMatchSucceed) {
        if (!RoomDataCenter.instance.isNotDestroy()) {
            return
        }

        if (!succeed.userHead.isNullOrBlank()) {
            requireView().findViewById<ShapeableImageView>(R.id.userHead)
                .load(succeed.userHead)
        }
        if (!succeed.userName.isNullOrBlank()) {
            requireView().findViewById<AppCompatTextView>(R.id.userName)?.text =
                succeed.userName
        }
    }

    /**
     * Shows the timeout dialog in one of two modes. In the first mode, showFinally is false and
     * the dialog offers wait or cancel. In the final mode it only confirms that the invite
     * expired, because onTick has already sent the cancel. The next lambda is wired only to the
     * cancel callback of the first mode.
     */
    private fun showCancelMatchingDialog(next: () -> Unit) {
        behavior(
            "聊天室页面",
            false,
            "跨房间PK",
            "排位赛",
            "连麦PK赛超时${if (showFinally) "取消" else "等待"}弹窗"
        )
        val context =
            RoomDataCenter.instance.controller.mContext?.get() ?: return
        var dialog = if (showFinally) DialogProvider.showPkErrorDialog(
            context.resources.getString(R.string.pk_matching_invite_timeout_title),
            context.resources.getString(R.string.r2r_pk_invite_expired),
            "",
            context.resources.getString(R.string.confirm),
            null,
            null
        )
        else DialogProvider.showPkErrorDialog(
            context.resources.getString(R.string.pk_matching_invite_timeout_title),
            context.resources.getString(R.string.pk_matching_invite_timeout_content),
            context.resources.getString(R.string.pk_matching_invite_timeout_wait),
            context.resources.getString(R.string.pk_matching_invite_timeout_cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    behavior(
                        "聊天室页面",
                        true,
                        "跨房间PK",
                        "排位赛",
                        "连麦PK赛超时等待弹窗",
                        "等待"
                    )
                    // Extends the limit fivefold from the current value. For example, inviteTime 2
                    // gives a first limit of 120000 ms, and waiting raises it to 600000 ms. The
                    // resumed timer then fires again at that point in the final mode.
                    maxTime *= 5
                    showFinally = true
                    matchTimer?.resume()
                }
            },
            object : CommonDialog.CancelCallback {
                override fun onCancel() {
                    behavior(
                        "聊天室页面",
                        true,
                        "跨房间PK",
                        "排位赛",
                        "连麦PK赛超时等待弹窗",
                        "取消"
                    )
                    next.invoke()
                }
            }
        )
        // The dialog cannot be dismissed by back or an outside touch, so the user must pick a
        // button while the timer is paused.
        dialog.mCancelable = false
        dialog.mCanceledOnTouchOutside = false
        dialog.show(context.supportFragmentManager, "CancelMatchingDialog", context)
        // Stored on the controller so that onEvent(EventPkMatchSucceed) can close it if the match
        // succeeds while it is open.
        RoomDataCenter.instance.controller.roomPkErrorDialog = dialog
    }

    //弹出对方拒绝邀请的窗口
    private fun showInvitationDeclinedDialog() {
        // Local resources are released first. The server cancel is sent only if no other path has
        // sent it, and clearing needClose stops onSupportInvisible from sending it again.
        release()
        if (needClose) {
            needClose = false
            cancelR2RPkLinkWheat()
        }
        RoomDataCenter.instance.controller.roomPkR2RStartDialog?.showStarting()

        val context = RoomDataCenter.instance.controller.mContext?.get() ?: return

        var dialog = DialogProvider.showPkErrorDialog(
            context.resources.getString(R.string.pk_matching_invite_timeout_title),
            context.resources.getString(R.string.r2r_pk_invitation_declined),
            "",
            context.resources.getString(R.string.confirm),
            null,
            null
        )
        // Stored on the shared controller field, replacing any earlier error dialog reference, so
        // a later match-success event can dismiss it.
        RoomDataCenter.instance.controller.roomPkErrorDialog = dialog
        RoomDataCenter.instance.controller.roomPkErrorDialog?.show(
            context.supportFragmentManager,
            "InvitationDeclinedDialog",
            context
        )
    }

    //根据本地记录显示或隐藏邀请红点
    private fun showR2RInviteRedPoint() {
        // The key includes the current user id, so each account keeps its own flag. Any non-blank
        // stored string shows the dot, and a missing or blank value hides it.
        val needShowRedPoint = MMKVUtil.instance.decodePrimitive(
            "showPkR2RRedPointTag${UserAccountProvider.instance().userId ?: ""}",
            String::class.java
        ) as? String ?: ""
        if (needShowRedPoint.isNotBlank()) {
            requireView().findViewById<View>(R.id.pkR2RInviteRedPoint)
                ?.visible()
        } else {
            requireView().findViewById<View>(R.id.pkR2RInviteRedPoint)
                ?.gone()
        }
    }

    //开始匹配计时
    private fun startMatchTimer() {
        // Any running timer is cancelled before a new one is made, so calling this twice does not
        // leave two timers ticking.
        matchTimer?.cancel()
        matchTimer = object : CountTimer(1000) {
            override fun onTick(mills: Long) {
                super.onTick(mills)
                try {
                    // A maxTime of 0 (inviteTime 0) turns off the timeout check, and the timer
                    // just counts. Otherwise the timer pauses on reaching the limit and waits for
                    // the dialog choice.
                    if (maxTime > 0 && mills >= maxTime) {
                        matchTimer?.pause()
                        //第二次超时，直接取消邀请
                        if (showFinally) {
                            needClose = false
                            cancelR2RPkLinkWheat()
                        }
                        showCancelMatchingDialog {
                            needClose = false
                            cancelR2RPkLinkWheat()
                        }
                    } else {
                        // Formats the mills value in UTC so that no timezone offset is added. For
                        // example, 75000 ms shows as 01:15. Minutes wrap after 59, so 3600000 ms
                        // shows as 00:00.
                        val date = Date(mills)
                        val sdf = SimpleDateFormat("mm:ss", Locale.ENGLISH)
                        sdf.timeZone = TimeZone.getTimeZone("UTC")
                        requireView().findViewById<AppCompatTextView>(R.id.matchingDuration)?.text =
                            sdf.format(date).toString()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        matchTimer?.start()
    }

    override fun initView(view: View?) {
        behavior(
            "聊天室页面",
            false,
            "跨房间PK",
            "排位赛",
            "连麦PK赛等待页面"
        )

        // Registration is guarded because initView may run again before onSupportInvisible
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val beGetData = NativeDataHolder.removeData(data) as? RespR2RLinkWheat
        val userHead = NativeDataHolder.removeData(userHeadTag, String::class.java) as? String
            ?: ""
        val userName = NativeDataHolder.removeData(userNameTag, String::class.java) as? String
            ?: ""
        val userIdTag = beGetData?.userId ?: ""
        val toRoomId = NativeDataHolder.removeData(toRoomIdTag, String::class.java) as? String ?: ""

        beGetData?.apply {
            this@PkMatchingFragment.inviteId = this.inviteId ?: ""
            // Minutes are turned into milliseconds: inviteTime 3 gives 180000 ms. A non-zero time
            // marks a qualifying match, and 0 marks a recreation match, which the invite list
            // screen receives as pickMode.
            maxTime = this.inviteTime * 60 * 1000L
            pickMode =
                if (this.inviteTime != 0) PkR2RMode.Qualifying.value else PkR2RMode.Recreation.value

            startMatchTimer()

            // The animation starts only when the controller still has a context. Otherwise the
            // screen shows a static avatar, but the timer still runs.
            if (
                RoomDataCenter.instance.controller.mContext?.get() != null
            ) {
                ObjectAnimator.ofFloat(
                    requireView().findViewById<ShapeableImageView>(R.id.bgUserHead),
                    "rotation",
                    0f,
                    360f
                ).apply {
                    // The avatar turns once every 3 seconds. Alpha moves between 0.6 and 1.0 every
                    // 1.5 seconds and reverses, so one fade cycle matches one turn.
                    duration = 3000
                    repeatCount = ObjectAnimator.INFINITE
                }.run {
                    animatorSet = AnimatorSet()
                    animatorSet?.play(this)
                        ?.with(
                            ObjectAnimator.ofFloat(
                                requireView().findViewById<ShapeableImageView>(R.id.bgUserHead),
                                "alpha",
                                0.6f,
                                1.0f
                            )
                                .apply {
                                    duration = 1500
                                    repeatMode = ObjectAnimator.REVERSE
                                    repeatCount = ObjectAnimator.INFINITE
                                }
                        )
                    animatorSet?.start()
                }
            }
            requireView().findViewById<TouchDownTextView>(R.id.cancelMatching)?.setOnClickListener {
                behavior(
                    "聊天室页面",
                    true,
                    "跨房间PK",
                    "排位赛",
                    "连麦PK赛取消邀请"
                )
                // This is an explicit cancel, so needClose is cleared to stop onSupportInvisible
                // from sending a second cancel request.
                needClose = false
                cancelR2RPkLinkWheat()
            }
            setUserInfo(EventPkMatchSucceed(userName, userHead))
            requireView().findViewById<TouchDownImageView>(R.id.pkR2RInviteListBtn)?.setOnClickListener {
                behavior(
                    "聊天室页面",
                    true,
                    "跨房间PK",
                    "PK赛邀请列表"
                )
                Navigator.navToPkInviteList(activity, pickMode)
            }
            showR2RInviteRedPoint()
            // Because apply is inline, this return leaves initView itself. With no peer user or
            // room, the screen just waits for events.
            if (userIdTag.isBlank() || toRoomId.isBlank()) {
                return
            }
            //对方用户和房间信息齐全时，主动接受邀请
            needClose = false
            PkApi.acceptInvite(
                this.inviteId ?: "",
                RoomDataCenter.instance.roomId ?: "",
                toRoomId,
                UserAccountProvider.instance().userId ?: "",
                userIdTag
            ).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe(object : DefaultSubscriber<RespR2RInviteEntity>() {
                    override fun onApiError(code: Int, msg: String?, data: Any?) {
                    }

                    override fun onNetError(msg: String?) {
                    }

                    override fun onSuccess(t: RespR2RInviteEntity?) {
                    }

                })
        } ?: run {
            // Without invite data there is no timer, animation or user info. Only the cancel
            // button is wired, and the cancel request sends an empty inviteId.
            requireView().findViewById<TouchDownTextView>(R.id.cancelMatching)?.setOnClickListener {
                behavior(
                    "聊天室页面",
                    true,
                    "跨房间PK",
                    "排位赛",
                    "连麦PK赛取消邀请"
                )
                needClose = false
                cancelR2RPkLinkWheat()
            }
        }
    }

    //主播同意了，开始PK
    @Subscribe
    fun onEvent(event: EventPkMatchSucceed) {
        DebugLog.e("QXGCUGGXDFJGXTH", "_")
        DebugLog.e("QXGCUGGXDFJGXTH", "收 EventPkMatchSucceed 事件 --> PkMatchingFragment")
        setUserInfo(event)
        // The cancel button is unbound and hidden, so the user cannot cancel after the match
        // succeeded. Any timeout or declined dialog is dismissed with state loss allowed, because
        // the event may arrive after the state was saved.
        requireView().findViewById<TouchDownTextView>(R.id.cancelMatching)?.setOnClickListener(null)
        requireView().findViewById<TouchDownTextView>(R.id.cancelMatching)?.gone()
        RoomDataCenter.instance.controller.roomPkErrorDialog?.dismissAllowingStateLoss()
        RoomDataCenter.instance.controller.roomPkErrorDialog = null

        RoomDataCenter.instance.controller.showPkCountDown("PkMatchingFragment")
    }

    /**
     * Leaving the screen always stops local work. The server cancel is sent only if no explicit
     * cancel, decline or accept has already cleared needClose. Unregistering here pairs with the
     * guarded registration in initView.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        release()
        if (needClose) {
            cancelR2RPkLinkWheat()
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Cancels and clears the timer and the animator. It can be called repeatedly, and later calls
     * do nothing because both fields are then null.
     */
    fun release() {
        matchTimer?.cancel()
        matchTimer = null
        animatorSet?.cancel()
        animatorSet = null
    }

    //收到消息，匹配对方拒绝了邀请
    @Subscribe
    fun onEvent(event: EventPKR2RInvitationDeclined) {
        // Runs the full decline path: release, a one-time server cancel and the declined dialog.
        showInvitationDeclinedDialog()
    }

    //刷新红点
    @Subscribe
    fun onEvent(event: EventDismissPKInviteRedPoint) {
        // Called when another screen changes the stored red-point flag; it reads the flag again to
        // show or hide the dot.
        showR2RInviteRedPoint()
    }
}
