/*
 * Exposes the Ludo game network calls as suspend functions over one shared, lazily built
 * HttpRequestCoroutine that wraps a single HttpRequestManger. Each function hands its raw
 * continuation to the matching callback-style manger method inside
 * suspendCoroutineUninterceptedOrReturn. The value that method returns decides the outcome:
 * COROUTINE_SUSPENDED parks the caller until the continuation is resumed, and any other value
 * becomes the result at once. Because the continuation is not intercepted, the caller resumes on
 * whichever thread calls resume, not through its dispatcher.
 */
package com.bribemex.kisslive.api.request

import com.bribemex.kisslive.api.data.model.bean.ApiResponse
import com.bribemex.kisslive.net.bean.resp.RespErrorCode
import com.bribemex.kisslive.net.bean.resp.RespLudoCreateSetting
import com.bribemex.kisslive.net.bean.resp.RespLudoRanking
import com.bribemex.kisslive.net.bean.resp.RespLudoToken
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * SYNCHRONIZED makes the first access build the wrapper under a lock, so callers that race on
 * first use still share one instance.
 */
val httpRequestCoroutine : HttpRequestCoroutine by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
    HttpRequestCoroutine(HttpRequestManger())
}

/** The suspend forms of HttpRequestManger's calls that the coroutine callers use; each hands its continuation on. */
class HttpRequestCoroutine(private val manger: HttpRequestManger) {
    /**
     * The lambda's return value matters: returning COROUTINE_SUSPENDED suspends, and anything else
     * is taken as the ApiResponse without suspending.
     */
    suspend fun ludoCreate(mode: Int): ApiResponse<RespLudoToken> =
        suspendCoroutineUninterceptedOrReturn { manger.ludoCreate(mode, it) }

    suspend fun ludoStart(token: String): ApiResponse<Any> =
        suspendCoroutineUninterceptedOrReturn { manger.ludoStart(token, it) }

    suspend fun ludoCreateSetting(open: Boolean): ApiResponse<Any> =
        suspendCoroutineUninterceptedOrReturn { manger.ludoCreateSetting(open, it) }

    suspend fun loadLudoCreateSetting(): ApiResponse<RespLudoCreateSetting> =
        suspendCoroutineUninterceptedOrReturn { manger.loadLudoCreateSetting(it) }

    suspend fun ludoJoinOrGetToken(): ApiResponse<RespLudoToken> =
        suspendCoroutineUninterceptedOrReturn { manger.ludoJoinOrGetToken(it) }

    suspend fun ludoKick(userId: String): ApiResponse<Any> =
        suspendCoroutineUninterceptedOrReturn { manger.ludoKick(userId, it) }

    /**
     * A null x or y is passed through unchanged, so the manger decides what a missing coordinate
     * means.
     */
    suspend fun ludoMoveChess(token: String, chessId: Int, dice: Int, x: Int?, y: Int?): ApiResponse<RespErrorCode> =
        suspendCoroutineUninterceptedOrReturn { manger.ludoMoveChess(token, chessId, dice, x, y, it) }

    suspend fun ludoEscape(token: String): ApiResponse<Any> =
        suspendCoroutineUninterceptedOrReturn { manger.ludoEscape(token, it) }

    suspend fun ludoRanking(rowStart: Int, rows: Int): ApiResponse<RespLudoRanking> =
        suspendCoroutineUninterceptedOrReturn { manger.ludoRanking(rowStart, rows, it) }

    suspend fun ludoRollDice(token: String): ApiResponse<Any> =
        suspendCoroutineUninterceptedOrReturn { manger.ludoRollDice(token, it) }
}
