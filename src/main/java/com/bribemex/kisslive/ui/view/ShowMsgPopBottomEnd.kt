/*
 * Shows a sender's chat text in a popup anchored to the nick3 label, the view processMsgs uses for
 * local seat 3, with the bottom-end background.
 */
package com.bribemex.kisslive.ui.view

import android.os.Bundle
import android.widget.TextView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.MessagePop
import com.bribemex.kisslive.util.getDpInt

internal fun LudoPlayerView.showMsgPopBottomEnd(msg: RoomMsg) {
    // A view without a context can't host a popup, so nothing shows.
    context ?: return
    val data = Bundle()
    data.putString("content", msg.content ?: "")
    data.putInt("bg", R.mipmap.bg_pop_bottom_end)
    MessagePop(context!!, data).setAnimationStyle(R.style.PopAnimation)
        .showBashOfAnchorIgnoreRtl(
            findViewById<TextView>(R.id.nick3),
            CommonPopupWindow.LayoutGravity(132),
            getDpInt(-10),
            0
        );
}
