package com.bribemex.kisslive.game.yomi

/**
 * The game page asked to close: the Yomi dialog dismisses itself.
 */
class EventYomiClose
