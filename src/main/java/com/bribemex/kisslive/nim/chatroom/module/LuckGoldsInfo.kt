/*
 * Holds two integer gold counts: a total gained and a current win.
 */
package com.bribemex.kisslive.nim.chatroom.module

data class LuckGoldsInfo(
    var totalGoldsGain: Int,
    var currentWinGold: Int
)
