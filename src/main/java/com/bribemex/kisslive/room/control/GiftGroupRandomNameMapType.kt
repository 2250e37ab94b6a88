/*
 * Gson type token for parsing JSON into a HashMap of String to String.
 */
package com.bribemex.kisslive.room.control

import com.google.gson.reflect.TypeToken

class GiftGroupRandomNameMapType : TypeToken<HashMap<String, String>>() {}
