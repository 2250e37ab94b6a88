/*
 * Routes a batch of room messages to the Ludo view's four seat positions. For each sender, the
 * room seat from RoomDataCenter's ludo game is rotated by perspective into a local seat. itemType
 * 4 messages open that seat's text popup, and itemType 2 messages with a non-blank seatGifUrl play
 * an emoji in that seat's image view. Each UI call is switched to the main dispatcher, so the loop
 * itself may run off the main thread.
 */
package com.bribemex.kisslive.ui.view

import android.widget.ImageView
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.chatroom.module.EmojiAttachment
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.model.RoomMsg

suspend fun LudoPlayerView.processMsgs(msgs: ArrayList<RoomMsg>) {
    for (msg in msgs) {
        if (msg.itemType == 4) {
            // Text from a sender with no game or no seat is skipped.
            val ludo = RoomDataCenter.getInstance().ludo ?: continue
            val roomSeat = ludo.getSeat(msg.fromAccount)
            if (roomSeat == -1) {
                continue
            }
            // rotate the room seat into this view's perspective
            val localViewSeat = (4 - perspective + roomSeat) % 4
            // Example: perspective 1 and roomSeat 0 give (4 - 1 + 0) % 4 = 3, the bottom-end
            // popup; perspective 0 keeps seats as they are.
            when (localViewSeat) {
                0 -> {
                    withContext(Dispatchers.Main) {
                        showMsgPopBottomStart(msg)
                    }
                }

                1 -> {
                    withContext(Dispatchers.Main) {
                        showMsgPopTopStart(msg)
                    }
                }

                2 -> {
                    withContext(Dispatchers.Main) {
                        showMsgPopTopEnd(msg)
                    }
                }

                3 -> {
                    withContext(Dispatchers.Main) {
                        showMsgPopBottomEnd(msg)
                    }
                }
            }
        } else if (msg.itemType == 2) {
            val attachment = msg.attachment as EmojiAttachment
            if (attachment.seatGifUrl.isNullOrBlank()) {
                continue
            }
            // An emoji with no game or no seat still reaches playEmojiMsg, with a null view, so it
            // plays nothing.
            val ludo = RoomDataCenter.getInstance().ludo
            var emojiIv: ImageView? = null
            if (ludo != null) {
                val roomSeat = ludo.getSeat(msg.fromAccount)
                if (roomSeat != -1) {
                    // rotate the room seat into this view's perspective
                    val localViewSeat = (4 - perspective + roomSeat) % 4
                    emojiIv = when (localViewSeat) {
                        0 -> findViewById<ImageView>(R.id.emoji0)
                        1 -> findViewById(R.id.emoji1)
                        2 -> findViewById(R.id.emoji2)
                        3 -> findViewById(R.id.emoji3)
                        else -> null
                    }
                }
            }
            withContext(Dispatchers.Main) {
                playEmojiMsg(emojiIv, attachment)
            }
        }
    }
}
