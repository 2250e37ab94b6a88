/*
 * Keeps room settings in MMKV under string keys, storing lists as JSON and flags and timeouts as
 * plain strings. Each setter writes one key and its matching getter or property reads it back,
 * parsing with Gson. When nothing is stored, the getters fall back to null, an empty list, false
 * or 5000 ms. Only the room info key includes the room id.
 */
package com.bribemex.kisslive.room.data

import com.bribemex.kisslive.net.bean.resp.RespChatRoom
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.toJson
import com.google.gson.reflect.TypeToken

/**
 * Built once, when this file's top-level state is first initialised. It keeps that moment's roomId
 * until it is reassigned, so a later room reuses the old key.
 */
var roomInfoCacheTag: String = "roomInfoCacheTag" + RoomDataCenter.instance.roomId

var roomCreateToolsTag: String = "roomCreateToolsTag"

var roomAdminToolsTag: String = "roomAdminToolsTag"

var roomWelcomeListTag: String = "roomWelcomeListTag"

var quitRoomQuestionTag: String = "quitRoomQuestionTag"

var roomWelcomeBtnTag: String = "roomWelcomeBtnTag"

var roomQueueTimeOutTag: String = "roomQueueTimeOutTag"

//
// Room info cache
//****************GET*******************************************************************************************************
//
fun getRoomInfoCache(): RespChatRoom? {
    // A missing or non-string value becomes empty text and yields null; stored text that is not
    // valid JSON makes fromJson throw.
    val roomInfoJson = (MMKVUtil.instance.decodePrimitive(roomInfoCacheTag, String::class.java) as? String).orEmpty()
    return if (roomInfoJson.isNotBlank()) {
        val roomInfo = GsonManager.getDefaultGson().fromJson(roomInfoJson, RespChatRoom::class.java)
        roomInfo
    } else {
        null
    }
}

fun getRoomCreateToolsCache(): List<Int> {
    val result = (MMKVUtil.instance.decodePrimitive(roomCreateToolsTag, String::class.java) as? String).orEmpty()
        .let {
            // Gson's null result for JSON text "null" is swapped for an empty list, so callers
            // never get null.
            if (it.isNotBlank()) GsonManager.getDefaultGson().fromJson<List<Int>>(
                it,
                object : TypeToken<List<Int>>() {}.type
            ) ?: arrayListOf() else arrayListOf()
        }
    return result
}

fun getRoomAdminToolsCache(): List<Int> {
    val result = (MMKVUtil.instance.decodePrimitive(roomAdminToolsTag, String::class.java) as? String).orEmpty()
        .let {
            if (it.isNotBlank()) GsonManager.getDefaultGson().fromJson<List<Int>>(
                it,
                object : TypeToken<List<Int>>() {}.type
            ) ?: arrayListOf() else arrayListOf()
        }
    return result
}

val roomWelcomeListCache: List<String>
  get() {
    val result = (MMKVUtil.instance.decodePrimitive(roomWelcomeListTag, String::class.java) as? String).orEmpty()
        .let {
            if (it.isNotBlank()) GsonManager.getDefaultGson().fromJson<List<String>>(
                it,
                object : TypeToken<List<String>>() {}.type
            ) ?: arrayListOf() else arrayListOf()
        }
    return result
}

val roomQuestionCache: Boolean
  get() {
    return (MMKVUtil.instance.decodePrimitive(quitRoomQuestionTag, String::class.java) as? String).orEmpty()
        .let {
            // True only for the exact text "1"; "0", "true" or empty all read as false.
            if (it.isNotBlank()) "1" == it else false
        }
}

val roomWelcomeBtnCache: Boolean
  get() {
    return (MMKVUtil.instance.decodePrimitive(roomWelcomeBtnTag, String::class.java) as? String).orEmpty()
        .let {
            if (it.isNotBlank()) "1" == it else false
        }
}

val roomQueueTimeOutCache: Long
  get() {
    return (MMKVUtil.instance.decodePrimitive(roomQueueTimeOutTag, String::class.java) as? String).orEmpty()
        .let {
            // The stored value is in seconds and is turned into milliseconds by adding three zeros
            // as text: "5" becomes "5000", which is 5000L. Non-numeric text throws
            // NumberFormatException.
            if (it.isNotBlank()) "${it}000".toLong() else 5000L
        }
}

//
// Room info cache
//****************SET*******************************************************************************************************
//
fun setRoomInfoCache(roomInfoJson: String?) {
    // Null is stored as empty text, which getRoomInfoCache reads back as no cache.
    MMKVUtil.instance.encodePrimitive(roomInfoCacheTag, roomInfoJson ?: "")
}

fun setRoomCreateToolsCache(roomMasterTools: List<Int>) {
    MMKVUtil.instance.encodePrimitive(roomCreateToolsTag, roomMasterTools.toJson())
}

fun setRoomAdminToolsCache(roomAdminTools: List<Int>) {
    MMKVUtil.instance.encodePrimitive(roomAdminToolsTag, roomAdminTools.toJson())
}

/**
 * Stored as given; roomQuestionCache treats only "1" as true.
 */
fun setRoomQuestionCache(value: String) {
    MMKVUtil.instance.encodePrimitive(quitRoomQuestionTag, value)
}

fun setRoomWelcomeListCache(roomWelcomeList: List<String>) {
    MMKVUtil.instance.encodePrimitive(roomWelcomeListTag, roomWelcomeList.toJson())
}

fun setRoomWelcomeBtnCache(welcomeBtn: String?) {
    MMKVUtil.instance.encodePrimitive(roomWelcomeBtnTag, welcomeBtn ?: "")
}

fun setRoomQueueTimeOutCache(queueTimeOut: String?) {
    // Expects whole seconds as text, because roomQueueTimeOutCache appends "000" before parsing.
    MMKVUtil.instance.encodePrimitive(roomQueueTimeOutTag, queueTimeOut ?: "")
}
