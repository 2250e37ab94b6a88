/*
 * Clears the emoji image and then, if a URL is given and the player view's activity is still
 * alive, starts a Glide drawable load whose result is handled by an EmojiLoadTarget. Despite the
 * name, run works synchronously on the caller's thread and launches no coroutine itself.
 */
package com.bribemex.kisslive.ui.view

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.StringUtil

class EmojiLoadCoroutine(
    private val emojiIv: ImageView?,
    private val resultUrl: String?,
    private val playerView: LudoPlayerView
) {
    fun run() {
        // Clearing comes first so an old emoji never stays on screen, even when the URL is blank
        // or the load is skipped below.
        emojiIv?.setImageDrawable(null)
        if (!resultUrl.isNullOrBlank()) {
            // 检查 playerView 所在的 Activity 是否已结束或销毁
            val context = playerView.context ?: return
            // The player view's context must be a BaseActivity, because this cast throws for any
            // other context.
            val activity = context as BaseActivity
            // Glide.with refuses a destroyed activity, so the load is skipped when the host is
            // finishing or already gone.
            if (activity.isFinishing || activity.isDestroyed) {
                return
            }

            if (AppUtil.checkActivityDestroy(playerView.context)) {
                return
            }

            // 安全地加载 emoji
            Glide.with(playerView.context)
                .asDrawable()
                .load(StringUtil.getImageUrl(resultUrl, ""))
                .into(EmojiLoadTarget(emojiIv, playerView))
        }
    }
}
