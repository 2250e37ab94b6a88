package com.bribemex.kisslive.room.ui.activity

import com.bribemex.kisslive.net.bean.entity.RoomThemeEntity
import com.google.gson.reflect.TypeToken

/**
 * Captures List<RoomThemeEntity?> as a full generic type for Gson.
 */
class RoomThemeListTypeToken internal constructor() :
    TypeToken<List<RoomThemeEntity?>?>()
