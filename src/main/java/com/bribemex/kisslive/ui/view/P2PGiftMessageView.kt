/*
 * A chat message cell that shows a sent or received gift with its image and an "x N" quantity made
 * of digit images. setP2PMessage accepts either a Tencent V2TIMMessage or a NetEase IMMessage,
 * pulls a P2PGiftAttachment out of it, and hands it to setGiftContent. setGiftContent loads the
 * image and calls setGiftCount. setGiftCount rebuilds the continueLay row of ImageViews, and
 * fillContinueView then assigns the drawables. setReceived only swaps the label text and can be
 * called before or after the message is set.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.nim.chatroom.module.P2PGiftAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.toJson
import com.google.gson.JsonParser
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.imsdk.v2.V2TIMMessage

import java.nio.charset.StandardCharsets

class P2PGiftMessageView : FrameLayout {
    /**
     * Each shorter constructor chains down to the three-argument one with null attrs and a zero
     * style, so the layout is inflated once whichever constructor is used.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.initView(defStyleAttr)
    }

    private fun initView(defStyleAttr: Int) {
        inflate(context, R.layout.nim_message_gift_view,this)
    }

    /**
     * Builds one 21×36 dp cell for the quantity row. The params are LinearLayout ones because
     * continueLay, the parent these cells are added to, is a LinearLayout.
     */
    private fun createContinueImageView(): ImageView {
        val imageView = ImageView(context)
        val layoutParams = LinearLayout.LayoutParams(
            ViewUtil.convertDIP2PX(context, 21),
            ViewUtil.convertDIP2PX(context, 36)
        )
        imageView.layoutParams = layoutParams
        return imageView
    }

    // Child 0 shows the "x" sign, the following children show the digits (reversed in RTL layouts).
    private fun fillContinueView(numChars: CharArray) {
        // In RTL the digits are read from the end, so for 25 child 1 gets 5 and child 2 gets 2,
        // while in LTR child 1 gets 2 and child 2 gets 5.
        if (ViewUtil.isRtl()) {
            (findViewById<LinearLayout>(R.id.continueLay).getChildAt(0) as ImageView).setImageResource(R.mipmap.ic_room_streamer_x)
            for (i in numChars.indices) {
                (findViewById<LinearLayout>(R.id.continueLay).getChildAt(i + 1) as ImageView).setImageDrawable(
                    ViewUtil.getGiftStreamerContinueNumber(context, numChars[numChars.size - 1 - i])
                )
            }
        } else {
            (findViewById<LinearLayout>(R.id.continueLay).getChildAt(0) as ImageView).setImageResource(R.mipmap.ic_room_streamer_x)
            for (i in numChars.indices) {
                (findViewById<LinearLayout>(R.id.continueLay).getChildAt(i + 1) as ImageView).setImageDrawable(
                    ViewUtil.getGiftStreamerContinueNumber(context, numChars[i])
                )
            }
        }
    }

    /**
     * The message must be a V2TIMMessage or an IMMessage, and any other type fails the cast. The
     * method returns early, leaving the views untouched, when no P2PGiftAttachment can be found.
     */
    private fun isRandom(message: Any) {
        var customAttachment = if (message is V2TIMMessage) {
            val customAttachParser = CustomAttachParser()
            customAttachParser.parse(String(message.customElem.data, StandardCharsets.UTF_8)) as? P2PGiftAttachment
        } else {
            (message as IMMessage).attachment as? P2PGiftAttachment
        }
        if (customAttachment == null) return
        setGiftContent(customAttachment)
        if (message is IMMessage) {
            customAttachment = message.attachment as P2PGiftAttachment
            setGiftContent(customAttachment)
        }
        // For Tencent messages the view is filled a second time from the object parsed out of the
        // payload's "data" field, so that attachment is what stays on screen. The !! throws if
        // Gson yields null.
        if (message is V2TIMMessage) {
            val attachBean: P2PGiftAttachment = GsonManager.parseJson2Bean(
                JsonParser.parseString(
                    String(
                        message.customElem.data,
                        StandardCharsets.UTF_8
                    )
                ).asJsonObject.get("data").toJson(),
                P2PGiftAttachment::class.java
            )!!
            setGiftContent(attachBean)
        }
    }

    private fun setGiftContent(attachment: P2PGiftAttachment) {
        this.findViewById<TextView?>(R.id.tv_received)?.visibility = View.VISIBLE
        setGiftCount(attachment.presentNum)
        setGiftImage(attachment.imagePath)
    }

    private fun setGiftImage(imagePath: String) {
        // The raw path is passed through StringUtil.getImageUrl with a size suffix, and
        // mis_default_error is the drawable handed to Loader alongside it.
        Loader.load(
            StringUtil.getImageUrl(imagePath, "_200x200_0_100"),
            findViewById<ImageView>(R.id.iv_gift_image),
            ContextCompat.getDrawable(context, R.drawable.mis_default_error)
        )
    }

    private fun setGiftCount(num: Int) {
        // The row is cleared on every call so that a shorter count shown in a reused view leaves
        // no stale digit cells.
        findViewById<LinearLayout>(R.id.continueLay).removeAllViews()
        val chars = num.toString().toCharArray()
        if (chars.isEmpty()) return
        // The <= comparison makes one more cell than there are digits, and that extra cell at
        // index 0 holds the x sign. For 25 the loop adds three cells.
        while (findViewById<LinearLayout>(R.id.continueLay).childCount <= chars.size) {
            findViewById<LinearLayout>(R.id.continueLay).addView(createContinueImageView(), findViewById<LinearLayout>(R.id.continueLay).childCount)
        }
        fillContinueView(chars)
    }

    fun setP2PMessage(message: Any) {
        this.isRandom(message)
    }

    /**
     * Only the text changes here, because visibility is set in setGiftContent. If the layout has
     * no tv_received, the call is ignored.
     */
    fun setReceived(isReceived: Boolean) {
        this.findViewById<TextView?>(R.id.tv_received)?.apply {
            text = context.getString(if (isReceived) R.string.p2p_gift_receive else R.string.p2p_gift_send)
        }
    }
}
