/*
 * Declares the contract shared by the room's animation views. A caller sets the scale type and
 * loop count, registers an AnimCallBack, starts one of the play methods, and calls release when
 * done. animView returns the view itself so it can be added to a layout.
 */
package com.bribemex.kisslive.room.ui.base

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bribemex.kisslive.nim.chatroom.module.ChatGurBanAnimationAttachment

interface BaseAnimationView {
    fun changeScaleType(scaleType: ImageView.ScaleType)

    fun playAnimFile(
        filePath: String,
        fromUserHead: String?,
        toUserHead: String?,
        firstName: String?,
        secondName: String?,
        vipAttachment: Any?,
        isLookPiece: Boolean
    )

    fun playUserInMountAnim(
        animationName: String,
        animationType: String,
        inRoomColor: String,
        nickNameColor: String,
        nickName: String,
        vip: Int,
        headImg: Bitmap?,
        headImgUrl: String?,
        cpHeadMap: Map<String, String>, //cp头像的连接
        cpHeadBitmap: Bitmap?,
        vipAttachment: Any?
    )

    fun playGurBanAnimFile(
        filePath: String,
        chatGurBanAnimationAttachment: ChatGurBanAnimationAttachment,
        isLookPiece: Boolean = false
    )

    fun release()

    val animView: View

    /**
     * Both implementations here also call onAnimFinished when loading or decoding fails, so a
     * finish can arrive without any matching start.
     */
    interface AnimCallBack {
        fun onAnimStarted()
        fun onAnimFinished()
    }

    fun setCallBack(mAnimatorCallBack: AnimCallBack)

    /**
     * The SVGA view applies this straight to its player. The WebP view only stores the count, and
     * uses it on the next resource that becomes ready.
     */
    fun changeLoops(loops: Int)
}
