/*
 * Gson type token for reading a map of String keys to DominoJoinRoom values.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.net.bean.resp.DominoJoinRoom
import com.google.gson.reflect.TypeToken

class SeatInfoMapType : TypeToken<HashMap<String?, DominoJoinRoom?>?>() {}
