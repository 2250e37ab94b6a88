/*
 * Callback for sending a room prop. Success posts the prop id and count from the response, then
 * uploads a behavior record. Errors only toast.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventSendPropSuccess
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespSendProp
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.toast
import org.greenrobot.eventbus.EventBus

/**
 * 房间发送道具的回调
 */
class SendPropSubscriber(private val amId: String) : DefaultSubscriber<RespSendProp>() {
    override fun onSuccess(prop: RespSendProp?) {
        prop?.let {
            EventBus.getDefault().post(EventSendPropSuccess(it.amId, it.propNum))
            // The behavior record uses the constructor's amId, not the one from the response.
            AppApi.uploadBehavior("聊天室页面", null, "点击", "礼物", "发送成功", amId)
        }
    }

    override fun onApiError(code: Int, message: String?, data: Any?) {
        toast(message)
    }

    override fun onNetError(message: String?) {
        toast(R.string.net_error)
    }
}
