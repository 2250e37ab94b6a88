/*
 * Gives banner items in a RecyclerView their horizontal spacing. The first and last items get 15dp
 * on the outer edge and 4dp on the inner edge, and middle items get 4dp on both sides. The outer
 * side swaps under right-to-left layout.
 */
package com.bribemex.kisslive.ui.activity

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.dpInt

internal class BannerItemDecoration constructor() : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val isRtl = ViewUtil.isRtl()
        val position = parent.getChildLayoutPosition(view)
        val itemCount = parent.adapter?.itemCount ?: 0
        // Branches are checked in order, so with a single item, position 0 takes the first branch
        // and never gets the last-item padding.
        when (position) {
            0 -> {
                outRect.set(if (isRtl) 4.dpInt else 15.dpInt, 0, if (isRtl) 15.dpInt else 4.dpInt, 0)
            }

            itemCount - 1 -> {
                outRect.set(if (isRtl) 15.dpInt else 4.dpInt, 0, if (isRtl) 4.dpInt else 15.dpInt, 0)
            }

            else -> {
                outRect.set(4.dpInt, 0, 4.dpInt, 0)
            }
        }
    }
}
