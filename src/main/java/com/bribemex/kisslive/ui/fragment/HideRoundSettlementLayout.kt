/*
 * Hides the layout that shows a round's settlement results.
 */
package com.bribemex.kisslive.ui.fragment

import android.widget.FrameLayout
import com.bribemex.kisslive.util.gone

/**
 * 隐藏结算结果的layout
 */
suspend fun hideRoundSettlementLayout(layout: FrameLayout) {
    layout.gone()
}
