package com.bribemex.kisslive.room.control

import com.google.gson.reflect.TypeToken

import java.util.HashMap

/**
 * Captures the generic type HashMap<String?, String?> so Gson can deserialize JSON into a map of
 * strings.
 */
internal class StringMapTypeToken : TypeToken<HashMap<String?, String?>?>()
