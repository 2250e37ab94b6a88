/*
 * Shows a sender's chat text, or empty text when content is null, in a popup anchored to the nick0
 * label for local seat 0, using the bottom-start background.
 */
package com.bribemex.kisslive.ui.view

import android.os.Bundle
import android.widget.TextView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.MessagePop
import com.bribemex.kisslive.util.getDpInt

internal fun LudoPlayerView.showMsgPopBottomStart(msg: RoomMsg) {
    // Returns quietly when the view has no context.
    context ?: return
    val data = Bundle()
    data.putString("content", msg.content ?: "")
    data.putInt("bg", R.mipmap.bg_pop_bottom_start)
    MessagePop(context!!, data).setAnimationStyle(R.style.PopAnimation)
        .showBashOfAnchorIgnoreRtl(findViewById<TextView>(R.id.nick0), CommonPopupWindow.LayoutGravity(129), getDpInt(10), 0);
}
