/*
 * Receives the decoded head image bitmap from Glide and starts the entry mount animation with it.
 * The animation and nickname details are captured at construction. They are passed through
 * unchanged to playUserInMountAnim, together with the bitmap and the headImg URL.
 */
package com.bribemex.kisslive.ui.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

internal class HeadImageTarget(
    private val activity: ProfileActivity,
    private val animationName: String?,
    private val animationUrl: String?,
    private val animationType: String?,
    private val inRoomColor: String?,
    private val nickNameColor: String?,
    private val nickName: String?,
    private val vip: Int,
    private val headImg: String?
) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The bitmap is stored on the activity before the animation call.
        activity.tempHeadImg = resource
        activity.playUserInMountAnim(
            this.animationName,
            this.animationUrl,
            this.animationType,
            this.inRoomColor,
            this.nickNameColor,
            this.nickName,
            this.vip,
            resource,
            this.headImg
        )
    }

    /**
     * This target keeps no reference to the bitmap, so there is nothing to detach when Glide
     * clears the request.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
