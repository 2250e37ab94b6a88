/*
 * Switches a RoomStreamerView between its two SVGA views and starts one streamer animation on the
 * chosen view. A local animation shows svgaView2, resizes it for VIP level-change attachments and
 * calls initAnim; otherwise svgaView1 is shown. The earlier task is cancelled, then SVGADispatcher
 * loads the animation with the view's avatar bitmaps and the caller's texts, gift image, amount
 * view and end listener.
 */
package com.bribemex.kisslive.ui.view

import android.graphics.Bitmap
import android.graphics.Paint
import android.text.TextPaint
import android.widget.TextView

import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.chatroom.module.ChatSVipLevelChangeStreamerAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomStreamerAttachment
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.opensource.svgaplayer.SVGAImageView

import java.lang.ref.SoftReference


/**
 * Shows a room streamer: picks the SVGA view for a local (dark) or remote animation and loads the
 * animation with the avatars, texts, gift image and amount filled in.
 */
internal fun showContent(
    localAnim: Boolean,
    streamerView: RoomStreamerView,
    attachment: RoomStreamerAttachment,
    svgaAnimUrl: String,
    firstTv: TextView?,
    secondTv: TextView?,
    contentTv: TextView?,
    giftBitmap: Bitmap?,
    amountView: StreamerAmountView?,
    listener: SoftReference<RoomStreamerView.EndListener>?,
    text1: String,
    text2: String,
    textPaint: Paint?,
) {
    // Exactly one view ends up visible, and the same flag later picks the view that gets the
    // animation, so both choices must stay in step.
    if (localAnim) {
        streamerView.findViewById<SVGAImageView>(R.id.svgaView1)?.gone()
        streamerView.findViewById<SVGAImageView>(R.id.svgaView2)?.visible()

        // Example: for a VIP level change, svgaView2 is set to getDpInt(300) by getDpInt(65);
        // other attachments keep its current size.
        if(attachment is ChatSVipLevelChangeStreamerAttachment){
            streamerView.findViewById<SVGAImageView>(R.id.svgaView2)?.let {
                it.layoutParams.width = getDpInt(300)
                it.layoutParams.height = getDpInt(65)
            }
        }

        streamerView.initAnim()
    } else {
        streamerView.findViewById<SVGAImageView>(R.id.svgaView1)?.visible()
        streamerView.findViewById<SVGAImageView>(R.id.svgaView2)?.gone()
    }

    // The old task is cancelled before it is overwritten below, so only the newest load stays
    // tracked.
    streamerView.svgaFeatureTask.cancel()
    DebugLog.e(
        "OASEWPGDTORI",
        "飘屏动画 (RoomStreamerView) --> svgaAnimUrl = ${svgaAnimUrl}"
    )
    // The boolean argument is true only for VIP level-change attachments; the cast throws
    // ClassCastException if a non-null Paint is not a TextPaint.
    streamerView.svgaFeatureTask = SVGADispatcher.getInstance().loadRoomStreamerView(
        streamerView.findViewById(if (localAnim) R.id.svgaView2 else R.id.svgaView1),
        svgaAnimUrl,
        streamerView.avatarBitmap,
        streamerView.avatar1Bitmap,
        firstTv,
        secondTv,
        contentTv,
        giftBitmap,
        amountView,
        listener,
        attachment is ChatSVipLevelChangeStreamerAttachment,
        text1,
        text2,
        textPaint as TextPaint?,
    )
}
