/*
 * Handles a confirmed unfollow from the profile dialog. The activity's presenter, if present,
 * cancels attention for targetId, and the click is then uploaded as a behavior event tagged with
 * the profile's userId.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.widget.dialog.UnfollowDialog

internal class AttentionUnfollowListener(
    private val activity: ProfileActivity,
    private val targetId: String
) : UnfollowDialog.UnfollowListener {
    override fun unfollow() {
        val presenter = activity.presenter
        presenter?.cancelAttention(targetId)
        // This upload runs even when presenter is null.
        AppApi.uploadBehavior(
            "个人页面",
            null,
            "点击",
            "取消关注",
            null,
            activity.userId
        )
    }
}
