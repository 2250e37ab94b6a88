/*
 * Shows the pop_attention_room_tip layout as a static popup, since initView wires nothing.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import com.bribemex.kisslive.R

class AttentionRoomTipPop(context: Context) :
    CommonPopupWindow(context, R.layout.pop_attention_room_tip) {

    override fun initView() {

    }
}
