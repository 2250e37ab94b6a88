package com.bribemex.kisslive.ui.view

import android.graphics.Bitmap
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

import kotlin.jvm.internal.Ref

private class ApplySvgaAnimation(
    private val localAnim: Ref.BooleanRef,
    private val streamerView: RoomStreamerView,
    private val attachment: RoomStreamerAttachment,
    private val svgaAnimUrl: Ref.ObjectRef<String>,
    private val firstTv: TextView,
    private val secondTv: TextView,
    private val contentTv: TextView,
    private val giftBitmap: Bitmap,
    private val amountView: StreamerAmountView,
    private val listener: SoftReference<RoomStreamerView.EndListener>?,
    private val text1: Ref.ObjectRef<String>,
    private val text2: Ref.ObjectRef<String>,
    private val textPaint: Ref.ObjectRef<TextPaint>,
){
    /**
     * Visibility is set before loading, and the view passed to the loader must match localAnim.
     */
    fun apply() {
        // Local animations use svgaView2 and the others use svgaView1, with the unused view
        // hidden.
        if (localAnim.element) {
            streamerView.findViewById<SVGAImageView>(R.id.svgaView1)?.gone()
            streamerView.findViewById<SVGAImageView>(R.id.svgaView2)?.visible()

            // SVIP level change streamers get a fixed 300 by 65 dp player.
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

        // The previous task is cancelled before its reference is overwritten below.
        streamerView.svgaFeatureTask.cancel()
        DebugLog.e(
            "OASEWPGDTORI",
            "飘屏动画 (RoomStreamerView) --> svgaAnimUrl = ${svgaAnimUrl.element}"
        )
        // Loads into the view made visible above; the boolean marks the SVIP level change case.
        streamerView.svgaFeatureTask = SVGADispatcher.getInstance().loadRoomStreamerView(
            streamerView.findViewById(if (localAnim.element) R.id.svgaView2 else R.id.svgaView1),
            svgaAnimUrl.element,
            streamerView.avatarBitmap,
            streamerView.avatar1Bitmap,
            firstTv,
            secondTv,
            contentTv,
            giftBitmap,
            amountView,
            listener,
            attachment is ChatSVipLevelChangeStreamerAttachment,
            text1.element,
            text2.element,
            textPaint.element,
        )
    }

}
