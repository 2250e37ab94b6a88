/*
 * Binds a list of PK invites: each row shows the inviter's avatar, nickname and duration, plus
 * accept and decline buttons. Button taps go to the two constructor callbacks, which receive the
 * invite, room and user ids and the row position. Acting on the invite is left to those callbacks.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.ConnectMicrophone
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.withUrl

/**
 * Both callbacks take (inviteId, roomId, userId, position) in that order, and a missing id is
 * passed as an empty string.
 */
class PkInviteListAdapter(
    data: List<ConnectMicrophone>,
    private val onAcceptClick:(String, String, String, Int) -> Unit,
    private val onDeclineClick:(String, String, String, Int) -> Unit
) : BaseQuickAdapter<ConnectMicrophone, BaseViewHolder>(R.layout.item_pk_invite_list, data) {

    override fun convert(holder: BaseViewHolder?, microphone: ConnectMicrophone?) {
        // Nothing is bound when the framework passes a null holder or a null item.
        if (null == holder || null == microphone) return
        holder.getImageView(R.id.roomCover)?.let {
            // A blank headImg skips the load and clears the image the view already shows.
            if (!microphone.headImg.isNullOrBlank()) {
                withUrl(it, StringUtil.getImageUrl(microphone.headImg, "_200x200_100_100"))
            } else {
                // Also cancels a load still running from the row's previous invite.
                clear(it)
            }
        }
        holder.getTextView(R.id.roomName)?.let {
            it.setText(parseNick(microphone.nickName))
        }
        holder.getTextView(R.id.pkDuration)?.let {
            // A zero duration clears the text. For example, 90 gives 1.5 and "1.5", and
            // 120 gives 2.0 and "2", so whole numbers drop the ".0".
            if (microphone.duration != 0) {
                // Dividing by 60.0 keeps the fraction, whereas integer division would turn 90 into
                // 1.
                val duration = microphone.duration / 60.0
                // The "${name}" token in the string resource is replaced literally; the backslash
                // stops Kotlin from treating it as a template.
                it.text =
                    mContext.getString(R.string.pk_invite_duration)
                        .replace("\${name}", if (duration == duration.toInt().toDouble()) duration.toInt().toString() else duration.toString(), false)
            } else {
                it.text = ""
            }
        }

        holder.getView<TouchDownTextView>(R.id.acceptInvite)?.let {
            it.setOnClickListener {
                // layoutPosition is read when the button is tapped, so it gives the row's position
                // at that moment, not at bind time.
                onAcceptClick(
                    microphone.inviteId ?: "",
                    microphone.roomId ?: "",
                    microphone.userId ?: "",
                    holder.layoutPosition
                )
            }
        }
        holder.getView<TouchDownTextView>(R.id.declineInvite)?.let {
            it.setOnClickListener {
                onDeclineClick(
                    microphone.inviteId ?: "",
                    microphone.roomId ?: "",
                    microphone.userId ?: "",
                    holder.layoutPosition
                )
            }
        }
    }
}
