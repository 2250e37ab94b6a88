/*
 * Plays an emoji attachment through playEmoji on one seat's image view.
 */
package com.bribemex.kisslive.ui.view

import android.widget.ImageView

import com.bribemex.kisslive.nim.chatroom.module.EmojiAttachment

internal fun LudoPlayerView.playEmojiMsg(emojiIv: ImageView?, attachment: EmojiAttachment) {
    // No view, as for a sender without a seat, means nothing plays.
    emojiIv ?: return
    playEmoji(
        emojiIv,
        attachment.gifUrl,
        attachment.resultMore
    );
}
