/*
 * Refreshes the dice face and the dice recycler for a changed point, but only while isVisible
 * reports the dice as visible; it changes nothing else.
 */
package com.bribemex.kisslive.ui.view

import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.model.LudoPoint
import com.bribemex.kisslive.ui.widget.TouchDownSVGAImageView
import com.bribemex.kisslive.util.isVisible
import com.bribemex.kisslive.util.setDiceImage

class OnPointPlayerChangedVisible(
    private val dice: TouchDownSVGAImageView?,
    private val point: LudoPoint,
    private val playerView: LudoPlayerView,
    private val recycler: RecyclerView
) : () -> Unit {
    override fun invoke() {
        // When this check fails, neither the face nor the recycler is updated.
        if (isVisible(dice)) {
            dice?.let {
                // The face takes the last value of d, for example 4 from [1, 4], and 0 when d is
                // null or empty.
                val diceValue = point.d?.let { arr ->
                    arr.lastOrNull()
                } ?: 0
                setDiceImage(it, diceValue)
            }
            playerView.setDiceRecycler(recycler, point.d)

        }
    }
}
