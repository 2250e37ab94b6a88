/*
 * Receives a gift image bitmap that Glide loaded for one GiftAttachment. It stores the bitmap in
 * the room gift cache under the gift's image key, then has the ChatRoomController play the normal
 * gift animation toward the receiving user. The attachment's hasShowed flag records whether the
 * load succeeded.
 */
package com.bribemex.kisslive.room.control

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment
import com.bribemex.kisslive.room.data.RoomMemberCache

class NormalGiftImageTarget internal constructor(
    private val attachment: GiftAttachment,
    private val controller: ChatRoomController
) :
    CustomTarget<Bitmap>() {
    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
        RoomMemberCache.instance.putGiftCache(attachment.giftImg, bitmap)
        controller.playNormalGiftAnim(bitmap, attachment.toUserId)
        // The flag is set only after the cache write and the animation call have both returned.
        attachment.hasShowed = true
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        attachment.hasShowed = false
    }

    /**
     * Left empty because no view holds the bitmap, so there is nothing to detach when Glide clears
     * the target.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
