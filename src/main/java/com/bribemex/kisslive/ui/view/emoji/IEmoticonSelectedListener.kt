package com.bribemex.kisslive.ui.view.emoji

/**
 * Told which emoji or sticker the user picked in the emoticon panel.
 */
interface IEmoticonSelectedListener {
    fun onEmojiSelected(key: String?)

    fun onStickerSelected(categoryName: String?, stickerName: String?)
}
