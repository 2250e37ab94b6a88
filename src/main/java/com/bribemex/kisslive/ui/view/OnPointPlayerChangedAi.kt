/*
 * Callback run when the active Ludo point changes. It redraws the dice face, then reacts to whose
 * turn it is. If point.u matches the signed-in user, LudoAI makes the chess move when running, and
 * otherwise the countdown is shown with true. For any other player, the countdown is shown with
 * false. Finally, movable chess selection is offered only on the user's own turn, and the recycler
 * receives all dice values.
 */
package com.bribemex.kisslive.ui.view

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.LudoPoint
import com.bribemex.kisslive.ui.widget.TouchDownSVGAImageView
import com.bribemex.kisslive.util.LudoAI
import com.bribemex.kisslive.util.setDiceImage

class OnPointPlayerChangedAi(
    private val dice: TouchDownSVGAImageView?,
    private val point: LudoPoint,
    private val playerView: LudoPlayerView,
    private val countdownTv: TextView,
    private val recycler: RecyclerView
) : () -> Unit {
    override fun invoke() {
        dice?.let {
            // The face shows the last rolled value, so d = [6, 3] gives 3, while a null or empty d
            // gives 0.
            val diceValue = point.d?.let { arr ->
                arr.lastOrNull()
            } ?: 0
            setDiceImage(it, diceValue)
        }

        if (point.u == UserAccountProvider.instance().userId) {
            if (LudoAI.isRunning())
                LudoAI.AIMoveChess()
            else
                playerView.showCountDown(countdownTv, true)
        } else {
            playerView.showCountDown(countdownTv, false)
        }
        // This is the same own-turn test as above, so selection is enabled only when this device's
        // user holds the point.
        playerView.tryShowMyMovableChessSelectable(point.u == UserAccountProvider.instance().userId)
        playerView.setDiceRecycler(recycler, point.d)
    }
}
