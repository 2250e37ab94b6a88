/*
 * Sets horizontal spacing for RecyclerView items: the first and last items get a 15.5dp outer
 * edge, and each inner side gets half of 10dp, so neighbouring items end up 10dp apart.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.util.getDp

/**
 *  RecycleView 每个 item 的间距
 */
class MarginItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The base implementation zeroes outRect, so top and bottom offsets stay 0.
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val itemCount = state.itemCount
        // toInt truncates both values to whole pixels, so halving an odd margin loses one pixel.
        val edge = getDp(15.5f).toInt()
        val margin = getDp(10).toInt()
        when (position) {
            // Matched before the last-item branch, so a single item also gets 15.5dp on the
            // right here.
            0 -> {
                // 第一个
                outRect.left = edge
                outRect.right = if (itemCount == 1) edge else margin / 2
            }
            // With 3 items, position 2 lands here and gets 5dp on the left and 15.5dp on the
            // right.
            itemCount - 1 -> {
                // 最后一个
                outRect.left = margin / 2
                outRect.right = edge
            }
            else -> {
                outRect.left = margin / 2
                outRect.right = margin / 2
            }
        }
    }
}
