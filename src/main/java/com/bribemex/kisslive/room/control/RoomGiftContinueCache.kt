/*
 * Holds a shared in-memory map from string id to an Int value. get returns null for unknown ids,
 * put overwrites an id's earlier value, and release empties the map.
 */
package com.bribemex.kisslive.room.control

import java.util.LinkedHashMap

class RoomGiftContinueCache private constructor() {
    companion object {
        @get:JvmName("instance")
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RoomGiftContinueCache() }

        @JvmStatic
        fun getInstance() = instance
    }

    private var cache: LinkedHashMap<String, Int> = LinkedHashMap()

    operator fun get(id: String): Int? {
        return try {
            cache[id]
        }
        catch (e: Exception) { null }
    }

    fun put(id: String, value: Int) {
        try {
            // The size check runs before the insert, so the map can hold 51 entries. The next put
            // clears it and leaves 1, even when that put only overwrites an existing id.
            if (cache.size > 50) cache.clear()
            cache[id] = value
        }
        catch (ignore: Exception) { }
    }

    fun release() {
        cache.clear()
    }
}
