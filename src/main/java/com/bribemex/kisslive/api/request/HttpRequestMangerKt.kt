package com.bribemex.kisslive.api.request

import com.bribemex.kisslive.api.data.model.bean.ApiResponse
import com.bribemex.kisslive.net.bean.resp.RespErrorCode
import com.bribemex.kisslive.net.bean.resp.RespLudoCreateSetting
import com.bribemex.kisslive.net.bean.resp.RespLudoRanking
import com.bribemex.kisslive.net.bean.resp.RespLudoToken
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

val httpRequestCoroutine : HttpRequestManger by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
    HttpRequestManger()
}

// The suspend forms that the coroutine callers use; each hands its continuation to the method above.
suspend fun HttpRequestManger.ludoCreate(mode: Int): ApiResponse<RespLudoToken> =
    suspendCoroutineUninterceptedOrReturn { ludoCreate(mode, it) }

suspend fun HttpRequestManger.ludoStart(token: String): ApiResponse<Any> =
    suspendCoroutineUninterceptedOrReturn { ludoStart(token, it) }

suspend fun HttpRequestManger.ludoCreateSetting(open: Boolean): ApiResponse<Any> =
    suspendCoroutineUninterceptedOrReturn { ludoCreateSetting(open, it) }

suspend fun HttpRequestManger.loadLudoCreateSetting(): ApiResponse<RespLudoCreateSetting> =
    suspendCoroutineUninterceptedOrReturn { loadLudoCreateSetting(it) }

suspend fun HttpRequestManger.ludoJoinOrGetToken(): ApiResponse<RespLudoToken> =
    suspendCoroutineUninterceptedOrReturn { ludoJoinOrGetToken(it) }

suspend fun HttpRequestManger.ludoKick(userId: String): ApiResponse<Any> =
    suspendCoroutineUninterceptedOrReturn { ludoKick(userId, it) }

suspend fun HttpRequestManger.ludoMoveChess(token: String, chessId: Int, dice: Int, x: Int?, y: Int?): ApiResponse<RespErrorCode> =
    suspendCoroutineUninterceptedOrReturn { ludoMoveChess(token, chessId, dice, x, y, it) }

suspend fun HttpRequestManger.ludoEscape(token: String): ApiResponse<Any> =
    suspendCoroutineUninterceptedOrReturn { ludoEscape(token, it) }

suspend fun HttpRequestManger.ludoRanking(rowStart: Int, rows: Int): ApiResponse<RespLudoRanking> =
    suspendCoroutineUninterceptedOrReturn { ludoRanking(rowStart, rows, it) }

suspend fun HttpRequestManger.ludoRollDice(token: String): ApiResponse<Any> =
    suspendCoroutineUninterceptedOrReturn { ludoRollDice(token, it) }
