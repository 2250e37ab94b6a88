/*
 * Suspends on the coroutine HTTP client's ludoKick call for userId and returns its ApiResponse
 * unchanged.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.api.data.model.bean.ApiResponse
import com.bribemex.kisslive.api.request.httpRequestCoroutine

internal suspend fun ludoKickOffRoom(userId: String): ApiResponse<Any> = httpRequestCoroutine.ludoKick(userId)
