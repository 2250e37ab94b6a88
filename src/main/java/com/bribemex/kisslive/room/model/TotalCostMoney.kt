package com.bribemex.kisslive.room.model

/**
 * 房间内累计消费
 */
data class TotalCostMoney(
    var version: String? = null,
    /**
     * 累计消费的金币
     */
    var costMoney: String? = null
)
