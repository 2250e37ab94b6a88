/*
 * Presenter for a home tab that fires requests through API singletons, filters each response in a
 * DefaultSubscriber and hands the result to the view, while steering room joins with shared global
 * state in CommonInfoProvider, RoomDataCenter and MMKV storage. inChatRoom carries the main
 * control path: it may show a leave-room warning dialog, may return to the room the user is
 * already in through FloatingView, or else navigates to the target room.
 * CommonInfoProvider.joinRoomAction is shared by those paths and blocks an identical join request
 * from navigating twice in a row. Error callbacks stay silent except in the update check and the
 * domino quit flow.
 */
package com.bribemex.kisslive.presenter

import androidx.fragment.app.FragmentActivity

import cn.dranovel.other.utils.SimpleActivityStackSingleton
import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventHideRoomPwdInputDialog
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.eventbus.EventNotification
import com.bribemex.kisslive.model.RoomHangUpLog
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespAppUpdate
import com.bribemex.kisslive.net.bean.resp.RespChatRoom
import com.bribemex.kisslive.net.bean.resp.RespDominoJoinRoom
import com.bribemex.kisslive.net.bean.resp.RespHomeAbout
import com.bribemex.kisslive.net.bean.resp.RespShieldList
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.presenter.view.ViewTabHome
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.roomQuestionCache
import com.bribemex.kisslive.ui.view.floatingview.FloatingView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.RoomHangUpObserver
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.elnedex.yuebaobao.net.apis.DominoGameApi

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus

/**
 * The view is injected and nullable, and every use goes through ?., so a null view turns each view
 * update into a no-op instead of a crash.
 */
class PresenterTabHome @Inject constructor(private var mView: ViewTabHome?) {

    ///在房间中的流程
    private fun inRoomProcess(resp: RespChatRoom) {
        // Runs only when the response carries timeout info; the persisted RoomHangUpLog under key
        // "roomHangUpLog" falls back to a fresh instance when it is missing or decodes to null.
        resp.timeOutInfo?.let {
            //是否已经点掉过
            val roomHangUpLog = MMKVUtil.instance.getMMKV().decodeParcelable(
                "roomHangUpLog",
                RoomHangUpLog::class.java,
                RoomHangUpLog()
            ) ?: RoomHangUpLog()
            val isSameDay = TimeUtil.isSameDay(roomHangUpLog.time, System.currentTimeMillis())
            // Skips the hang-up observer when the stored log is from today with a count of 2 or
            // more; for example num=2 logged today returns here, while num=2 logged yesterday
            // still starts it. The count is not changed by this method.
            if (isSameDay && roomHangUpLog.num >= 2) {
                return@let
            }
            // A missing room id is passed on as an empty string.
            RoomHangUpObserver.startHangUp(it, resp.chatRoomInfo.roomId ?: "")
        }
    }

