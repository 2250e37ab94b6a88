/*
 * Holds one reward's image and description, both mutable, nullable, defaulting null.
 */
package com.bribemex.kisslive.net.bean.resp

data class TaskRewardEntity(
    var rewardImage: String? = null,
    var rewardDesc: String? = null
)
