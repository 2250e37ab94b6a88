/*
 * Barrage holder whose onBind does nothing, so the item view stays as inflated whatever the data.
 */
package com.bribemex.kisslive.room.ui.widget

import android.view.View
import com.bribemex.kisslive.room.model.BarrageData
import com.orient.tea.barragephoto.adapter.BarrageAdapter

open class RoomBarrageUnknownViewHolder(view: View) : BarrageAdapter.BarrageViewHolder<BarrageData>(view) {
    override fun onBind(item: BarrageData) {
    }
}
