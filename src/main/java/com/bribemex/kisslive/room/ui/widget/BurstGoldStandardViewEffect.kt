/*
 * Waits for the lucky-box config's effect duration, or 3000 ms when the config or its value is
 * null, then removes the burst-gold standard view from the layout.
 */
package com.bribemex.kisslive.room.ui.widget

import android.widget.FrameLayout
import com.bribemex.kisslive.ui.view.BurstGoldReachesTheStandardView
import com.bribemex.kisslive.util.getLuckyBoxConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun showBurstGoldStandardView(layout: FrameLayout, standardGold: BurstGoldReachesTheStandardView, roomAnimView: RoomAnimView){
    val standardBurstGoldConfig = getLuckyBoxConfig()

    //特效展示时长
    val continueTime = standardBurstGoldConfig?.effectContinueTime ?: 3000L

    delay(continueTime)

    // The delay may resume off the main thread, and removing a view must happen on it.
    withContext(Dispatchers.Main) {
        roomAnimView.removeBurstGoldView(layout, standardGold)
    }
}
