/*
 * Spaces the dialog's horizontal list items 7dp apart by putting the gap on the leading side of
 * every item except the first.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bribemex.kisslive.util.getDpInt

class ProfileSVipDialogItemDecoration(
        private val isRtl: Boolean
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // For example, in left-to-right item 2 gets left 7dp and right 0, in RTL it gets right 7dp
        // and left 0, and item 0 gets no offset either way.
        val position = parent.getChildLayoutPosition(view)
        outRect.set(
                if (!isRtl && position != 0) getDpInt(7) else 0, 0,
                if (isRtl && position != 0) getDpInt(7) else 0, 0
        )
    }
}
