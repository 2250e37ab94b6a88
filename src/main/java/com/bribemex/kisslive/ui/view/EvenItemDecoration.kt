/*
 * Gives grid items horizontal insets so that every gap, the outer edges included, is space wide,
 * and adds space above every row after the first.
 */
package com.bribemex.kisslive.ui.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.util.ViewUtil

class EvenItemDecoration(
    private val space: Int,
    private val column: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // This is each item's share of the gaps. With space 30 and 3 columns, columnSpace is 40,
        // and columns 0, 1 and 2 get left/right insets of 30/10, 20/20 and 10/30.
        val columnSpace = space * (column + 1) / column
        val remaining = position % column
        if (!ViewUtil.isRtl()) {
            outRect.left = space * (remaining + 1) - remaining * columnSpace
            outRect.right = columnSpace * (remaining + 1) - space * (remaining + 1)
        } else {// 适配RTL
            outRect.right = space * (remaining + 1) - remaining * columnSpace
            outRect.left = columnSpace * (remaining + 1) - space * (remaining + 1)
        }
        if (position >= column) {
            outRect.top = space
        }
    }
}
