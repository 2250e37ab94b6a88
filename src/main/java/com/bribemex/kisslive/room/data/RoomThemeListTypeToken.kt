/*
 * Gson type token for parsing a JSON list of RoomThemeEntity.
 */
package com.bribemex.kisslive.room.data

import com.bribemex.kisslive.net.bean.entity.RoomThemeEntity
import com.google.gson.reflect.TypeToken

internal class RoomThemeListTypeToken : TypeToken<List<RoomThemeEntity>>()
