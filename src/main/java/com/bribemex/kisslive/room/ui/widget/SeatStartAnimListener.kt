/*
 * Runs when the seat view's start animation ends and switches the seats between game layout and
 * normal layout. In game mode, the seat view is hidden for billiards or carrom and shown
 * otherwise, and the root width is sized from the seat coordinate count. Outside game mode, the
 * connect views are made visible and the root returns to normal width. In Arabic mode, it then
 * scrolls the horizontal scroller by the content's measured width.
 */
package com.bribemex.kisslive.room.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.FrameLayout
import android.widget.HorizontalScrollView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.sudGameType
import com.bribemex.kisslive.util.visible

class SeatStartAnimListener constructor(
    private val showGame: Boolean,
    private val seatView: RoomThemeSeatView
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        if (showGame) {
            if ("billiards" == sudGameType || "carrom" == sudGameType) {
                seatView.inVisible()
            } else {
                seatView.visible()
            }
        } else {
            seatView.connectViews?.forEach { connectViewInfo ->
                connectViewInfo.connectView?.visible()
            }
        }
        super.onAnimationEnd(animation)
        val seatRootViewLay = seatView.findViewById<FrameLayout>(R.id.seatViewRootLay)
        val layoutParams = seatRootViewLay.layoutParams
        if (showGame) {
            // Example: 4 coordinates, a game seat width of 60 and a margin of 10 give
            // (60+10)*4+10*2 = 300; with no coordinates, the width falls back to twice
            // normalRootWidth.
            layoutParams.width = if (RoomDataCenter.getInstance().seatCoordinateMap.isNotEmpty()) {
                (seatView.showingGameSeatWidth + seatView.seatMargin) * RoomDataCenter.getInstance().seatCoordinateMap.size + seatView.seatMargin * 2
            } else {
                seatView.normalRootWidth * 2
            }
        } else {
            layoutParams.width = seatView.normalRootWidth
        }
        seatRootViewLay.layoutParams = layoutParams

        // 阿语模式下，调整麦位布局距离
        val scrollView = seatView.findViewById<HorizontalScrollView>(R.id.seatViewRootScrollView)
        val width = scrollView?.getChildAt(0)?.measuredWidth
        // A null width (no scroller or no child) still counts as success and scrolls to 0; only a
        // measured width of exactly 0 skips scrolling.
        val isArAndScrollSuccess = AppUtil.isAr() && (width == null || width != 0)
        if (isArAndScrollSuccess) {
            // The scroll is posted so that it runs on a later main-thread pass, after the new
            // layout params set above.
            seatView.findViewById<HorizontalScrollView>(R.id.seatViewRootScrollView)?.post { seatView.findViewById<HorizontalScrollView>(R.id.seatViewRootScrollView)?.scrollTo(width ?: 0, 0); }
        }

    }
}
