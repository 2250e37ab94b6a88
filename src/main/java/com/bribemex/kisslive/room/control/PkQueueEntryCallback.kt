/*
 * Runs after filterQueueData handles one PK queue entry: it ignores the list it is given and
 * passes the captured entry's value to RoomDataCenter.onPKR2RStateChange with true.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.room.data.RoomDataCenter
import com.netease.nimlib.sdk.util.Entry

class PkQueueEntryCallback(private val queueEntry: Entry<String, String>) : (List<Entry<String, String>>) -> Unit {
    override fun invoke(queueDataList: List<Entry<String, String>>) {
        val r2rJson = queueEntry.value
        RoomDataCenter.instance.onPKR2RStateChange(r2rJson, true)
    }
}
