/*
 * Shows a sender's chat text in a popup anchored to the avatar1 image for local seat 1; unlike the
 * bottom popups, it anchors to an avatar rather than a nick label.
 */
package com.bribemex.kisslive.ui.view

import android.os.Bundle
import com.google.android.material.imageview.ShapeableImageView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.MessagePop
import com.bribemex.kisslive.util.getDpInt

internal fun LudoPlayerView.showMsgPopTopStart(msg: RoomMsg) {
    context ?: return
    val data = Bundle()
    data.putString("content", msg.content ?: "")
    data.putInt("bg", R.mipmap.bg_pop_top_start)
    // Both offsets pass through getDpInt; only the top popups set a nonzero second offset.
    MessagePop(context!!, data).setAnimationStyle(R.style.PopAnimation)
        .showBashOfAnchorIgnoreRtl(
            findViewById<ShapeableImageView>(R.id.avatar1),
            CommonPopupWindow.LayoutGravity(33),
            getDpInt(10),
            getDpInt(-5)
        );
}
