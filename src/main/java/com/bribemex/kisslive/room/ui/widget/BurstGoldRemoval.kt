/*
 * Unless the activity is destroyed, removes the burst-gold standard view, waits 200 ms, then
 * clears the showing flag before calling takeBurstGoldReachesTheStandardView, so that call sees
 * nothing shown.
 */
package com.bribemex.kisslive.room.ui.widget

import android.widget.FrameLayout
import com.bribemex.kisslive.ui.view.BurstGoldReachesTheStandardView
import com.bribemex.kisslive.util.AppUtil
import kotlinx.coroutines.delay

/**
 * 隐藏爆金币达标UI
 */
suspend fun RoomAnimView.removeBurstGoldView(
        frameLayout: FrameLayout,
        burstGoldReachesTheStandardView: BurstGoldReachesTheStandardView,
) {
    if (AppUtil.checkActivityDestroy(frameLayout.context))
        return

    frameLayout.removeView(burstGoldReachesTheStandardView)
    delay(200)
    isShowBurstGoldReachesTheStandardView = false
    takeBurstGoldReachesTheStandardView()
}
