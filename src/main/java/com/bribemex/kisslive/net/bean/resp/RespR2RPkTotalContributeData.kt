/*
 * Holds two nullable, mutable lists of RoomPKInfoEntity.GroupUser, one per group, A and B; each
 * defaults to null.
 */
package com.bribemex.kisslive.net.bean.resp

import com.bribemex.kisslive.model.RoomPKInfoEntity

data class RespR2RPkTotalContributeData(
    val groupASendTop: MutableList<RoomPKInfoEntity.GroupUser>? = null,
    val groupBSendTop: MutableList<RoomPKInfoEntity.GroupUser>? = null,

    )
