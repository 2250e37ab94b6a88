/*
 * Shows a store give-away notice as a card with text and an SVGA animation and, when allowed, lets
 * a tap open either the bag screen or the dress-up screen. The message is decoded the same way as
 * in the invite cards: Tencent IM custom bytes go through CustomAttachParser, and a NetEase
 * message supplies its attachment directly.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.nim.chatroom.module.P2PStoreGiveAwayAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.util.svga
import com.bribemex.kisslive.util.enum_.NavEntity
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.opensource.svgaplayer.SVGAImageView
import com.tencent.imsdk.v2.V2TIMMessage

class P2PStoreGiveAwayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CardView(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.nim_message_store_give_away_view, this)
    }

    /**
     * 设置消息数据
     * @param message 支持两种消息类型：IMMessage（网易云信）或 V2TIMMessage（腾讯云IM）
     * @param canJump 是否可以点击跳转
     */
    fun setMessage(message: Any, canJump: Boolean) {
        // 解析消息附件
        val attachment = when (message) {
            is V2TIMMessage -> {
                // 腾讯云IM消息
                val customParser = CustomAttachParser()
                // If parsing returns null, nothing is bound and views keep any earlier state.
                customParser.parse(String(message.customElem.data)) ?: return
            }

            else -> {
                // 网易云信消息
                (message as IMMessage).attachment ?: return
            }
        }
        
        if (attachment is P2PStoreGiveAwayAttachment) {
            // The attachment's content, not a title, is written into the inviteTitle view.
            findViewById<AppCompatTextView>(R.id.inviteTitle)?.text = attachment.content
            // When canJump is false, no listener is set here and none is cleared.
            if (canJump) {
                findViewById<ConstraintLayout>(R.id.body)?.setOnClickListener {
                    // The destination depends on msgType: the MY_BAG value opens the bag and the
                    // MY_DRESS value opens dress-up, both with dressId. Any other msgType makes
                    // the tap do nothing.
                    if (NavEntity.MY_BAG.value == attachment.msgType) {
                        Navigator.navToMyBag(context, attachment.dressId)
                    } else if (NavEntity.MY_DRESS.value == attachment.msgType) {
                        Navigator.navToMyDressUp(context, attachment.dressId)
                    }
                }
            }
            // This uses findViewById without a null check and hands attachment.image to the svga
            // extension for loading.
            findViewById<SVGAImageView>(R.id.img).svga(attachment.image)
        }

    }

    /**
     * A context that is not a BaseActivity makes the cast throw, and the exception is silently
     * ignored.
     */
    fun hideLoading() {
        try {
            (context as BaseActivity).dismissLoadingDialog()
        } catch (e: Exception) {
        }
    }

    fun showLoading() {
        try {
            (context as BaseActivity).showLoadingDialog()
        } catch (e: Exception) {
        }
    }
}
