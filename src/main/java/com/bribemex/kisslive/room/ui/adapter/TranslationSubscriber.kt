/*
 * Handles the result of a translation request for one room message. On success it stores the
 * returned target text on the RoomMsg and redraws that row. If the row is the last one, it also
 * asks the list to scroll to the latest message. API and network errors show a toast instead.
 * Every path then hides the room controller's loading indicator and posts
 * EventRoomMessageCopyShow(false).
 */
package com.bribemex.kisslive.room.ui.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventRoomMessageCopyShow
import com.bribemex.kisslive.eventbus.EventRoomMessageScrollToLastMsg
import com.bribemex.kisslive.net.bean.resp.RespTranslation
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.util.toastNow
import org.greenrobot.eventbus.EventBus

class TranslationSubscriber(
    private val item: RoomMsg,
    private val adapter: RoomMessageAdapter,
    private val holder: BaseViewHolder
) : DefaultSubscriber<RespTranslation>() {
    override fun onApiError(code: Int, message: String?, data: Any?) {
        // The server's own message is shown, whereas network failures use the fixed net_error
        // string.
        toastNow(message)
        RoomDataCenter.getInstance().controller.hideLoading()
        EventBus.getDefault().post(EventRoomMessageCopyShow(false))
    }

    override fun onNetError(message: String?) {
        toastNow(R.string.net_error)
        RoomDataCenter.getInstance().controller.hideLoading()
        EventBus.getDefault().post(EventRoomMessageCopyShow(false))
    }

    override fun onSuccess(t: RespTranslation?) {
        // A null response sets the translation to null, replacing any earlier one.
        item.translation = t?.target
        adapter.notifyItemChanged(holder.layoutPosition)
        // The position is read from the holder when the response arrives, and matching data.size -
        // 1 means the translated row is the newest message.
        if (holder.layoutPosition == adapter.data.size - 1) {
            EventBus.getDefault().post(EventRoomMessageScrollToLastMsg())
        }
        RoomDataCenter.getInstance().controller.hideLoading()
        EventBus.getDefault().post(EventRoomMessageCopyShow(false))
    }
}
