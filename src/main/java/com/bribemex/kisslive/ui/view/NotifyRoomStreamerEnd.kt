package com.bribemex.kisslive.ui.view

import com.bribemex.kisslive.eventbus.EventRoomStreamerFix
import org.greenrobot.eventbus.EventBus
import java.lang.ref.SoftReference

// Falls back to the event bus when the listener is missing or already collected.
suspend fun notifyRoomStreamerEnd (listener: SoftReference<RoomStreamerView.EndListener>?) {
    // also returns the non-null listener, so the bus event is never posted after onEnd runs.
    listener?.get()?.also {
        it.onEnd()
    }?: run {
        EventBus.getDefault()
            .post(EventRoomStreamerFix())
    }
}
