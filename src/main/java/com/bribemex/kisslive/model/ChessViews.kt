package com.bribemex.kisslive.model

import com.bribemex.kisslive.ui.view.LudoChessView

/**
 * The receiver forms of the Ludo view helpers in LudoDataKt, as the board data calls them.
 */
fun Chess?.ensureView(ludoChessView: LudoChessView?): Chess? = LudoDataKt.ensureView(this, ludoChessView)

fun Chess?.clearView(): Chess? = LudoDataKt.clearView(this)
