/*
 * Shows one warm-up activity loaded by the id passed in the intent, and lets the user subscribe,
 * unsubscribe, cancel, reissue, share, open the ranking or join the linked room. initData reads
 * the id and calls getDetails, which on success passes the result to setDetails. setDetails stores
 * the result in warmUpData and only then wires the more and operate buttons, because their
 * handlers and isCreator read that lateinit field. Each subscribe, unsubscribe or cancel call
 * posts EventBus events and then calls getDetails again, so the screen is rebuilt from fresh
 * server data instead of being patched locally.
 */
package com.bribemex.kisslive.ui.activity

import android.annotation.SuppressLint
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.eventbus.EventRefreshWarmUp
import com.bribemex.kisslive.eventbus.EventSubscriptionWarmUp
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.WarmUpActivityApi
import com.bribemex.kisslive.net.bean.resp.ActivityInfo
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespWarmUpDetails
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.WarmUpSubscriptionUserAdapter
import com.bribemex.kisslive.ui.view.RoundAngleImageView
import com.bribemex.kisslive.ui.view.SexAgeView
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.WarmUpOperatePop
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.text
import com.bribemex.kisslive.util.timeStamp2DateStr
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.activity_warm_up_deatils)
class WarmUpDetailsActivity : BaseActivity() {

    /**
     * 预热数据
     */
    private lateinit var warmUpData: ActivityInfo

    /**
     * 10分钟的时间戳
     */
    private val timeTen = 10 * 60 * 1000

    /**
     * Intent extra key under which the caller puts the warm-up id that initData reads.
     */
    companion object {
        @JvmStatic
        val WarmUpDetailsActivityId = "WarmUpDetailsActivityId"
    }

    /**
     * If the extra is missing or blank, getDetails returns at once and the screen stays empty
     * apart from the back button.
     */
    override fun initData() {
        findViewById<TouchDownImageView>(R.id.warmUpDetailBackIv)?.setOnClickListener {
            finishActivity()
        }
        getDetails(intent?.getStringExtra(WarmUpDetailsActivityId))
    }

