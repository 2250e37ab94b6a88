/*
 * Finishes a room-theme seat unlock request through RoomDataCenter's shared controller instead of
 * one passed in. Every outcome hides loading first. API errors toast the server message, network
 * errors toast net_error, and success posts EventRoomThemeSeatUnLock so observers can refresh the
 * unlocked seat.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventRoomThemeSeatUnLock
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.toast

import org.greenrobot.eventbus.EventBus

class RoomThemeUnLockSubscriber : DefaultSubscriber<BaseResponseEntity>() {
    override fun onApiError(errorCode: Int, errorMsg: String?, originData: Any?) {
        RoomDataCenter.instance.controller.hideLoading()
        toast(errorMsg)
    }

    override fun onNetError(errorMsg: String?) {
        RoomDataCenter.instance.controller.hideLoading()
        toast(R.string.net_error)
    }

    override fun onSuccess(data: BaseResponseEntity?) {
        RoomDataCenter.instance.controller.hideLoading()
        EventBus.getDefault().post(EventRoomThemeSeatUnLock())
    }
}
