/*
 * Serializable gift data: gift entries, allowed send counts, type tabs and the selected type id.
 */
package com.bribemex.kisslive.net.bean.resp

import java.io.Serializable

data class RespGiftListEntity(
    val giftInfoList: MutableList<GiftInfoEntity>? = null,
    val sendGiftNumberConfig: MutableList<Int>? = null,
    val giftTypeList: MutableList<GiftTitleEntity>? = null,
    val selectedGiftTypeId: String? = null,
    var insertTime: Long = 0,
) : Serializable
