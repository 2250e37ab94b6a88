/*
 * Gives each RecyclerView item 2 dp of space on its left and right and none above or below, so
 * neighbouring items end up 4 dp apart.
 */
package com.bribemex.kisslive.ui.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.util.getDpInt

class DiceItemDecoration: RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect[getDpInt(2), 0, getDpInt(2)] = 0
    }
}
