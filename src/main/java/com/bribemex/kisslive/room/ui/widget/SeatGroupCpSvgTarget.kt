/*
 * A Glide target that, once the second user's avatar bitmap arrives, decodes the event's SVGA
 * animation. It plays the animation once inside the seat view, with both avatars injected as
 * dynamic images. There are two asynchronous steps: Glide delivers the bitmap, then the SVGA
 * parser completes. The host activity is checked for destruction after each step, because either
 * can return after the page is gone. When playback ends, the view is handed back to the seat view
 * for release. The pair's last-show time is recorded after a successful decode or a decode error.
 */
package com.bribemex.kisslive.room.ui.widget

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.FrameLayout

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventShowSeatGroupSvg
import com.bribemex.kisslive.room.double_cp_anim_frequency_control.VCRDoubleCPAnimFrequencyControlManage
import com.bribemex.kisslive.util.AppUtil
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * headImg0Bitmap must already be loaded by the caller; it fills the avatar slot, while the bitmap
 * Glide delivers here fills avatar2.
 */
class SeatGroupCpSvgTarget(
    private val seatView: RoomThemeSeatView,
    private val event: EventShowSeatGroupSvg,
    private val userId0: String?,
    private val userId1: String?,
    private val headImg0Bitmap: Bitmap
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        //如果所在页面已销毁,那么直接return
        if (AppUtil.checkActivityDestroy(seatView.context)) {
            return
        }
        SimpleSVGAManage.decodeFromURL(event.svgUrl ?: "", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                //如果所在页面已销毁,那么直接return
                if (AppUtil.checkActivityDestroy(seatView.context)) {
                    return
                }

                val svgaView = SVGAImageView(seatView.context)
                // Clear fill mode with a single loop plays the animation once and leaves nothing
                // drawn; onFinished then lets the seat view remove the view.
                svgaView.fillMode = SVGAImageView.FillMode.Clear
                svgaView.loops = 1
                svgaView.callback = object : SVGACallback {
                    override fun onPause() {}
                    override fun onFinished() {
                        seatView.releaseCpAnim(svgaView)
                    }

                    override fun onRepeat() {}
                    override fun onStep(frame: Int, percentage: Double) {}
                }
                val dynamicEntity = SVGADynamicEntity()
                // These keys must match image keys inside the SVGA file, or the avatars are not
                // substituted.
                dynamicEntity.setDynamicImage(headImg0Bitmap, "avatar")
                dynamicEntity.setDynamicImage(resource, "avatar2")
                val drawable = SVGADrawable(videoItem, dynamicEntity)
                svgaView.setImageDrawable(drawable)
                svgaView.startAnimation()
                // The animation view is added to the seat root layout only after playback has
                // started.
                seatView.findViewById<FrameLayout>(R.id.seatViewRootLay).addView(svgaView)

                //添加其cp动画的显示时间
                VCRDoubleCPAnimFrequencyControlManage.storageLastShowTime(userId0, userId1)
            }

            override fun onError() {
                // The show time is stored even when decoding fails, so a failed decode counts as a
                // show for the frequency control.
                VCRDoubleCPAnimFrequencyControlManage.storageLastShowTime(userId0, userId1)
            }
        })
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}
