/*
 * Wraps the JSON field kickOutLogList and exposes it as a list that is never null.
 */
package com.bribemex.kisslive.net.bean.resp

import com.google.gson.annotations.SerializedName

data class KickOutLogListRes(
    @SerializedName("kickOutLogList")
    private val _listKickOutUser: List<KickOutLog>? = null
    ) {

    /**
     * Builds a fresh copy on each read, and gives an empty list when the field was absent or null.
     */
    val kickOutUser : List<KickOutLog> get() = _listKickOutUser?.toList() ?: emptyList()

    }
