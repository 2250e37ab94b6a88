/*
 * Holds one task's category, code, localized names, prize list, user limit and completion counts.
 */
package com.bribemex.kisslive.net.bean.resp

import java.io.Serializable

/**
 * Every field is nullable and defaults to null, so any subset may be supplied.
 */
data class TaskEntity(
    val categoryType: String? = null,
    val limitUserNum: Int? = null,
    val taskCode: String? = null,
    val taskImageUrl: String? = null,
    val categoryI18Name: String? = null,
    val prizeList: List<TaskRewardEntity>? = null,
    val taskI18Name: String? = null,
    val currentUserIsComplete: Boolean? = null,
    val totalUserCompleteNum: Int? = null
) : Serializable
