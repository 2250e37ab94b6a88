/*
 * Adds a 4dp gap after every medal except the last, on the side facing the next item: the right
 * side in left-to-right layouts and the left side when isRtl is true.
 */
package com.bribemex.kisslive.room.ui.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.model.MedalEntity
import com.bribemex.kisslive.util.getDpInt

class MedalItemDecoration(private val isRtl: Boolean, private val data: List<MedalEntity>): RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildLayoutPosition(view)
        // With three medals, positions 0 and 1 get the gap and position 2 gets none. A view with
        // no layout position (-1) never equals the last index, so it gets the gap as well.
        outRect.set(if (isRtl && position != data.size - 1) getDpInt(4) else 0,
            0,
            if (!isRtl && position != data.size - 1) getDpInt(4) else 0,
            0
        )
    }
}
