/*
 * Shows a sender's chat text in a popup anchored to the avatar2 image for local seat 2, using the
 * top-end background and the shared PopAnimation style.
 */
package com.bribemex.kisslive.ui.view

import android.os.Bundle
import com.google.android.material.imageview.ShapeableImageView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.MessagePop
import com.bribemex.kisslive.util.getDpInt

internal fun LudoPlayerView.showMsgPopTopEnd(msg: RoomMsg) {
    context ?: return
    val data = Bundle()
    data.putString("content", msg.content ?: "")
    data.putInt("bg", R.mipmap.bg_pop_top_end)
    // Offsets are -10dp across and -5dp on the second axis, mirroring the top-start popup's +10dp
    // across.
    MessagePop(context!!, data).setAnimationStyle(R.style.PopAnimation)
        .showBashOfAnchorIgnoreRtl(
            findViewById<ShapeableImageView>(R.id.avatar2),
            CommonPopupWindow.LayoutGravity(36),
            getDpInt(-10),
            getDpInt(-5)
        );
}
