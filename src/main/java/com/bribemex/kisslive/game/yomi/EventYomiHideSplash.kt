package com.bribemex.kisslive.game.yomi

/**
 * The game page has loaded: the Yomi dialog hides its loading splash.
 */
class EventYomiHideSplash
