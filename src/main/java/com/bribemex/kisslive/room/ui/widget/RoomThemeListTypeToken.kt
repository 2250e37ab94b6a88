/*
 * Gson type token for deserializing a JSON list of RoomThemeEntity.
 */
package com.bribemex.kisslive.room.ui.widget

import com.bribemex.kisslive.net.bean.entity.RoomThemeEntity
import com.google.gson.reflect.TypeToken

class RoomThemeListTypeToken : TypeToken<List<RoomThemeEntity>>()