    /**
     * Turns off the enter animation, then sets up the system bar and sizes the status-bar
     * placeholder to match it.
     */
    override fun initView() {
        overridePendingTransition(0, 0)
        setupSystemBar()
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder)?.initHeight()
    }

    /**
     * 设置预热数据
     *
     * @param warmUpData 预热数据
     */
    @SuppressLint("SetTextI18n")
    private fun setDetails(warmUpData: ActivityInfo?) {
        // A null result leaves warmUpData unassigned and the buttons unwired, so nothing later
        // reads the lateinit field.
        warmUpData ?: return
        this.warmUpData = warmUpData
        val detailImageRIV = findViewById<RoundAngleImageView>(R.id.warmUpDetailImage)
        if (detailImageRIV != null) {
            // The banner spans the screen minus 14dp on each side, at half that width in height;
            // for example, if 14.dpInt gave 42px on a 1080px screen, width = 1080 - 84 = 996 and
            // height = 498.
            var detailW = 14.dpInt
            val width = ScreenUtil.screenWidth - detailW * 2
            val height = width / 2
            val detailImageParams = ConstraintLayout.LayoutParams(width, height)
            detailImageParams.marginStart = detailW
            detailImageParams.marginEnd = detailW
            detailImageParams.topMargin = detailW
            detailImageRIV.layoutParams = detailImageParams
            detailImageRIV.loadUrlWithSize(warmUpData.activityImg)
        }
        val detailTypeACTV = findViewById<AppCompatTextView>(R.id.warmUpDetailType)
        if (detailTypeACTV != null) {
            // The type label is hidden when the name is blank; otherwise isOfficial == 2 picks one
            // background and any other value picks the other.
            if (warmUpData.activityTypeName.isNullOrBlank()) {
                detailTypeACTV.gone()
            } else {
                detailTypeACTV.visible()
                detailTypeACTV.background = resources?.getDrawable(
                    if (warmUpData.isOfficial == 2) R.drawable.bg_4_6450ad else R.drawable.bg_4_bd3381,
                    null
                )
                detailTypeACTV.text(warmUpData.activityTypeName)
            }
        }
        findViewById<AppCompatTextView>(R.id.warmUpDetailName)
            .text(warmUpData.activityName)
        findViewById<AppCompatTextView>(R.id.warmUpDetailNameDescription)
            .text(warmUpData.activityDesc)
        // startDt is shown as a formatted date string through timeStamp2DateStr.
        findViewById<AppCompatTextView>(R.id.warmUpDetailTime)
            .text(warmUpData.startDt.timeStamp2DateStr())
        // The room block is filled only when roomId is non-blank; otherwise the cover, name and id
        // views are all hidden.
        if (!warmUpData.roomId.isNullOrBlank()) {
            val announcerRoomCoverSIV = findViewById<ShapeableImageView>(R.id.announcerRoomCover)
            if (announcerRoomCoverSIV != null) {
                announcerRoomCoverSIV.loadUrlWithSize(warmUpData.avatar, "_100x100_50_100")
            }
            val announcerRoomNameACTV = findViewById<AppCompatTextView>(R.id.announcerRoomName)
            announcerRoomNameACTV.text((warmUpData.roomName ?: "").parseNick())
            val announcerRoomIdACTV = findViewById<AppCompatTextView>(R.id.announcerRoomId)
            // The "ID:" prefix is added only when roomIdentityId is set, so a blank id shows as
            // empty text rather than a bare "ID:".
            announcerRoomIdACTV.text(
                if (warmUpData.roomIdentityId.isNullOrBlank()) "" else "ID:${warmUpData.roomIdentityId}"
            )
        } else {
            val announcerRoomCoverSIV = findViewById<ShapeableImageView>(R.id.announcerRoomCover)
            announcerRoomCoverSIV?.gone()
            val announcerRoomNameACTV = findViewById<AppCompatTextView>(R.id.announcerRoomName)
            announcerRoomNameACTV?.gone()
            val announcerRoomIdACTV = findViewById<AppCompatTextView>(R.id.announcerRoomId)
            announcerRoomIdACTV?.gone()
        }
        findViewById<AppCompatTextView>(R.id.warmUpDetailSubscriptionPeople)
            .text(warmUpData.reservationCount.toString())
        val detailsAnnouncerUserHeadSIV = findViewById<ShapeableImageView>(R.id.warmUpDetailsAnnouncerUserHead)
        detailsAnnouncerUserHeadSIV?.loadUrlWithSize(warmUpData.creatorUserInfo?.userHead, "_100x100_50_100")
        findViewById<AppCompatTextView>(R.id.warmUpDetailsAnnouncerUserName)
            .text(warmUpData.creatorUserInfo?.userName?.parseNick())
        // userSex arrives as a string; a missing or non-numeric value becomes 0 before it is
        // passed to the view.
        findViewById<SexAgeView>(R.id.warmUpDetailsAnnouncerUserSex)?.setSexAndAge(
            warmUpData.creatorUserInfo?.userSex?.toIntOrNull() ?: 0,
            warmUpData.creatorUserInfo?.userAge
        )
        // A new adapter is built on every setDetails call, so each reload after subscribe or
        // cancel replaces the subscriber list.
        val recyclerView = findViewById<RecyclerView>(R.id.warmUpDetailsSubscriptionUsersRv)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = WarmUpSubscriptionUserAdapter(warmUpData.reservedUserList.toMutableList())
        }
        // Both buttons are wired after warmUpData has been assigned, because their handlers read
        // it.
        refreshMoreBtn()
        refreshOperateBtn()
        //分享按钮
        findViewById<TouchDownImageView>(R.id.warmUpDetailShare)?.setOnClickListener {
            // The share screen gets the whole activity serialized to JSON, not just its id.
            Navigator.navToWarmUpShare(mContext, toJson(warmUpData))
        }
    }

    /**
     * 请求预热信息
     *
     * @param warmUpId 预热Id
     */
    private fun getDetails(warmUpId: String?) {
        // Returns before the loading dialog is shown, so a blank id never leaves a spinner on
        // screen.
        if (warmUpId.isNullOrBlank()) return
        showLoadingDialog()
        // AutoDispose ties the request to this activity's lifecycle, so the callbacks below are
        // dropped once the matching end event is reached.
        WarmUpActivityApi.getWarmUpDetails(warmUpId)
            ?.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            ?.subscribe(object : DefaultSubscriber<RespWarmUpDetails>() {
                override fun onSuccess(details: RespWarmUpDetails?) {
                    dismissLoadingDialog()
                    // A response without activityInfo passes null, which setDetails ignores.
                    setDetails(details?.activityInfo)
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    dismissLoadingDialog()
                    toastNow(message)
                }

                override fun onNetError(message: String?) {
                    dismissLoadingDialog()
                    toastNow(R.string.net_error)
                }

            })
    }

    /**
     * 预约预热
     *
     * @param activityId 预热id
     * @param roomId 房间号id
     */
    private fun doSubscription(userId:String,activityId: String?, roomId: String) {
        // Unlike cancelWarmUp, no loading dialog is shown; on success the subscribed state "1" and
        // a refresh event are posted, then the details are reloaded.
        WarmUpActivityApi.subscriptionWarmUp(userId, activityId, roomId)
            ?.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            ?.subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
                override fun onSuccess(entity: BaseResponseEntity?) {
                    //设置成已预约
                    EventBus.getDefault().post(
                        EventSubscriptionWarmUp(getString(R.string.title_wrap_up_subscription), activityId ?: "", "1")
                    )
                    EventBus.getDefault().post(EventRefreshWarmUp("subscription"))
                    // Reloading runs setDetails again, so the buttons are rewired for the new
                    // status.
                    getDetails(activityId)
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    toastNow(message)
                }

                override fun onNetError(message: String?) {
                    toastNow(R.string.net_error)
                }

            })
    }

    /**
     * 取消预约
     *
     * @param activityId 预热id
     */
    private fun unSubscription(activityId: String) {
        // On success the unsubscribed state "0" is posted with the cancel label, followed by the
        // same refresh event and reload as subscribing.
        WarmUpActivityApi.unSubscribeWarmUp(activityId)
            ?.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            ?.subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
                override fun onSuccess(entity: BaseResponseEntity?) {
                    EventBus.getDefault().post(
                        EventSubscriptionWarmUp(getString(R.string.cancel), activityId, "0")
                    )
                    EventBus.getDefault().post(EventRefreshWarmUp("subscription"))
                    getDetails(activityId)
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    toastNow(message)
                }

                override fun onNetError(message: String?) {
                    toastNow(R.string.net_error)
                }

            })
    }

    /**
     * 取消预热
     *
     * @param activityId 预热id
     */
    private fun cancelWarmUp(activityId: String) {
        showLoadingDialog()
        // Shows a loading dialog for the request; success posts a refresh event with an empty tag
        // rather than "subscription", then reloads the details.
        WarmUpActivityApi.cancelWarmUp(activityId)?.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            ?.subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    dismissLoadingDialog()
                    toastNow(message)
                }

                override fun onNetError(message: String?) {
                    dismissLoadingDialog()
                    toastNow(R.string.net_error)
                }

                override fun onSuccess(entity: BaseResponseEntity?) {
                    dismissLoadingDialog()
                    EventBus.getDefault().post(EventRefreshWarmUp(""))
                    getDetails(activityId)
                }
            })
    }

    /**
     * 设置预热排位按钮
     */
    private fun refreshMoreBtn() {
        val rankingIV = findViewById<TouchDownImageView>(R.id.rankingIV)

        rankingIV?.setOnClickListener {
            // A missing activity id is passed to the ranking screen as an empty string.
            Navigator.nav2WarmUpRanking(this, warmUpData.id ?: "")
        }
        val detailMoreTDIV = findViewById<TouchDownImageView>(R.id.warmUpDetailMore)
        if (detailMoreTDIV != null) {
            //预约前10分钟,可以取消
            var click: (() -> Unit)? = null
            // Status "1" qualifies only while the start is more than 10 minutes away; for example,
            // startDt = now + 15 min gives 900000 > 600000 and shows the button, while now + 5 min
            // hides it.
            if (warmUpData.status == "1"
                && (warmUpData.startDt ?: 0) > System.currentTimeMillis()
                && (warmUpData.startDt
                    ?: 0) - System.currentTimeMillis() > timeTen
            ) {
                detailMoreTDIV.visible()
                click = { operateWarmUp(warmUpData.id ?: "") }
            } else if (warmUpData.status == "4" || warmUpData.status == "3") {//已结束展示重新发布按钮
                if (isCreator()) {
                    detailMoreTDIV.visible()
                    click = {
                        this.finishActivity()
                        Navigator.nav2UploadWrapUp(this, toJson(warmUpData))
                    }
                } else {
                    detailMoreTDIV.gone()
                }
            } else {
                detailMoreTDIV.gone()
            }
            // The state is checked again on tap, because the 10-minute window may have closed
            // since the button was shown.
            detailMoreTDIV.setOnClickListener {
                // Inside run, this is the non-null click lambda, which is handed to
                // WarmUpOperatePop as its action.
                click?.run {
                    //预约前10分钟,可以取消
                    if (warmUpData.status == "1"
                        && (warmUpData.startDt ?: 0) > System.currentTimeMillis()
                        && (warmUpData.startDt
                            ?: 0) - System.currentTimeMillis() > timeTen
                    ) {
                        if (isCreator()) {
                            // The popup label is stored in NativeDataHolder under the popup's key
                            // before the popup is built: the creator gets the cancel text and
                            // other users get the unsubscribe text.
                            NativeDataHolder.saveData(
                                WarmUpOperatePop.warmUpOperatePopData,
                                mContext?.resources?.getString(R.string.cancel_wrap_up)
                            )
                        } else {
                            NativeDataHolder.saveData(
                                WarmUpOperatePop.warmUpOperatePopData,
                                mContext?.resources?.getString(R.string.un_booking_wrap_up)
                            )
                        }
                    } else if (warmUpData.status == "4" || warmUpData.status == "3") {//已结束展示重新发布按钮
                        if (isCreator()) {
                            NativeDataHolder.saveData(
                                WarmUpOperatePop.warmUpOperatePopData,
                                mContext?.resources?.getString(R.string.reissue_wrap_up)
                            )
                        }
                    } else {
                        // Once the state no longer matches either case, the tap ends here and no
                        // popup is shown.
                        return@setOnClickListener
                    }
                    // The popup is anchored below the button, centered horizontally, with a 3dp
                    // vertical offset.
                    WarmUpOperatePop(
                        this@WarmUpDetailsActivity,
                        this
                    ).showBashOfAnchor(
                        detailMoreTDIV,
                        CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_BOTTOM),
                        0,
                        3.dpInt
                    )
                }
            }
        }
    }

    /**
     * 重置按钮状态
     */
    private fun refreshOperateBtn() {
        // The operate button is set up from the status and start time in warmUpData.
        val detailOperateTDTV = findViewById<TouchDownTextView>(R.id.warmUpDetailOperate)
        if (detailOperateTDTV != null) {
            //还未开始可以预约
            if (warmUpData.status == "0"
                && (warmUpData.startDt ?: 0) > System.currentTimeMillis()
                && (warmUpData.startDt
                    ?: 0) - System.currentTimeMillis() > timeTen
            ) {
                detailOperateTDTV.isSelected = true
                detailOperateTDTV.text = detailOperateTDTV.resources?.getString(R.string.title_wrap_up_subscription)
                detailOperateTDTV.setOnClickListener {
                    doSubscription(
                        UserAccountProvider.instance().userId,
                        warmUpData.id ?: "",
                        warmUpData.roomId ?: ""
                    )
                }
            } else {
                // isSelected is true in both branches; only the label and the click action differ.
                detailOperateTDTV.isSelected = true
                detailOperateTDTV.text = detailOperateTDTV.resources?.getString(R.string.wrap_up_look)
                detailOperateTDTV.setOnClickListener {
                    // When the user is already in a chat room that is not in the back task, the
                    // same room just closes this screen and a different room posts a join event;
                    // otherwise a join event is always posted.
                    if (CommonInfoProvider.isInChatRoom && !CommonInfoProvider.hasRoomInBackTask) {
                        val roomId = RoomDataCenter.getInstance().roomId
                        if (!TextUtils.equals(roomId, warmUpData.roomId ?: "")) {
                            EventBus.getDefault().post(EventJoinRoom(warmUpData.roomId ?: "", ""))
                        } else {
                            finishActivity()
                        }
                    } else {
                        EventBus.getDefault().post(EventJoinRoom(warmUpData.roomId ?: "", ""))
                    }
                }
            }
        }
    }

    /**
     * @return 是否是创建者
     */
    private fun isCreator(): Boolean {
        // The elvis operator binds tighter than ==, so a missing creator id is replaced by an
        // empty string before it is compared with the current user id.
        return UserAccountProvider.instance().userId == warmUpData.creatorUserInfo?.userId ?: ""
    }

    /**
     * 运营操作
     *
     * @param activityId 活动id
     */
    private fun operateWarmUp(activityId: String) {
        // The creator is asked to confirm cancelling the warm-up, and anyone else is asked to
        // confirm unsubscribing; both dialogs ignore back presses and outside touches, and their
        // cancel callbacks do nothing beyond closing.
        if (isCreator()) {
            DialogProvider.showCommonDialog(
                getString(R.string.cancel_wrap_up_content),
                getString(R.string.confirm),
                getString(R.string.cancel),
                object : CommonDialog.ConfirmCallback {
                    override fun onConfirm() {
                        cancelWarmUp(activityId)
                    }
                },
                object : CommonDialog.CancelCallback {
                    override fun onCancel() {
                    }
                }
            ).apply {
                this.mCancelable = false
                this.mCanceledOnTouchOutside = false
            }.show(supportFragmentManager, "cancelWarmUp", this)
        } else {
            DialogProvider.showCommonDialog(
                getString(R.string.un_booking_wrap_up_content),
                getString(R.string.confirm),
                getString(R.string.cancel),
                object : CommonDialog.ConfirmCallback {
                    override fun onConfirm() {
                        unSubscription(activityId)
                    }
                },
                object : CommonDialog.CancelCallback {
                    override fun onCancel() {
                    }
                }
            ).apply {
                this.mCancelable = false
                this.mCanceledOnTouchOutside = false
            }.show(supportFragmentManager, "unSubscriptionWarmUp", this)

        }

    }

}
