/*
 * Glide target that, once a gift bitmap has loaded, asks RoomAnimView to play the burst-gift
 * animation from sender to receiver, passing empty strings for null user ids.
 */
package com.bribemex.kisslive.room.ui.widget

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.nim.chatroom.module.BurstGiftAnimAttachment
import com.bribemex.kisslive.room.data.RoomDataCenter

class BurstGiftTarget(private val burstGift: BurstGiftAnimAttachment, private val roomAnimView: RoomAnimView) :
    CustomTarget<Bitmap>() {
    override fun onLoadCleared(placeholder: Drawable?) {

    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // When the sender is the current account, the animation plays only while RoomDataCenter
        // reports the burst-gift dialog as shown; gifts from anyone else always play.
        if (burstGift.fromUserId == UserAccountProvider.instance().userId) {
            //是自己在播放
            if (RoomDataCenter.getInstance().burstGiftDialogIsShow) {// 如果连击礼物按钮还在
                roomAnimView.playBurstGiftFromAnim(
                    resource, burstGift.fromUserId ?: "",
                    burstGift.toUserId ?: ""
                )
            }
        } else {
            //别人在播放
            roomAnimView.playBurstGiftFromAnim(
                resource, burstGift.fromUserId ?: "",
                burstGift.toUserId ?: ""
            )
        }
    }
}
