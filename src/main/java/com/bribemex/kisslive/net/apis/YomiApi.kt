/*
 * Fetches Yomi game info for a room by putting roomId and gameId into a ReqYomiConfig and posting
 * it to /api/yomi/getGameInfo through a proxy built from getDefaultRetrofit().
 */
package com.bribemex.kisslive.net.apis

import com.bribemex.kisslive.net.bean.req.ReqYomiConfig
import com.bribemex.kisslive.net.bean.resp.RespYomiConfig
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

object YomiApi : BaseApi(){
    interface YomiService{
        /**
         * 获取Yomi游戏信息
         */
        @POST("/api/yomi/getGameInfo")
        fun getConfig(@Body config: ReqYomiConfig):Observable<RespYomiConfig>
    }
    
    /**
     * @param gameId 游戏Id
     * @param roomId 房间号
     */
    fun getConfig(roomId: String,gameId: String):Observable<RespYomiConfig>{
        // Neither id is checked, so empty strings are sent as they are, and the returned
        // Observable is declared non-null.
        val retrofit = getDefaultRetrofit().create(YomiService::class.java)
        val config = ReqYomiConfig().apply {
            options.roomId = roomId
            options.gameId = gameId
        }
        return retrofit.getConfig(config)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }
}
