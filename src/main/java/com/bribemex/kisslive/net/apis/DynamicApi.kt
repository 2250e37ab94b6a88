/*
 * Exposes a server's post ("dynamic"), comment, reply, topic and message endpoints as RxJava
 * Observables. Each public function on DynamicApi builds a request entity, fills some of its
 * options fields from the arguments, gets a DynamicService from the Retrofit instance, calls the
 * matching POST method and composes RxSchedulersHelper.threadOnIOMain() onto the result. Several
 * request classes (ReqDynamicId, ReqDynamicList, ReqCommonList, ReqPublishDynamic) serve more than
 * one endpoint, so which fields a function sets is what tells those calls apart. No state is kept
 * between calls, and nothing here catches or retries errors; they reach whoever subscribes.
 */
package com.bribemex.kisslive.net.apis

import com.bribemex.kisslive.model.CommentDetail
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.net.bean.req.ReqCommentOrReply
import com.bribemex.kisslive.net.bean.req.ReqCommonList
import com.bribemex.kisslive.net.bean.req.ReqDeleteDynamicMessage
import com.bribemex.kisslive.net.bean.req.ReqDynamicGood
import com.bribemex.kisslive.net.bean.req.ReqDynamicId
import com.bribemex.kisslive.net.bean.req.ReqDynamicList
import com.bribemex.kisslive.net.bean.req.ReqPage
import com.bribemex.kisslive.net.bean.req.ReqPublishDynamic
import com.bribemex.kisslive.net.bean.req.ReqUserId
import com.bribemex.kisslive.net.bean.resp.ResSendComment
import com.bribemex.kisslive.net.bean.resp.RespAppShare
import com.bribemex.kisslive.net.bean.resp.RespCommentDetail
import com.bribemex.kisslive.net.bean.resp.RespDynamicDetail
import com.bribemex.kisslive.net.bean.resp.RespDynamicList
import com.bribemex.kisslive.net.bean.resp.RespDynamicMessage
import com.bribemex.kisslive.net.bean.resp.RespDynamicRecommendUserList
import com.bribemex.kisslive.net.bean.resp.RespTopicDetail
import com.bribemex.kisslive.net.bean.resp.RespTopicList
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.util.track
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * A Kotlin object, so every caller goes through the single DynamicApi instance; it holds no
 * mutable fields of its own.
 */
object DynamicApi : BaseApi() {

    @get:JvmName("dynamicRetrofit")
    private val defaultRetrofit: Retrofit
        get() = getDefaultRetrofit()

