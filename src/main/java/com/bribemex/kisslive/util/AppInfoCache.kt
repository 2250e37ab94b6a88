/*
 * Persists a few app values in MMKV storage and reads them back: a list of DressEntity kept as
 * JSON text, plus two notification flags kept as strings. Every getter decodes the stored value as
 * a String and falls back to "" when it is absent or not a String.
 */
package com.bribemex.kisslive.util

import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.google.gson.reflect.TypeToken

public const val horseAnimationInfoTag: String = "horseAnimationInfoTag"

public var openBackGroundNotificationTag: String = "openBackGroundNotificationTag"

public var openBackGroundNotificationSwitchTag: String = "openBackGroundNotificationSwitchTag"

public fun getHorseAnimationInfoCache(): List<DressEntity>? {
   // A blank value means nothing is cached, so null is returned. Otherwise Gson parses the JSON,
   // and a parse result of null becomes an empty list.
   var json=MMKVUtil.getInstance().decodePrimitive      ("horseAnimationInfoTag", String::class.java) as? String ?: ""
    return if (json.isBlank()) null else GsonManager.getDefaultGson().fromJson(json,
        object : TypeToken<List<DressEntity>>(){}.type)?: emptyList()
}

public fun setHorseAnimationInfoCache(holderEntity: List<DressEntity>?) {
    MMKVUtil.getInstance().encodePrimitive("horseAnimationInfoTag", holderEntity.toJson())
}

public fun getOpenBackGroundNotificationCache(): Boolean{
    // Only the exact string "1" counts as true; anything else, including "", gives false.
    return "1" == (MMKVUtil.getInstance().decodePrimitive(openBackGroundNotificationTag, String::class.java) as? String ?: "")
}

public fun getOpenBackGroundNotificationSwitchCache(): Boolean {
    // This is true when the stored value is missing or blank, and false for any non-blank value,
    // so it reads as true until something is written.
    return (MMKVUtil.getInstance().decodePrimitive(openBackGroundNotificationSwitchTag, String::class.java) as? String ?: "").isBlank()
}

public fun setOpenBackGroundNotificationCache(bool: String?) {
    // A null argument is stored as "". That then reads back as false above and as true in the
    // switch getter.
    MMKVUtil.getInstance().encodePrimitive(openBackGroundNotificationTag, bool  ?: "")
}

public fun setOpenBackGroundNotificationSwitchCache(bool: String?) {
    MMKVUtil.getInstance().encodePrimitive(openBackGroundNotificationSwitchTag, bool  ?: "")
}
