/*
 * Presenter for the room-creation screen: loadDefault fetches values to prefill and createRoom
 * opens the room. createRoom first checks the IM connection, calling the create API directly when
 * TIM mode is on or the NIM client reports LOGINED. Otherwise it tells the view the attempt failed
 * and starts an IM login with the stored credentials, or shows a network error if those are
 * missing. Results reach the view through openRoomSuccess, joinRoomFailed or bindData, with
 * loading shown at the start of each call.
 */
package com.bribemex.kisslive.presenter

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespChatRoom
import com.bribemex.kisslive.net.bean.resp.RespCreateRoomDefault
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.IMLoginService
import com.bribemex.kisslive.presenter.view.ViewCreateRoom
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.StatusCode
import javax.inject.Inject

class PresenterCreateRoom @Inject constructor(var view: ViewCreateRoom?) {

    /**
     * 开启直播间
     *
     * @param roomCover        封面
     * @param roomName         标题
     * @param roomAnnouncement 公告
     */
    fun createRoom(roomCover: String, roomName: String, roomAnnouncement: String) {
        view?.showLoading()
        // Read once before branching; StatusCode is an enum, so the identity check matches
        // equality.
        val loginStatus = NIMClient.getStatus()
        // Either condition is enough; in TIM mode the NIM status is not consulted.
        if (IMManager.isTIM() || loginStatus === StatusCode.LOGINED) {
            AppApi.createChatRoom(roomCover, roomName, roomAnnouncement).subscribe(object : DefaultSubscriber<RespChatRoom>() {
                override fun onSuccess(f: RespChatRoom?) {
                    // Logs the room's mute-seat option from the reply.
                    DebugLog.e("SUSQIQNERNDN", "调用 [firstPage/openChatRoom] 接口成功 --> isMuteSeatOptionEnabled = " + f?.isMuteSeatOptionEnabled)
                    // 没有数据或没有 view 时按网络错误处理
                    f?.let {
                        view?.hideLoading()
                        view?.openRoomSuccess(it)
                    } ?: onNetError(null)
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    toastNow(msg)
                    view?.hideLoading()
                }

                override fun onNetError(message: String?) {
                    toastNow(R.string.net_error)
                    view?.hideLoading()
                }
            })
        } else {
            // With no current user, both values are null and count as missing credentials.
            val userId = UserAccountProvider.instance().user?.userId
            val imPwd = UserAccountProvider.instance().user?.imPwd
            if (!userId.isNullOrBlank() && !imPwd.isNullOrBlank()) {
                // The three inputs are handed back to the view unchanged before the login starts.
                view?.joinRoomFailed(roomCover, roomName, roomAnnouncement)
                //登录 im
                IMLoginService.doIMLogin(userId, imPwd)
            } else {
                // Hides both the view's loading indicator and the one tracked by
                // ActivityCollector.
                toast(R.string.net_error)
                view?.hideLoading()
                ActivityCollector.hideCurrentLoading()
            }
        }

    }

    /**
     * 默认值
     */
    fun loadDefault() {
        view?.showLoading()
        AppApi.getCreateRoomDefaultInfo().subscribe(object : DefaultSubscriber<RespCreateRoomDefault>() {
            override fun onSuccess(rcrd: RespCreateRoomDefault?) {
                // Null defaults skip binding, but loading is still hidden below.
                if (rcrd != null) {
                    view?.bindData(rcrd)
                }
                view?.hideLoading()
            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {
                toastNow(msg)
                view?.hideLoading()
            }

            override fun onNetError(message: String?) {
                toastNow(R.string.net_error)
                view?.hideLoading()
            }
        })
    }
}