    //发布新的动态
    fun publish(req: ReqPublishDynamic): Observable<RespDynamicDetail> {
        // Retrofit.create builds a new DynamicService proxy on each call. Every function below
        // repeats this create, call and compose chain.
        return defaultRetrofit.create(DynamicService::class.java)
            .publish(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 动态点赞与取消点赞 good: 1点赞，2取消点赞
     * */
    fun doDynamicGood(dynamicId: String, good: Boolean): Observable<Any> {
        val req = ReqDynamicGood()
        req.options.dynamicId = dynamicId
        // True maps to status 1 (like) and false maps to 2 (cancel), never 0.
        req.options.status = if (good) 1 else 2
        // The event is recorded only for a like, never for a cancel. It is recorded before the
        // request Observable is even created, so it counts attempts whether or not the request
        // later succeeds.
        if (good) track("news_thumb")
        return defaultRetrofit.create(DynamicService::class.java)
            .doDynamicGood(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //动态评论点赞或取消点赞
    fun doCommentGood(req: ReqDynamicGood): Observable<Any> {
        // Unlike doDynamicGood, the caller builds the whole ReqDynamicGood, status included, and
        // no tracking event is sent.
        return defaultRetrofit.create(DynamicService::class.java)
            .doCommentGood(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //动态回复点赞或取消点赞
    fun doReplyGood(req: ReqDynamicGood): Observable<Any> {
        // Same shape as doCommentGood but posts to goodReply, again with a request the caller
        // fills.
        return defaultRetrofit.create(DynamicService::class.java)
            .doReplyGood(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //屏蔽某条动态返回
    fun filterDynamicId(dynamicId: String): Observable<Any> {
        // Only dynamicId is set on the shared ReqDynamicId; commentId and replyId keep the
        // entity's defaults.
        val req = ReqDynamicId()
        req.options.dynamicId = dynamicId
        return defaultRetrofit.create(DynamicService::class.java)
            .filterDynamicId(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //屏蔽某用户动态返回
    fun filterDynamicUserId(userId: String): Observable<Any> {
        // Uses ReqUserId, the only function here that sends a bare user id.
        val req = ReqUserId()
        req.options.userId = userId
        return defaultRetrofit.create(DynamicService::class.java)
            .filterDynamicUserId(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //发表对动态的评论
    fun commentDynamic(req: ReqCommentOrReply): Observable<ResSendComment> {
        return defaultRetrofit.create(DynamicService::class.java)
            .commentDynamic(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //回复评论或回复
    fun replyCommentOrReply(req: ReqCommentOrReply): Observable<ResSendComment> {
        return defaultRetrofit.create(DynamicService::class.java)
            .replyCommentOrReply(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //删除动态
    fun deleteDynamic(dynamicId: String): Observable<Any> {
        val req = ReqDynamicId()
        req.options.dynamicId = dynamicId
        return defaultRetrofit.create(DynamicService::class.java)
            .deleteDynamic(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //删除评论
    fun deleteComment(dynamicId: String, commentId: Int): Observable<Any> {
        val req = ReqDynamicId()
        req.options.dynamicId = dynamicId
        // The same ReqDynamicId type carries up to three ids. deleteComment fills dynamicId and
        // commentId, and deleteReply below adds replyId and posts to removeReply instead of
        // removeComment.
        req.options.commentId = commentId
        return defaultRetrofit.create(DynamicService::class.java)
            .delComment(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //删除单条回复
    fun deleteReply(dynamicId: String, commentId: Int, replyId: Int): Observable<Any> {
        val req = ReqDynamicId()
        req.options.dynamicId = dynamicId
        req.options.commentId = commentId
        req.options.replyId = replyId
        return defaultRetrofit.create(DynamicService::class.java)
            .delReply(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //屏蔽动态一栏的某条评论
    //请求：dynamicId动态ID，commentId动态中的评论ID
    fun blockComment(dynamicId: String, commentId: Int): Observable<Any> {
        val req = ReqDynamicId()
        req.options.dynamicId = dynamicId
        // blockComment and blockReply post to the same blockComment endpoint and differ only in
        // which id is filled. For example, blockComment("d1", 5) sends commentId=5, while
        // blockReply("d1", 5) sends replyId=5 and leaves commentId at its default.
        req.options.commentId = commentId
        return defaultRetrofit.create(DynamicService::class.java)
            .blockComment(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //屏蔽回复：带 replyId 走 blockComment 接口
    fun blockReply(dynamicId: String, replyId: Int): Observable<Any> {
        val req = ReqDynamicId()
        req.options.dynamicId = dynamicId
        // No commentId is set here, only dynamicId and replyId.
        req.options.replyId = replyId
        return defaultRetrofit.create(DynamicService::class.java)
            .blockComment(req)
            .compose(RxSchedulersHelper.threadOnIOMain())

    }

    //获取动态列表
    fun getDynamicList(type: String?, timestamp: Long?, rows: Int, rowStart: Int): Observable<RespDynamicList> {
        // ReqDynamicList serves four functions, each filling a different filter: type here, userId
        // in getUserDynamicList, topicId in getTopicDetail and none in getDynamicMessageList.
        // Fields that are not set keep the entity's defaults.
        val req = ReqDynamicList()
        req.options.type = type
        req.options.timestamp = timestamp
        req.options.rows = rows
        // rows and rowStart pass through with no range check, so zero or negative values reach the
        // server as given. Nullable type and timestamp are forwarded as null.
        req.options.rowStart = rowStart

        return defaultRetrofit.create(DynamicService::class.java)
            .getDynamicList(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //动态：某个用户的动态列表
    //请求：userId选填
    fun getUserDynamicList(userId: String?, timestamp: Long?, rows: Int, rowStart: Int): Observable<RespDynamicList> {
        val req = ReqDynamicList()
        // userId may be null, and it is forwarded unchanged; no current-user id is filled in here.
        req.options.userId = userId
        req.options.timestamp = timestamp
        req.options.rows = rows
        req.options.rowStart = rowStart

        return defaultRetrofit.create(DynamicService::class.java)
            .getUserDynamicList(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //动态详情接口
    //请求：dynamicId动态ID
    fun getDynamicDetail(dynamicId: String): Observable<RespDynamicDetail> {
        val req = ReqDynamicId()
        req.options.dynamicId = dynamicId
        return defaultRetrofit.create(DynamicService::class.java)
            .getDynamicDetail(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //动态：评论列表
    fun getCommentList(dynamicId: String, sortType: Int?, cursor: String?): Observable<RespCommentDetail> {
        // Comment pages use an opaque cursor string instead of rows and rowStart. A null cursor or
        // sortType is sent as null.
        val req = ReqCommonList()
        req.options.dynamicId = dynamicId
        req.options.sortType = sortType
        req.options.cursor = cursor

        return defaultRetrofit.create(DynamicService::class.java)
            .getCommentList(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //动态：某条评论的回复列表
    fun getReplyDetail(commentId: Int, sortType: Int?, cursor: String?): Observable<RespCommentDetail> {
        // The same ReqCommonList as getCommentList, but keyed by commentId instead of dynamicId
        // and posted to listReply.
        val req = ReqCommonList()
        req.options.commentId = commentId
        req.options.sortType = sortType
        req.options.cursor = cursor

        return defaultRetrofit.create(DynamicService::class.java)
            .getReplyList(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }


    //动态：某条评论的详情
    fun getCommentDetail(commentId: Int): Observable<CommentDetail> {
        val req = ReqDynamicId()
        // Only commentId is set and dynamicId keeps its default. The response is read straight
        // into the CommentDetail model rather than a Resp wrapper type.
        req.options.commentId = commentId

        return defaultRetrofit.create(DynamicService::class.java)
            .getCommentDetail(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }


    //动态：话题列表
    fun getTopicList(): Observable<RespTopicList> {
        // The topic list takes no parameters, so a plain BaseReqEntity is sent.
        val req = BaseReqEntity()
        return defaultRetrofit.create(DynamicService::class.java)
            .getTopicList(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //动态：话题详情（话题下的动态列表）
    fun getTopicDetail(topicId: String, timestamp: Long?, rows: Int, rowStart: Int): Observable<RespTopicDetail> {
        val req = ReqDynamicList()
        // Uses the same paging fields as getDynamicList, with topicId as the only filter.
        req.options.topicId = topicId
        req.options.timestamp = timestamp
        req.options.rows = rows
        req.options.rowStart = rowStart

        return defaultRetrofit.create(DynamicService::class.java)
            .getTopicDetail(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //动态消息
    fun getDynamicMessageList(timestamp: Long?, rows: Int, rowStart: Int): Observable<RespDynamicMessage> {
        val req = ReqDynamicList()
        // No filter field is set, so only the paging values go to msgList.
        req.options.timestamp = timestamp
        req.options.rows = rows
        req.options.rowStart = rowStart

        return defaultRetrofit.create(DynamicService::class.java)
            .getDynamicMessageList(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //删除动态消息
    fun deleteDynamicMessage(msgId: String): Observable<Any> {
        val req = ReqDeleteDynamicMessage()
        // msgId is sent as given; nothing here checks whether it is empty.
        req.options.msgId = msgId

        return defaultRetrofit.create(DynamicService::class.java)
            .deleteDynamicMessage(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //动态推荐用户列表
    fun getDynamicRecommendUserList(page: Int): Observable<RespDynamicRecommendUserList> {
        val req = ReqPage()
        // This endpoint pages by page number rather than rows and rowStart or a cursor.
        req.options.page = page
        return defaultRetrofit.create(DynamicService::class.java).getDynamicRecommendUserList(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //分享发布活动
    fun shareEventToDynamic(param: RespAppShare.EventInfo): Observable<Any> {
        val req = ReqPublishDynamic()
        // This goes through the same publish endpoint as publish(), with type fixed to the string
        // "4" and only the activity fields set. The result is typed Any, so callers do not read
        // the returned detail.
        req.options.type = "4"
        req.options.activityCode = param.activityCode
        // toIntOrNull never throws. For example, "12" gives 12, while "", "12.5" or a number
        // beyond Int range gives null, which is sent as a missing score.
        req.options.activityScore = param.activityScore.toIntOrNull()
        req.options.activityContent = param.activityContent
        return defaultRetrofit.create(DynamicService::class.java).publish(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    //分享预热内容
    //请求：type发布类型,textTitle标题,textContent内容,imgContent图片,activityId活动ID
    fun shareWarmUp(
        type: String,
        textTitle: String,
        textContent: String,
        imgContent: String?,
        activityId: String?
    ): Observable<Any> {
        val req = ReqPublishDynamic()
        // Unlike shareEventToDynamic, the caller chooses type here. imgContent and activityId may
        // be null and are forwarded as null.
        req.options.type = type
        req.options.textTitle = textTitle
        req.options.textContent = textContent
        req.options.imgContent = imgContent
        req.options.activityId = activityId
        return defaultRetrofit.create(DynamicService::class.java).publish(req)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    interface DynamicService {
        @POST("/api/dynamic/publish")
        fun publish(@Body req: ReqPublishDynamic): Observable<RespDynamicDetail>

        //动态点赞与取消点赞
        @POST("/api/dynamic/good")
        fun doDynamicGood(@Body req: ReqDynamicGood): Observable<Any>

        //动态评论点赞或取消点赞
        @POST("/api/dynamic/goodComment")
        fun doCommentGood(@Body req: ReqDynamicGood): Observable<Any>

        //动态回复点赞或取消点赞
        @POST("/api/dynamic/goodReply")
        fun doReplyGood(@Body req: ReqDynamicGood): Observable<Any>

        //屏蔽某条动态返回
        @POST("/api/dynamic/filterId")
        fun filterDynamicId(@Body req: ReqDynamicId): Observable<Any>

        //屏蔽某用户动态返回
        @POST("/api/dynamic/filterUser")
        fun filterDynamicUserId(@Body req: ReqUserId): Observable<Any>

        //发表对动态的评论
        @POST("/api/dynamic/sendComment")
        fun commentDynamic(@Body req: ReqCommentOrReply): Observable<ResSendComment>

        //回复评论或回复
        @POST("/api/dynamic/sendReply")
        fun replyCommentOrReply(@Body req: ReqCommentOrReply): Observable<ResSendComment>

        //删除动态
        @POST("/api/dynamic/delete")
        fun deleteDynamic(@Body req: ReqDynamicId): Observable<Any>

        //删除评论
        @POST("/api/dynamic/removeComment")
        fun delComment(@Body req: ReqDynamicId): Observable<Any>

        //删除单条回复
        @POST("/api/dynamic/removeReply")
        fun delReply(@Body req: ReqDynamicId): Observable<Any>

        //屏蔽动态一栏的某条评论
        @POST("/api/dynamic/blockComment")
        fun blockComment(@Body req: ReqDynamicId): Observable<Any>

        @POST("/api/dynamic/blockReply")
        fun blockReply(@Body req: ReqDynamicId): Observable<Any>

        //获取动态列表
        @POST("/api/dynamic/getList")
        fun getDynamicList(@Body req: ReqDynamicList): Observable<RespDynamicList>

        //动态：某个用户的动态列表
        @POST("/api/dynamic/userDynamicList")
        fun getUserDynamicList(@Body req: ReqDynamicList): Observable<RespDynamicList>

        //动态详情接口
        //请求：dynamicId动态ID
        @POST("/api/dynamic/getDynamicDetail")
        fun getDynamicDetail(@Body req: ReqDynamicId): Observable<RespDynamicDetail>

        //动态：评论列表
        @POST("/api/dynamic/listComment")
        fun getCommentList(@Body req: ReqCommonList): Observable<RespCommentDetail>

        /**
         * Backs getReplyDetail and reuses RespCommentDetail as the type of a reply page.
         */
        @POST("/api/dynamic/listReply")
        fun getReplyList(@Body req: ReqCommonList): Observable<RespCommentDetail>

        //动态：某条评论的详情
        @POST("/api/dynamic/commentDetail")
        fun getCommentDetail(@Body req: ReqDynamicId): Observable<CommentDetail>

        //动态：话题列表
        @POST("/api/dynamic/topicList")
        fun getTopicList(@Body req: BaseReqEntity): Observable<RespTopicList>


        //动态：话题详情（话题下的动态列表）
        @POST("/api/dynamic/topicDetail")
        fun getTopicDetail(@Body req: ReqDynamicList): Observable<RespTopicDetail>

        //动态消息
        @POST("/api/dynamic/msgList")
        fun getDynamicMessageList(@Body req: ReqDynamicList): Observable<RespDynamicMessage>

        //动态消息删除
        @POST("/api/dynamic/deleteMsg")
        fun deleteDynamicMessage(@Body req: ReqDeleteDynamicMessage): Observable<Any>

        //动态推荐用户列表
        @POST("/api/dynamic/getRecommendUserList")
        fun getDynamicRecommendUserList(@Body req: ReqPage): Observable<RespDynamicRecommendUserList>
    }

}
