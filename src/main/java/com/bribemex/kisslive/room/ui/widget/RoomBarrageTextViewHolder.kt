/*
 * Binds a text barrage item. After the base binding, the item's content goes through
 * SensitiveFilter, which replaces sensitive words using "*", and the result is set on textView.
 */
package com.bribemex.kisslive.room.ui.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.SensitiveFilter
import com.bribemex.kisslive.room.model.BarrageData

/**
 *    弹幕text
 */
class RoomBarrageTextViewHolder(view: View, c: Context) : BaseRoomBarrageViewHolder(view, c) {

    override fun onBind(data: BarrageData) {
        super.onBind(data)
        try {
            val textView = itemView.findViewById<TextView>(R.id.textView)
            textView?.text = SensitiveFilter.getInstance().replaceSensitiveWord(data.content, 2, "*", "3")
        } catch (e: Exception) {
        }

    }
}
