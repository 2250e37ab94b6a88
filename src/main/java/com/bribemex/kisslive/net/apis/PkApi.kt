/*
 * Wraps the room PK (battle) HTTP endpoints in methods that each return an RxJava Observable.
 * Every method on PkApi follows the same path: it builds a PkService proxy from the Retrofit
 * instance supplied by BaseApi, fills the `options` object of a request bean with its arguments,
 * calls the matching POST method on PkService and applies the RxSchedulersHelper.threadOnIOMain()
 * transformer. The methods share no mutable state and need no call order. Because Retrofit's
 * RxJava Observables are cold, nothing is sent until the caller subscribes, and each new
 * subscription sends the request again.
 */
package com.bribemex.kisslive.net.apis

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.net.bean.req.ReqDeclinePkInvite
import com.bribemex.kisslive.net.bean.req.ReqJoinPk
import com.bribemex.kisslive.net.bean.req.ReqJoinR2RPk
import com.bribemex.kisslive.net.bean.req.ReqMatchR2RPkLinkWheat
import com.bribemex.kisslive.net.bean.req.ReqMutePkRoom
import com.bribemex.kisslive.net.bean.req.ReqPkInviteList
import com.bribemex.kisslive.net.bean.req.ReqPkSetting
import com.bribemex.kisslive.net.bean.req.ReqPkStartConfig
import com.bribemex.kisslive.net.bean.req.ReqRandomPkRoom
import com.bribemex.kisslive.net.bean.req.ReqRoomStartP2PPk
import com.bribemex.kisslive.net.bean.req.ReqSearchR2RPkRoom
import com.bribemex.kisslive.net.bean.req.ReqStartR2RRecreationPk
import com.bribemex.kisslive.net.bean.req.ReqStopR2RPkBattle
import com.bribemex.kisslive.net.bean.req.ReqUpdatePkSetting
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.R2RStartEntity
import com.bribemex.kisslive.net.bean.resp.RespJoinPkEntity
import com.bribemex.kisslive.net.bean.resp.RespPkInviteListEntity
import com.bribemex.kisslive.net.bean.resp.RespPkStartConfigEntity
import com.bribemex.kisslive.net.bean.resp.RespR2RInviteEntity
import com.bribemex.kisslive.net.bean.resp.RespR2RLinkWheatEntity
import com.bribemex.kisslive.net.bean.resp.RespR2RPkSettingEntity
import com.bribemex.kisslive.net.bean.resp.RespR2RPkTotalContribute
import com.bribemex.kisslive.net.bean.resp.RespR2RRandomRoomEntity
import com.bribemex.kisslive.net.bean.resp.RespR2RSearchRoomEntity
import com.bribemex.kisslive.net.bean.resp.RespUpdateR2RPkSettingEntity
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Stateless singleton; each method builds a new request bean per call, so concurrent calls never
 * share request data.
 */
