/*
 * Holds rank display status, rank jump link and type, and gold, all as nullable, mutable fields.
 */
package com.bribemex.kisslive.ui.home.game

data class TabGameHeaderData(
    var rankShowStatus:Int?,
    var rankJumpLink:String?,
    var rankJumpType:String?,
    var gold:String?)
