/*
 * Holds an image name, a key and a user id, and converts them into a banner DynamicEntry.
 */
package com.bribemex.kisslive.model

import banner.DynamicEntry

class LocationData {
    var imgName: String? = null
    var keyName: String = ""
    var userId:String = ""

    /**
     * Reads only from the argument, never from this instance. A null argument gives null;
     * otherwise imgName becomes the entry's url.
     */
    fun transformer(data: LocationData?): DynamicEntry? {
        if (data == null) return null
        val result = DynamicEntry()
        result.url = data.imgName
        result.key = data.keyName
        result.userId = data.userId
        return result
    }
}