    /**
     * 检测是否在其他房间有进行中的游戏
     */
    fun checkUserInOtherSudGameTable() {
        // Both error callbacks are empty, so a failed check leaves the view untouched.
        DominoGameApi.instance.checkUserInTable2().subscribe(object :
            DefaultSubscriber<RespDominoJoinRoom>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {

            }

            override fun onNetError(msg: String?) {

            }

            override fun onSuccess(data: RespDominoJoinRoom?) {
                if (data == null || data.seatDetailMap.isNullOrEmpty()) {
                    return
                }
                // The current user must sit in one of the seats; the == true turns a null map or
                // values into false.
                val find: Boolean =
                    data.seatDetailMap?.values?.any { UserAccountProvider.instance().userId == it.userId } == true
                if (!find) {
                    return
                }
                if (data.roomId.isNullOrBlank()) {
                    return
                }
                // The view is asked to go back only when the user has a seat and the roomId is not
                // blank.
                mView?.backToDomino(data)
            }

        })
    }


    fun getShieldList() {
        // The ?. means nothing is subscribed when getShieldList() returns null.
        UserApi.getShieldList()?.subscribe(object : DefaultSubscriber<RespShieldList>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {
            }

            override fun onNetError(msg: String?) {

            }

            override fun onSuccess(data: RespShieldList?) {
                // A null or empty list from the server leaves the stored shield list as it was.
                if (data != null && !data.userShieldList.isNullOrEmpty()) {
                    UserAccountProvider.instance().updateShieldList(data.userShieldList)
                    // The shield list is applied to room audio only while the user is in a chat
                    // room.
                    if (CommonInfoProvider.isInChatRoom) {
                        RoomDataCenter.instance.controller.addAudioShield()
                    }
                }
            }
        })
    }

    fun inChatRoom(event: EventJoinRoom) {
        if (DebugLog.logIsOpen) {
            DebugLog.e("HLRMRLVRJYHL", "PresenterTabHome : inChatRoom --> roomId = " + event.roomId + " , toJson = " + event.toJson() + " , CommonInfoProvider.joinRoomAction = " + CommonInfoProvider.joinRoomAction)
            DebugLog.e("HLRMRLVRJYHL", "isInChatRoom = " + CommonInfoProvider.isInChatRoom)
            DebugLog.e("HLRMRLVRJYHL", "beckoningIsOpen() = " + RoomDataCenter.instance.beckoningIsOpen())
            DebugLog.e("HLRMRLVRJYHL", "isMeOnSeat = " + RoomDataCenter.instance.isMeOnSeat)
            DebugLog.e("HLRMRLVRJYHL", "isRoomCreator = " + RoomDataCenter.instance.isRoomCreator())
            DebugLog.e(
                "HLRMRLVRJYHL",
                "leave_room_beckoning_clear_tip_single = " + !(MMKVUtil.instance.decodePrimitive(
                    "leave_room_beckoning_clear_tip_single", Boolean::class.java
                ) == true)
            )
        }

        // 提示框未能弹出时直接跳房，不再检查是否为当前所在的房间
        var checkCurrentRoom = true
        // The warning applies only when the user is in a room with beckoning open, sits on a seat,
        // is not the room creator and is heading to a different room.
        if (CommonInfoProvider.isInChatRoom
            && RoomDataCenter.instance.beckoningIsOpen()
            && RoomDataCenter.instance.isMeOnSeat
            && !RoomDataCenter.instance.isRoomCreator()
            && RoomDataCenter.instance.roomId != event.roomId
        ) {
            // Comparing true != value treats a flag that was never stored (null) the same as
            // false, so the dialog keeps appearing until "no longer" has been chosen.
            if (true != (MMKVUtil.instance.decodePrimitive(
                    "leave_room_beckoning_clear_tip_single",
                    Boolean::class.java
                ))
            ) {
                DebugLog.e("HLRMRLVRJYHL", "DialogProvider.showCommonDialog() --> 不能跳房，弹出提示框 【退出聊天室當前心動值將會清零】")
                val topActivity = SimpleActivityStackSingleton.getInstance.topActivity
                // Showing the dialog needs a FragmentActivity's fragment manager; without one,
                // execution falls through to the direct join below.
                if (topActivity != null && topActivity is FragmentActivity) {
                    DebugLog.e("HLRMRLVRJYHL", "topActivity = " + topActivity::class.java.simpleName)
                    try {
                        DialogProvider.showCommonDialog(
                            AppApplication.mContext.resources.getString(R.string.leave_room_beckoning_clear_tip),
                            AppApplication.mContext.resources.getString(R.string.ensure),
                            AppApplication.mContext.resources.getString(R.string.cancel),
                            object : CommonDialog.ConfirmCallback {
                                override fun onConfirm() {
                                    // Confirm repeats the duplicate-request guard used on the main
                                    // path, so confirming an already-sent join does nothing.
                                    if (CommonInfoProvider.joinRoomAction != event.toJson()) {
                                        CommonInfoProvider.joinRoomAction = event.toJson()
                                        Navigator.nav2JoinRoom(
                                            mView?.context() ?: ActivityCollector.getCurrentActivity(),
                                            event.toJson()
                                        )
                                        EventBus.getDefault().post(EventNotification())
                                    }
                                }
                            },
                            object : CommonDialog.CancelCallback {
                                override fun onCancel() {
                                    hideInRoomLoading()
                                }
                            },
                            object : CommonDialog.NoLongerCallback {
                                // Stores the flag that makes the check above skip the dialog on
                                // later calls.
                                override fun onNoLonger() {
                                    MMKVUtil.instance.encodePrimitive(
                                        "leave_room_beckoning_clear_tip_single",
                                        true
                                    )
                                }
                            }, roomQuestionCache
                        ).show(topActivity.getSupportFragmentManager(), "leaveRoomClearBeckoningTip", topActivity)
                        // Navigation is now left to the confirm callback, so the rest of the
                        // method must not run.
                        return
                    } catch (e: Exception) {
                        DebugLog.e("HLRMRLVRJYHL", "catch_Exception --> " + e.message)
                    }
                }
                // Reached when there is no FragmentActivity on top or showing the dialog threw,
                // and the join then goes ahead without the current-room check.
                checkCurrentRoom = false
            }
        }

        if (checkCurrentRoom) {
            // For the room the user is already in, FloatingView.returnRoom() is tried first; if it
            // returns false the normal join below still runs.
            if (CommonInfoProvider.isInChatRoom && RoomDataCenter.instance.roomId == event.roomId) {
                DebugLog.e("HLRMRLVRJYHL", "用户要跳转去当前所在的房间 -->")
                if (FloatingView.getInstance().returnRoom()) {
                    hideInRoomLoading()
                    return
                }
            }else{
                DebugLog.e("HLRMRLVRJYHL", "else -->")
            }
        }

        // joinRoomAction holds the JSON of the last join sent, so the same event arriving twice in
        // a row is ignored. Nothing in this class resets it.
        if (CommonInfoProvider.joinRoomAction != event.toJson()) {
            DebugLog.e("HLRMRLVRJYHL", "可以跳房 -->")
            CommonInfoProvider.joinRoomAction = event.toJson()
            // Uses the view's context when there is one, else the current activity.
            Navigator.nav2JoinRoom(
                    mView?.context() ?: ActivityCollector.getCurrentActivity(),
                    event.toJson()
            )
            EventBus.getDefault().post(EventNotification())
        }else{
            DebugLog.e("HLRMRLVRJYHL", "不可以跳房 ！！！！！！！！！！")
        }

    }

    private fun hideRoomPwdDialog() {
        EventBus.getDefault().post(EventHideRoomPwdInputDialog())

    }

    private fun hideInRoomLoading() {

    }


    fun loadCreateRoomBtn() {
        AppApi.getHomeAbout().subscribe(object : DefaultSubscriber<RespHomeAbout>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {

            }

            override fun onNetError(msg: String?) {

            }

            // Only non-null data reaches the view; failures are silent.
            override fun onSuccess(data: RespHomeAbout?) {
                if (data != null) {
                    mView?.loadCreateRoomBtn(data)
                }
            }
        })
    }


    fun loadNewestVersion() {
        // Every branch that does not show an update calls noNewestVersion, so the view always gets
        // an answer, including on errors.
        AppApi.getNewestVersion().subscribe(object : DefaultSubscriber<RespAppUpdate>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {
                toast(msg)
                noNewestVersion()
            }

            override fun onNetError(msg: String?) {
                msg.apply {
                    log(this)
                }
                noNewestVersion()
            }

            override fun onSuccess(data: RespAppUpdate?) {
                if (data == null) {
                    noNewestVersion()
                    return
                }


                // Compares against the literal 433. If supportVersionCode is above it, the update
                // shows on every check; e.g. support 440 shows it, while support 400 with current
                // 440 goes to the once-a-day branch.
                if (433 < data.supportVersionCode) {
                    mView?.showNewestVersion(data)
                }else if (433 < data.currentVersionCode) {
                    // Reads when the regular update prompt was last shown.
                    val time = MMKVUtil.instance.decodePrimitive(
                        "app_update_normal_tip",
                        Long::class.java
                    ) as Long
                    val isSameDay = TimeUtil.isSameDay(System.currentTimeMillis(), time)
                    if (!isSameDay) {
                        mView?.showNewestVersion(data)
                        // Records now, so later checks on the same day go to noNewestVersion.
                        MMKVUtil.instance.encodePrimitive(
                            "app_update_normal_tip",
                            System.currentTimeMillis()
                        )
                    } else {
                        noNewestVersion()
                    }
                } else {
                    noNewestVersion()
                }

            }
        })
    }

    /**
     * A blank tableId returns before the loading state is shown; once shown, each callback hides
     * it.
     */
    fun quitDominoRoom(sudGameData: RespDominoJoinRoom) {
        val tableId = sudGameData.tableId
        if (tableId.isNullOrBlank()) {
            return
        }
        mView?.showLoading()
        DominoGameApi.instance.quitDominoRoom2(tableId ?: "")
            .subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    mView?.hideLoading()
                    toast(msg)
                }

                override fun onNetError(msg: String?) {
                    mView?.hideLoading()
                    toast(R.string.net_error)
                }

                override fun onSuccess(data: BaseResponseEntity?) {
                    mView?.hideLoading()
                    // The dialog gets the original sudGameData, not the response body.
                    mView?.showGoldIsBackDialog(sudGameData)
                }

            })
    }

    /**
     * A null argument tells the view there is no update to show.
     */
    private fun noNewestVersion() {
        mView?.showNewestVersion(null)
    }

}
