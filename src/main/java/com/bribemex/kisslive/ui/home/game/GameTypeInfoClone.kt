/*
 * Copies a GameTypeInfo's id, icon, name and selected flag into a new instance, leaving the
 * original unchanged.
 */
package com.bribemex.kisslive.ui.home.game

import com.bribemex.kisslive.net.bean.resp.ResGameInfoList

fun ResGameInfoList.GameTypeInfo.clone():ResGameInfoList.GameTypeInfo {
    val result = ResGameInfoList.GameTypeInfo()
    result.gameId = gameId
    result.gameIcon = gameIcon
    result.gameName = gameName
    result.isSelected = isSelected
    return result
}
