package com.bribemex.kisslive.game.yomi

/** Posted when the game page has loaded; the Yomi dialog then hides its loading view. */
class EventYomiHideSplash
