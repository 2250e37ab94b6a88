/*
 * Shows a vertical list of wheel player-count choices from CommonInfoProvider.wheelCommonInfo and
 * reports the tapped row through Callback. The highlighted row is carried between openings through
 * NativeDataHolder under one key: initView removes it to set the adapter's selection, and each
 * click stores it again. So a window closed without a click opens next time with nothing selected.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.ui.adapter.RoomWheelPlayerNumAdapter
import com.bribemex.kisslive.util.ViewUtil

class RoomWheelPlayerNumPop(context: Context?) : CommonPopupWindow(context, R.layout.pop_room_wheel_player_num) {

    var callback: Callback? = null

    override fun initView() {
        val mList = contentView.findViewById<RecyclerView>(R.id.baseRv)
        if (mList != null) {
            mList.layoutManager = LinearLayoutManager(mList.context, LinearLayoutManager.VERTICAL, false)
            // When wheelCommonInfo or its wheelJoinListChoice is null, the adapter is set to null
            // and the list stays empty.
            mList.adapter = CommonInfoProvider.wheelCommonInfo?.wheelJoinListChoice?.let {
                RoomWheelPlayerNumAdapter(it).apply {
                    setOnItemClickListener { _, _, position ->
                        notifySingle(position)
                        NativeDataHolder.saveData("room_wheel_player_num_selected_position", position)
                        callback?.onSelected(position)
                        // Dismissal waits 200 ms, so the row marked by notifySingle is drawn
                        // before the window closes.
                        mList.postDelayed({ popupWindow.dismiss() }, 200)
                    }
                    val pos = NativeDataHolder.removeData("room_wheel_player_num_selected_position") as Int?
                    selectedPosition = (pos ?: -1)
                }
            }
            ViewUtil.setNoFlash(mList)
        }
    }

    override fun initWindow() {
        // Transparent background, no outside touches and no focus, while touches still reach the
        // list.
        mInstance?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mInstance?.isOutsideTouchable = false
        mInstance?.isTouchable = true
        mInstance?.isFocusable = false
    }

    /**
     * Receives the clicked row index, not the value shown at that row.
     */
    interface Callback {
        fun onSelected(num: Int)
    }
}
