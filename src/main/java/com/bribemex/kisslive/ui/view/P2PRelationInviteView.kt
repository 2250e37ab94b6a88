/*
 * Shows a relationship-invite chat message inside a card and turns its action button into either a
 * live check button or a fixed result label. setMessage gets a RelationInviteAttachment from a
 * V2TIMMessage, by parsing the custom element's bytes, or from an IMMessage. It fills the head,
 * title and content, then picks a state from the expiry time, the MMKV cache and the attachment.
 * setResultText writes the final state to MMKV under the invite id, so later bindings of the same
 * V2TIM message reuse it. showLoading and hideLoading act only when the context is a BaseActivity
 * that has not been destroyed.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventRelationInvite
import com.bribemex.kisslive.nim.chatroom.module.RelationInviteAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.languageValue
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.text
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.google.android.material.imageview.ShapeableImageView
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.imsdk.v2.V2TIMMessage
import java.nio.charset.StandardCharsets
import org.greenrobot.eventbus.EventBus

/**
 * All three constructors chain to the three-argument one, so the init block inflates the layout
 * whichever one is used.
 */
class P2PRelationInviteView : CardView {
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        // Inflates with this card as parent, so the findViewById calls below find children of this
        // layout.
        inflate(context, R.layout.nim_message_relation_invite_view, this@P2PRelationInviteView)
    }

    /**
     * Stores the state first, then makes the button an inert label; clearing the listener stops
     * taps from posting invite events.
     */
    private fun setResultText(resultText: String, inviteId: String, state: String) {
        MMKVUtil.instance.encodePrimitive(inviteId, state)
        findViewById<TouchDownTextView>(R.id.relationInviteOperate)?.let {
            it.text = resultText
            it.setBackgroundResource(R.mipmap.bg_notification_relation_invite_expired)
            it.setOnClickListener(null)
        }
    }

    /**
     * Does nothing when the activity is destroyed or the context is not a BaseActivity, for
     * example a wrapped context.
     */
    fun hideLoading() {
        if (!AppUtil.checkActivityDestroy(context) && context is BaseActivity) {
            (context as BaseActivity).dismissLoadingDialog()
        }
    }

    /**
     * When canOperate is false, nothing is bound and the view keeps its previous content; a
     * missing or non-invite attachment also leaves it unchanged.
     */
    fun setMessage(message: Any, canOperate: Boolean) {
        if (canOperate) {
            var attachment: MsgAttachment?

            val isV2TIMMessage = message is V2TIMMessage
            if (isV2TIMMessage) {
                val parser = CustomAttachParser()
                val customElem = (message as V2TIMMessage).customElem
                // The custom element's payload is decoded as UTF-8 text before the parser builds
                // the attachment from it.
                attachment = parser.parse(String(customElem.data, StandardCharsets.UTF_8))
                attachment ?: return
            } else {
                attachment = (message as IMMessage).attachment
                attachment ?: return
            }

            if (attachment is RelationInviteAttachment) {
                // The head starts hidden: only a bound invite (the receiver's) shows its picture.
                findViewById<ShapeableImageView>(R.id.relationInviteHead).isVisible = true
                findViewById<ShapeableImageView>(R.id.relationInviteHead).loadUrl(
                    StringUtil.getImageUrl(
                        attachment.icon ?: "", "_200x200_100_100"
                    )
                )
                findViewById<AppCompatTextView>(R.id.relationInviteTitle).text(
                    attachment.title?.languageValue?.toString()
                )
                findViewById<TextView>(R.id.cpInviteContent).text(
                    attachment.content?.languageValue?.toString()
                )

                findViewById<CardView>(R.id.body)?.setOnClickListener {

                }
                var state = ""
                // expireDate is compared with epoch milliseconds, and a null expireDate counts as
                // 0, so it is always expired; the expired state is then cached under inviteId, or
                // under an empty key when inviteId is null.
                if (System.currentTimeMillis() > (attachment.expireDate ?: 0)) {
                    setResultText(
                        resources.getString(R.string.expired),
                        attachment.inviteId ?: "",
                        RelationInviteAttachment.expiredState
                    )
                } else {
                    // This branch requires a non-null inviteId; a missing cache entry defaults to
                    // the normal state.
                    state = MMKVUtil.instance.decodePrimitive(
                        attachment.inviteId!!, String::class.java
                    ) ?: RelationInviteAttachment.normalState
                    // For V2TIM messages, a cached non-normal state wins: with cache agree and
                    // attachment normal, the card shows agreed. For IMMessage, the attachment's
                    // state always replaces the cached one.
                    if (isV2TIMMessage) {
                        if (RelationInviteAttachment.normalState == state) {
                            state = attachment.state
                        }
                    } else {
                        state = attachment.state
                    }
                    if (state == RelationInviteAttachment.normalState) {
                        findViewById<TouchDownTextView>(R.id.relationInviteOperate)?.let {
                            if (canOperate) {
                                it.text = it.context?.getString(R.string.share_user_check)
                                it.setBackgroundResource(R.mipmap.bg_notification_relation_invite_operate)
                                it.setOnClickListener {
                                    // Missing relation type and sender head are sent as empty
                                    // strings, while a null inviteId stays null in the event.
                                    EventBus.getDefault().post(
                                        EventRelationInvite(
                                            attachment.relationType ?: "",
                                            attachment.inviteId?.let { _if -> _if.ifEmpty { "" } },
                                            attachment.fromUserHead ?: ""
                                        )
                                    )
                                }
                            }
                            // canOperate is true on this path, so the button is always made
                            // visible here.
                            it.isVisible = canOperate
                        }
                    } else if (state == RelationInviteAttachment.agreeState) {
                        // Each result state is written back under the same key; a state matching
                        // none of these four leaves the button as it was.
                        setResultText(
                            resources.getString(R.string.agreed),
                            attachment.inviteId ?: "",
                            RelationInviteAttachment.agreeState
                        )
                    } else if (state == RelationInviteAttachment.rejectState) {
                        setResultText(
                            resources.getString(R.string.refused),
                            attachment.inviteId ?: "",
                            RelationInviteAttachment.rejectState
                        )
                    } else if (state == RelationInviteAttachment.expiredState) {
                        setResultText(
                            resources.getString(R.string.expired),
                            attachment.inviteId ?: "",
                            RelationInviteAttachment.expiredState
                        )
                    }
                }
            }
        }
    }

    /**
     * Uses the same destroyed-activity and BaseActivity check as hideLoading.
     */
    fun showLoading() {
        if (!AppUtil.checkActivityDestroy(context) && context is BaseActivity) {
            (context as BaseActivity).showLoadingDialog()
        }
    }
}
