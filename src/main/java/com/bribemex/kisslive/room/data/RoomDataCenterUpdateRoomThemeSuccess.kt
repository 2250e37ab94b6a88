/*
 * Applies theme content, then hides loading via the shared RoomDataCenter instance.
 */
package com.bribemex.kisslive.room.data

internal suspend fun RoomDataCenter.updateRoomThemeAfterSuccess(content: String) {
    updateRoomTheme(content)
    RoomDataCenter.instance.controller.hideLoading()
}
