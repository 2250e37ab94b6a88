/*
 * Spaces items in a RecyclerView by 10dp. Every item gets a gap on its trailing side, and the item
 * at adapter position 0 also gets one on its leading side, with the sides swapped for
 * right-to-left layouts.
 */
package com.bribemex.kisslive.ui.activity

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.dranovel.other.utils.SimpleDensityTools

class PhotoSpaceDecoration : RecyclerView.ItemDecoration() {
    private val space = SimpleDensityTools.dpToPx(10f)
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only position 0 gets a leading gap, so the space between neighbours comes from one
        // trailing gap and is not doubled.
        if (parent.getChildAdapterPosition(view) == 0) {
            if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL)
                outRect.right = space
            else
                outRect.left = space
        }
        if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL)
            outRect.left = space
        else
            outRect.right = space
    }
}