object PkApi : BaseApi() {
    /**
     * 任意房间 P2P PK
     */
    fun startP2PPk(
        roomId: String,
        groupAUserId: String,
        groupBUserId: String,
        roundTimeSeconds: String,
        pkPersonNum: String
    ): Observable<BaseResponseEntity> {
        // A new PkService proxy is created on every call rather than held in a field, so each
        // request uses whatever Retrofit instance getDefaultRetrofit() returns at that moment.
        val api = getDefaultRetrofit().create(PkService::class.java)
        val reqObj = ReqRoomStartP2PPk()
        val options = reqObj.options
        options.roomId = roomId
        options.groupAUserId = groupAUserId
        options.groupBUserId = groupBUserId
        // The round length and the head count go out as strings here, whereas startR2RPk takes an
        // Int round time.
        options.roundTimeSeconds = roundTimeSeconds
        options.pkPersonNum = pkPersonNum
        // Goes to /api/chatRoom/startRoomInPk; the body carries both group users' ids, so the
        // caller picks the two sides.
        return api.startP2PPk(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 观众 加入 PK
     */
    fun joinPk(
        team: String,
        pkId: String,
        groupUser: String,
        pkPersonNum: Int,
        roomId: String
    ): Observable<RespJoinPkEntity> {
        val api = getDefaultRetrofit().create(PkService::class.java)
        val reqObj = ReqJoinPk()
        val options = reqObj.options
        // The caller's team value is written into the bean's `type` field, so the server sees the
        // team under that name.
        options.type = team
        options.pkId = pkId
        options.groupUser = groupUser
        // Unlike startP2PPk, this method takes pkPersonNum as an Int.
        options.pkPersonNum = pkPersonNum
        options.roomId = roomId
        return api.joinPk(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    fun getPkStartConfig(roomId: String): Observable<RespPkStartConfigEntity> {
        // Both log lines run when the Observable is built, not when it is subscribed, so they
        // print even if the request is never sent.
        DebugLog.e("QXGCUGGXDFJGXTH", "_")
        DebugLog.e("QXGCUGGXDFJGXTH", "请求 roomPK/inlet 接口 --> begin --> roomId = $roomId")
        val api = getDefaultRetrofit().create(PkService::class.java)
        val reqObj = ReqPkStartConfig()
        reqObj.options.roomId = roomId
        // Hits /api/roomPK/inlet; its only input is the room id.
        return api.getPkStartConfig(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 获取 PK 累计贡献值 列表
     */
    fun getTotalContributeList(pkId: String, roomId: String): Observable<RespR2RPkTotalContribute> {
        val api = getDefaultRetrofit().create(PkService::class.java)
        // Reuses the ReqJoinR2RPk bean because that bean already carries the pkId and roomId this
        // ranking query needs; the request goes to /api/chatRoom/queryRoundRankList.
        val reqObj = ReqJoinR2RPk()
        val options = reqObj.options
        options.pkId = pkId
        options.roomId = roomId
        return api.getTotalContributeList(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /////////////////////////////////////////////////          PK 匹配玩法          ////////////////////////////////////////////////////

    /**
     * 匹配 PK 玩法 -- 开始 PK
     */
    fun startR2RPk(toRoomId: String, fromRoomId: String, roundTimeSeconds: Int): Observable<RespR2RLinkWheatEntity> {
        // Answers with RespR2RLinkWheatEntity, the same response type as matchR2RPkLinkWheat, so
        // callers can handle both results the same way.
        val api = getDefaultRetrofit().create(PkService::class.java)
        val reqObj = ReqStartR2RRecreationPk()
        val options = reqObj.options
        options.toRoomId = toRoomId
        options.fromRoomId = fromRoomId
        // Sent as an Int, for example 300 for a five-minute round.
        options.roundTimeSeconds = roundTimeSeconds
        // Posts to /api/roomPK/entertainmentStart with both room ids, so the caller must already
        // know the opponent room.
        return api.startR2RPk(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 匹配 PK 玩法 -- 拒绝 邀请
     */
    fun declineInvite(
        inviteId: String,
        fromRoomId: String,
        toRoomId: String,
        fromUserId: String
    ): Observable<BaseResponseEntity> {
        val api = getDefaultRetrofit().create(PkService::class.java)
        // The ReqDeclinePkInvite bean also serves cancelR2RPkLinkWheat and acceptInvite; only the
        // endpoint differs, and so do the fields each method fills.
        val reqObj = ReqDeclinePkInvite()
        val options = reqObj.options
        options.inviteId = inviteId
        options.fromRoomId = fromRoomId
        options.toRoomId = toRoomId
        options.fromUserId = fromUserId
        // The receiving user is always the signed-in account here; if userId is null, an empty
        // string is sent.
        options.toUserId = UserAccountProvider.instance().userId ?: ""
        return api.declineInvite(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 匹配 PK 玩法 -- 取消 邀请
     */
    fun cancelR2RPkLinkWheat(inviteId: String, fromRoomId: String): Observable<BaseResponseEntity> {
        val api = getDefaultRetrofit().create(PkService::class.java)
        // Only inviteId and fromRoomId are set; toRoomId, fromUserId and toUserId keep whatever
        // defaults ReqDeclinePkInvite gives them.
        val reqObj = ReqDeclinePkInvite()
        val options = reqObj.options
        options.inviteId = inviteId
        options.fromRoomId = fromRoomId
        // Posts to /api/roomPK/cancelInvite.
        return api.cancelR2RPkLinkWheat(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 匹配 PK 玩法 -- 接受 邀请
     */
    fun acceptInvite(
        inviteId: String,
        fromRoomId: String,
        toRoomId: String,
        fromUserId: String,
        toUserId: String = UserAccountProvider.instance().userId ?: ""
    ): Observable<RespR2RInviteEntity> {
        // toUserId's default expression runs on every call that omits it, so it reflects the
        // account signed in at that moment; passing it explicitly overrides that.
        val api = getDefaultRetrofit().create(PkService::class.java)
        val reqObj = ReqDeclinePkInvite()
        val options = reqObj.options
        options.inviteId = inviteId
        options.fromRoomId = fromRoomId
        options.toRoomId = toRoomId
        options.fromUserId = fromUserId
        options.toUserId = toUserId
        // Posts to /api/roomPK/acceptLinkWheat and returns RespR2RInviteEntity.
        return api.acceptInvite(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 匹配 PK 玩法 -- 随机匹配
     */
    fun randomPkRoom(roomId: String): Observable<RespR2RRandomRoomEntity> {
        val api = getDefaultRetrofit().create(PkService::class.java)
        val reqObj = ReqRandomPkRoom()
        // The caller's room id is the only input; the server picks the rival through
        // /api/roomPK/randomRival.
        reqObj.options.roomId = roomId
        return api.randomPkRoom(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 匹配 PK 玩法 -- 搜索 匹配
     */
    fun searchPkRoom(roomIdentityId: String, roomId: String): Observable<RespR2RSearchRoomEntity> {
        val api = getDefaultRetrofit().create(PkService::class.java)
        val reqObj = ReqSearchR2RPkRoom()
        val options = reqObj.options
        // roomIdentityId is the searched-for room's identifier, and roomId is the searching room;
        // both go to /api/roomPK/searchRival.
        options.roomIdentityId = roomIdentityId
        options.roomId = roomId
        return api.searchPkRoom(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 匹配 PK 玩法 -- 连麦匹配
     */
    fun matchR2RPkLinkWheat(roomId: String): Observable<RespR2RLinkWheatEntity> {
        val api = getDefaultRetrofit().create(PkService::class.java)
        val reqObj = ReqMatchR2RPkLinkWheat()
        // Posts to /api/roomPK/linkWheatStarts with just the room id.
        reqObj.options.roomId = roomId
        return api.matchR2RPkLinkWheat(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 匹配 PK 玩法 -- 加入 PK
     */
    fun joinR2RPk(pkId: String, roomId: String): Observable<BaseResponseEntity> {
        val api = getDefaultRetrofit().create(PkService::class.java)
        // Same bean as getTotalContributeList, but sent to /api/roomPK/updateCloudTranscoder.
        val reqObj = ReqJoinR2RPk()
        val options = reqObj.options
        options.pkId = pkId
        options.roomId = roomId
        return api.joinR2RPk(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 匹配 PK 玩法 -- 停止 PK
     */
    fun stopR2RPk(pkId: String): Observable<BaseResponseEntity> {
        val api = getDefaultRetrofit().create(PkService::class.java)
        // Shares ReqStopR2RPkBattle with stopR2RPkBattle but leaves `type` at the bean's default,
        // and posts to /api/roomPK/endOfPKCase.
        val reqObj = ReqStopR2RPkBattle()
        reqObj.options.pkId = pkId
        return api.stopR2RPk(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 匹配 PK 玩法 -- 开启惩罚时间
     */
    fun stopR2RPkBattle(pkId: String, type: Int): Observable<BaseResponseEntity> {
        val api = getDefaultRetrofit().create(PkService::class.java)
        val reqObj = ReqStopR2RPkBattle()
        val options = reqObj.options
        options.pkId = pkId
        // The type value is passed through unchanged; this method posts to
        // /api/roomPK/turnOnPenaltyTime, not to the end-of-PK endpoint.
        options.type = type
        return api.stopR2RPkBattle(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //获取PK参数设置
    fun getPkSetting(roomId: String): Observable<RespR2RPkSettingEntity> {
        val api = getDefaultRetrofit().create(PkService::class.java)
        // Shares ReqPkSetting with getR2RStartData; only the room id is set, and the result comes
        // from /api/roomPK/option.
        val reqObj = ReqPkSetting()
        reqObj.options.roomId = roomId
        return api.getPkSetting(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //获取PK首页
    fun getR2RStartData(roomId: String): Observable<R2RStartEntity> {
        val api = getDefaultRetrofit().create(PkService::class.java)
        // Same request body as getPkSetting, but sent to /api/roomPK/home, which yields an
        // R2RStartEntity.
        val reqObj = ReqPkSetting()
        reqObj.options.roomId = roomId
        return api.getR2RStartData(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //设置PK参数设置
    fun updatePkSetting(
        roomId: String,
        isInvite: Int,
        isAllowHear: Int
    ): Observable<RespUpdateR2RPkSettingEntity> {
        val api = getDefaultRetrofit().create(PkService::class.java)
        val reqObj = ReqUpdatePkSetting()
        val options = reqObj.options
        options.roomId = roomId
        // isInvite and isAllowHear are sent as the caller's Ints, with no range check, to
        // /api/roomPK/updateOption.
        options.isInvite = isInvite
        options.isAllowHear = isAllowHear
        return api.updatePkSetting(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //获取PK -- 邀请列表
    fun getInviteList(roomId: String): Observable<RespPkInviteListEntity> {
        val api = getDefaultRetrofit().create(PkService::class.java)
        val reqObj = ReqPkInviteList()
        // Posts the room id to /api/roomPK/inviteList.
        reqObj.options.roomId = roomId
        return api.getInviteList(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }


    //观众在PK情况下的显示黑场和静音
    fun mutePkRoom(pkId: String, roomId: String, muted: Boolean, closed: Boolean): Observable<BaseResponseEntity> {
        val api = getDefaultRetrofit().create(PkService::class.java)
        val reqObj = ReqMutePkRoom()
        val options = reqObj.options
        // The bean field is spelled `pkid`, so it must be written under that name here.
        options.pkid = pkId
        options.roomId = roomId
        // Maps the booleans to flag strings, for example muted=true and closed=false give type "1"
        // and isClose "0".
        options.type = if (muted) "1" else "0"
        options.isClose = if (closed) "1" else "0"

        // Posts to /api/roomPK/updateMuteCloudTranscoder.
        return api.mutePkRoom(reqObj)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * Retrofit service definition: each method POSTs its bean as the JSON body to a path relative
     * to the Retrofit base URL. The bodies are declared nullable, but every PkApi wrapper passes a
     * freshly built bean.
     */
    interface PkService {
        /**
         * 任意房间 P2P PK
         */
        @POST("/api/chatRoom/startRoomInPk")
        fun startP2PPk(@Body reqObj: ReqRoomStartP2PPk?): Observable<BaseResponseEntity>

        /**
         * 观众 加入 PK
         */
        @POST("/api/chatRoom/updateRoomInPk")
        fun joinPk(@Body joinPkReqObj: ReqJoinPk?): Observable<RespJoinPkEntity>

        /**
         * 获取 PK 开始 所需配置信息
         */
        @POST("/api/roomPK/inlet")
        fun getPkStartConfig(@Body reqObj: ReqPkStartConfig?): Observable<RespPkStartConfigEntity>

        /**
         * 获取 PK 累计贡献值 列表
         */
        @POST("/api/chatRoom/queryRoundRankList")
        fun getTotalContributeList(@Body reqObj: ReqJoinR2RPk?): Observable<RespR2RPkTotalContribute>

        /////////////////////////////////////////////          PK 匹配玩法          ////////////////////////////////////////////////////
        /**
         * 匹配 PK 玩法 -- 开始 PK
         */
        @POST("/api/roomPK/entertainmentStart")
        fun startR2RPk(@Body reqObj: ReqStartR2RRecreationPk?): Observable<RespR2RLinkWheatEntity>

        /**
         * 匹配 PK 玩法 -- 拒绝 邀请
         */
        @POST("/api/roomPK/rejectInvite")
        fun declineInvite(@Body reqObj: ReqDeclinePkInvite?): Observable<BaseResponseEntity>

        /**
         * 匹配 PK 玩法 -- 取消 邀请
         */
        @POST("/api/roomPK/cancelInvite")
        fun cancelR2RPkLinkWheat(@Body reqObj: ReqDeclinePkInvite?): Observable<BaseResponseEntity>

        /**
         * 匹配 PK 玩法 -- 随机匹配
         */
        @POST("/api/roomPK/randomRival")
        fun randomPkRoom(@Body reqObj: ReqRandomPkRoom?): Observable<RespR2RRandomRoomEntity>

        /**
         * 匹配 PK 玩法 -- 搜索 匹配
         */
        @POST("/api/roomPK/searchRival")
        fun searchPkRoom(@Body reqObj: ReqSearchR2RPkRoom?): Observable<RespR2RSearchRoomEntity>

        /**
         * 匹配 PK 玩法 -- 连麦匹配
         */
        @POST("/api/roomPK/linkWheatStarts")
        fun matchR2RPkLinkWheat(@Body reqObj: ReqMatchR2RPkLinkWheat?): Observable<RespR2RLinkWheatEntity>

        /**
         * 匹配 PK 玩法 -- 接受 邀请
         */
        @POST("/api/roomPK/acceptLinkWheat")
        fun acceptInvite(@Body reqObj: ReqDeclinePkInvite?): Observable<RespR2RInviteEntity>

        /**
         * 匹配 PK 玩法 -- 加入 PK
         */
        @POST("/api/roomPK/updateCloudTranscoder")
        fun joinR2RPk(@Body reqObj: ReqJoinR2RPk?): Observable<BaseResponseEntity>

        /**
         * 匹配 PK 玩法 -- 结束 PK
         */
        @POST("/api/roomPK/endOfPKCase")
        fun stopR2RPk(@Body reqObj: ReqStopR2RPkBattle?): Observable<BaseResponseEntity>

        /**
         * 匹配 PK 玩法 -- 开启惩罚时间
         */
        @POST("/api/roomPK/turnOnPenaltyTime")
        fun stopR2RPkBattle(@Body reqObj: ReqStopR2RPkBattle?): Observable<BaseResponseEntity>

        /**
         * 匹配 PK 玩法 -- 获取参数设置
         */
        @POST("/api/roomPK/option")
        fun getPkSetting(@Body reqObj: ReqPkSetting?): Observable<RespR2RPkSettingEntity>


        /**
         * 获取PK首页
         */
        @POST("/api/roomPK/home")
        fun getR2RStartData(@Body reqObj: ReqPkSetting?): Observable<R2RStartEntity>

        /**
         * 匹配 PK 玩法 -- 设置参数设置
         */
        @POST("/api/roomPK/updateOption")
        fun updatePkSetting(@Body reqObj: ReqUpdatePkSetting?): Observable<RespUpdateR2RPkSettingEntity>

        /**
         * 获取PK -- 邀请列表
         */
        @POST("/api/roomPK/inviteList")
        fun getInviteList(@Body reqObj: ReqPkInviteList?): Observable<RespPkInviteListEntity>

        /**
         * 观众 PK 黑场与静音
         */
        @POST("/api/roomPK/updateMuteCloudTranscoder")
        fun mutePkRoom(@Body reqObj: ReqMutePkRoom?): Observable<BaseResponseEntity>


    }

}
