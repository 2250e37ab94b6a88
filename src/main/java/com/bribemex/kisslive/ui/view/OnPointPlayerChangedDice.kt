/*
 * Callback run when the active Ludo point changes in the dice-rolling phase. It shows the last
 * rolled value and fills the recycler with every value in point.d. On the signed-in user's turn,
 * it waits 500 ms and then works on the main thread. There it either rolls automatically when
 * LudoAI is running or shows the countdown. It also shows the pointer, resets the dice to its
 * default image and makes the dice clickable to roll. On another player's turn, the countdown is
 * shown with false and the click handler is removed.
 */
package com.bribemex.kisslive.ui.view

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.LudoPoint
import com.bribemex.kisslive.ui.widget.TouchDownSVGAImageView
import com.bribemex.kisslive.util.LudoAI
import com.bribemex.kisslive.util.setDiceImage
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class OnPointPlayerChangedDice(
    private val dice: TouchDownSVGAImageView?,
    private val point: LudoPoint,
    private val playerView: LudoPlayerView,
    private val recycler: RecyclerView,
    private val countdownTv: TextView
) : () -> Unit {
    override fun invoke() {
        dice?.let {
            // With d = [2, 5], the face shows 5, and a null or empty list gives 0.
            val diceValue = point.d?.let { arr ->
                arr.lastOrNull()
            } ?: 0
            setDiceImage(it, diceValue)
        }
        playerView.setDiceRecycler(recycler, point.d)
        if (point.u == UserAccountProvider.instance().userId) {
            CoroutinesUtil.launchIO {
                delay(500L)
                withContext(Dispatchers.Main) {
                    if (LudoAI.isRunning()) {
                        playerView.rollDice()
                    } else
                        playerView.showCountDown(countdownTv, true)
                    playerView.showPointer()
                    dice?.setImageResource(R.mipmap.ic_dice_default)
                    // The roll handler is bound only on the user's own turn, and the else branch
                    // unbinds it so other players' turns cannot trigger a roll here.
                    dice?.setOnClickListener {
                        playerView.rollDice()
                    }
                }
            }
        } else {
            playerView.showCountDown(countdownTv, false)
            dice?.setOnClickListener(null)
        }
    }
}
