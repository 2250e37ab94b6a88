/*
 * Gson type token for deserializing a JSON list of RoomSkinEntity.
 */
package com.bribemex.kisslive.room.ui.widget

import com.bribemex.kisslive.net.bean.entity.RoomSkinEntity
import com.google.gson.reflect.TypeToken

class RoomSkinListTypeToken : TypeToken<List<RoomSkinEntity>>()
