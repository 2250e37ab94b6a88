/*
 * Calls the end listener if its soft reference still holds one; when the reference is null or
 * cleared, posts EventRoomStreamerFix instead.
 */
package com.bribemex.kisslive.ui.view

import com.bribemex.kisslive.eventbus.EventRoomStreamerFix

import java.lang.ref.SoftReference

import org.greenrobot.eventbus.EventBus

private class NotifyEndListener10(
    private val listener: SoftReference<RoomStreamerView.EndListener>?,
){
    fun notifyEnd() {
        listener?.get()?.onEnd() ?: run {
            EventBus.getDefault().post(EventRoomStreamerFix())
        }
    }
}
