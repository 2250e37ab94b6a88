/*
 * Shows the pop_room_wheel_more_player_want_join layout as it is, because initView wires no views
 * or listeners.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import com.bribemex.kisslive.R

class RoomWheelMorePlayerWantJoinPop(context: Context) : CommonPopupWindow(
    context, R.layout.pop_room_wheel_more_player_want_join
) {
    override fun initView() {

    }
}
