package com.bribemex.kisslive.game.yomi

/** Posted when the game page closes itself; the Yomi dialog then dismisses. */
class EventYomiClose
