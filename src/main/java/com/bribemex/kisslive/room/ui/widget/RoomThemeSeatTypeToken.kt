/*
 * Gson type token for deserializing a single RoomThemeSeatEntity.
 */
package com.bribemex.kisslive.room.ui.widget

import com.bribemex.kisslive.net.bean.entity.RoomThemeSeatEntity
import com.google.gson.reflect.TypeToken

class RoomThemeSeatTypeToken : TypeToken<RoomThemeSeatEntity>()
