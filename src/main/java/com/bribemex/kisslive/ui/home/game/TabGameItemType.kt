package com.bribemex.kisslive.ui.home.game

/**
 * Row types of the game tab list; value is the view type the adapter registers each row layout under.
 */
enum class TabGameItemType(val value: Int) {
    BANNER(1),
    GAME_ENTRANCE(2),
    CREATE_GAME(3),
    GAME_SORT_GAME(4),
    GAME_ROOM(5)
}
