/*
 * Serializable holder for a gift to several users, with lists of toUserId, burstContinueId and
 * toUserHead values and a giftNum defaulting to one.
 */
package com.bribemex.kisslive.ui.widget.dialog

import java.io.Serializable

data class BurstGiftEntity(
    var giftId: String? = "",
    var giftImg: String? = "",
    var giftPrice: Long? = 0,
    var toUserId: MutableList<String>? = ArrayList(),
    var burstContinueId: MutableList<String>? = ArrayList(),
    var toUserHead: MutableList<String>? = ArrayList(),
    var giftNum: Int = 1
) : Serializable
