/*
 * Serializable reward data: description text, description image and image strings, each defaulting
 * to empty.
 */
package com.bribemex.kisslive.net.bean.resp

import java.io.Serializable

data class RelationReward(
    var rewardDescription: String? = "",
    var rewardDescriptionImage: String? = "",
    var rewardImage: String? = ""
) : Serializable
