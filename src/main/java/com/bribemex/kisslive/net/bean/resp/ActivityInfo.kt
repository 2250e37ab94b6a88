/*
 * Immutable response model for an activity, with its creator, its reservation count and the list
 * of users who reserved it.
 */
package com.bribemex.kisslive.net.bean.resp

/**
 * Only isOfficial, reservationCount and reservedUserList are non-null; startDt is a nullable Long.
 */
data class ActivityInfo(
    val activityDesc: String?,
    val activityImg: String?,
    val activityName: String?,
    val activityType: String?,
    val activityTypeName: String?,
    val creatorUserInfo: CreatorUserInfo?,
    val id: String?,
    val isOfficial: Int,
    val language: String?,
    val reservationCount: Int,
    val reservedUserList: List<ReservedUser>,
    val avatar: String?,
    val roomName: String?,
    val roomId: String?,
    val roomIdentityId: String?,
    val startDt: Long?,
    val status: String?
)
