package com.bribemex.kisslive.im.manager

import com.netease.nimlib.sdk.util.Entry

/**
 * Result of IMManager.fetchQueue. roomId is the room the request was made for, so a listener can
 * drop replies for a room the user has left.
 */
interface IIMFetchQueueListener {

    fun onSuccess(roomId: String, queueDataList: List<Entry<String, String>>)

    fun onFailed(roomId: String, errorCode: Int, errorMsg: String)
}
