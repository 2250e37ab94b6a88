/*
 * Fills a horizontal list from the value stored in NativeDataHolder under "chess_steps", and
 * reports a tapped item through callback. The adapter and the click handler share the same steps
 * list.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.ui.adapter.ChessStepsAdapter

class ChessStepsPop(context: Context) : CommonPopupWindow(context, R.layout.pop_chess_steps) {
    override fun initView() {
        contentView.findViewById<RecyclerView>(R.id.historyRV)?.apply {
            val stepsData = NativeDataHolder.removeData("chess_steps")

            // Any value that is not a List gives null steps. The as? cast cannot check element
            // types at runtime, so a non-Int element only fails when it is read.
            val steps = if (stepsData is List<*>) {
                stepsData as? List<Int>
            } else {
                null
            }
            val stepsAdapter = ChessStepsAdapter(steps).apply {
                this.setOnItemClickListener { _, _, position ->
                    steps?.let {
                        // Passes the step value at the tapped index, not the index itself. When
                        // steps is null, a tap does nothing.
                        callback?.click(it[position])
                    }
                }
            }
            adapter = stepsAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
    }


    /**
     * Read at tap time, so it can be assigned before or after initView runs.
     */
    var callback: Callback? = null

    interface Callback {
        fun click(position: Int)
    }
}
