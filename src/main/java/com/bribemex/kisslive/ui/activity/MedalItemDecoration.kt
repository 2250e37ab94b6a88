/*
 * Spaces the medal badges in a row by adding a 4 dp gap after every item except the last entry of
 * user.medals.
 */
package com.bribemex.kisslive.ui.activity

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.util.getDpInt

internal class MedalItemDecoration(
    private val isRtl: Boolean,
    private val user: UserEntity
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // The gap goes on the left in RTL and on the right in LTR. Example: with 3 medals,
        // positions 0 and 1 get 4 dp and position 2 gets 0.
        val postion = parent.getChildAdapterPosition(view)
        outRect.set(
            if (isRtl && postion != user.medals.size - 1) getDpInt(4) else 0,
            0,
            if (!isRtl && postion != user.medals.size - 1) getDpInt(4) else 0,
            0
        )
    }
}
