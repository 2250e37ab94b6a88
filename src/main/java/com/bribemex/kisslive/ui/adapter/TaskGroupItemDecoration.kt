/*
 * Adds a 13dp gap above every item except the first. Position 0, and a view with no adapter
 * position (-1), keep the zero offsets set by super.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.util.getDpInt

class TaskGroupItemDecoration : RecyclerView.ItemDecoration() {

  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    super.getItemOffsets(outRect, view, parent, state)
    val position = parent.getChildAdapterPosition(view)
    if (position > 0) {
      outRect.set(0, getDpInt(13), 0, 0)
    }
  }
}
