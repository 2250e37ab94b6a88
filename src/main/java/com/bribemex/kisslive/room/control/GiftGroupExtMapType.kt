/*
 * Gson type token for parsing JSON into a HashMap of String to Any.
 */
package com.bribemex.kisslive.room.control

import com.google.gson.reflect.TypeToken

class GiftGroupExtMapType : TypeToken<HashMap<String, Any>>() {}
