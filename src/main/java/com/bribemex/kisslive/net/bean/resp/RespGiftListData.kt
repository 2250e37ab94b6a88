/*
 * Holds an optional gift list entity as serializable response content.
 */
package com.bribemex.kisslive.net.bean.resp

import java.io.Serializable

data class RespGiftListData(
    val content: RespGiftListEntity? = null
) : Serializable
