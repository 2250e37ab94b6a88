/*
 * Turns optional JSON into a BannerEntity and passes it, or null, to the room activity listener on
 * the main thread.
 */
package com.bribemex.kisslive.room.data

import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.room.observer.RoomDataObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RoomDataCenter.showBombChestFromContent(content: String?) {
    // Blank text or the literal "null" clears the chest; a parse error is printed and also gives
    // null, so a present listener still gets called.
    val bombChest = if (content.isNullOrBlank() || content == "null") {
        null
    } else {
        try {
            GsonManager.parseJson2Bean(content, BannerEntity::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    withContext(Dispatchers.Main) {
        RoomDataObserver.instance.roomActivityViewListener?.showBombChest(bombChest)
    }
}
