/*
 * Presenter for a dynamic's detail screen. Each user action (loading the detail, comments and
 * replies, posting, liking, deleting, blocking, reporting, following) becomes a DynamicApi,
 * UserApi or AppApi request, subscribed with a DefaultSubscriber whose three callbacks route the
 * outcome. Results go to the ViewDynamic, and some actions also post EventBus events so other
 * screens can react. API errors mostly toast the server message, and network errors toast a fixed
 * string. dynamicId and userId must be set before the methods that read them, and the cursor and
 * sort fields shape the paged list requests.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.SensitiveFilter
import com.bribemex.kisslive.eventbus.EventAttentionStatus
import com.bribemex.kisslive.eventbus.EventDynamicBanId
import com.bribemex.kisslive.eventbus.EventDynamicBanUserId
import com.bribemex.kisslive.eventbus.EventDynamicDeleteSuccess
import com.bribemex.kisslive.eventbus.EventDynamicGood
import com.bribemex.kisslive.model.CommentDetail
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.DynamicApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.req.ReqCommentOrReply
import com.bribemex.kisslive.net.bean.req.ReqDynamicGood
import com.bribemex.kisslive.net.bean.resp.ResSendComment
import com.bribemex.kisslive.net.bean.resp.RespCommentDetail
import com.bribemex.kisslive.net.bean.resp.RespDynamicDetail
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewDynamic
import com.bribemex.kisslive.util.toastNow
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

class PresenterDynamic @Inject constructor(private var view: ViewDynamic?) {

    /**
     * Read by the delete, like and load methods. doGood, doGoodComment, doReplyGood,
     * loadCommentList and loadData return when it is null or blank; delComment and delReply return
     * only when it is null.
     */
    var dynamicId: String? = null
    /**
     * Target of doAttention; a null or blank value makes it return before the loading indicator is
     * shown.
     */
    var userId: String? = null
    /**
     * Sent unchanged with every getCommentList call; nothing in this class advances it, so the
     * caller must set it to page.
     */
    var commentCursor: String? = null //评论页码
    /**
     * Used by loadReplyList only when that call's cursor argument is null or blank.
     */
    var replyCursor: String? = null //回复页码
    /**
     * Sent with comment list requests; replySortType below is sent with reply requests, with
     * defaults 1 and 2.
     */
    var commentSortType: Int? = 1
    var replySortType: Int? = 2

    /**
     * No loading indicator here. On success the view is not called; the EventDynamicBanId event
     * carrying the same id is the only signal to the rest of the app.
     */
    fun banContent(dynamicId: String) {
        DynamicApi.filterDynamicId(dynamicId).subscribe(object : DefaultSubscriber<Any?>() {
            override fun onSuccess(data: Any?) {
                R.string.successfully.toastNow()
                EventBus.getDefault().post(EventDynamicBanId(dynamicId))
            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {
                msg.toastNow()
            }

            override fun onNetError(msg: String?) {
                R.string.net_error.toastNow()
            }
        })
    }

    /**
     * Same flow as banContent, but keyed by user id and posting EventDynamicBanUserId.
     */
    fun banUser(userId: String) {
        DynamicApi.filterDynamicUserId(userId).subscribe(object : DefaultSubscriber<Any?>() {
            override fun onSuccess(data: Any?) {
                R.string.successfully.toastNow()
                EventBus.getDefault().post(EventDynamicBanUserId(userId))
            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {
                msg.toastNow()
            }

            override fun onNetError(msg: String?) {
                R.string.net_error.toastNow()
            }
        })
    }


    fun blockComment(dynamicId: String, commentId: Int) {
        DynamicApi.blockComment(dynamicId, commentId)
                .subscribe(object : DefaultSubscriber<Any?>() {
                    override fun onApiError(code: Int, msg: String?, data: Any?) {
                        msg.toastNow()
                    }

                    override fun onNetError(msg: String?) {
                        R.string.net_error.toastNow()
                    }

                    override fun onSuccess(data: Any?) {
                        // A null replyId is passed here, whereas blockReply passes the reply's id.
                        view?.blockCommentOrReplySuccess(dynamicId, commentId, null)
                    }

                })
    }

    fun blockReply(dynamicId: String, commentId: Int, replyId: Int) {
        // commentId is not part of this request; it is only handed back to the view together with
        // replyId on success.
        DynamicApi.blockReply(dynamicId, replyId)
                .subscribe(object : DefaultSubscriber<Any?>() {
                    override fun onApiError(code: Int, msg: String?, data: Any?) {
                        msg.toastNow()
                    }

                    override fun onNetError(msg: String?) {
                        R.string.net_error.toastNow()
                    }

                    override fun onSuccess(data: Any?) {
                        view?.blockCommentOrReplySuccess(dynamicId, commentId, replyId)
                    }

                })
    }

    fun commentDynamic(req: ReqCommentOrReply) {
        // The text is checked locally with the fixed argument "3" before any request. On a hit,
        // the user sees a toast and nothing is sent.
        if (SensitiveFilter.getInstance().isContainSensitiveWord(req.options.content, "3")) {
            R.string.dynamic_comment_sensitive.toastNow()
            return
        }
        DynamicApi.commentDynamic(req).subscribe(object : DefaultSubscriber<ResSendComment?>() {
            override fun onSuccess(t: ResSendComment?) {
                // resultInfo is read safely, so the view receives null if the response body was
                // null.
                view?.insertComment(t?.resultInfo)
            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {
                msg.toastNow()
            }

            override fun onNetError(msg: String?) {
                R.string.net_error.toastNow()
            }

        })
    }

    fun delComment(commentId: Int) {
        // With no dynamicId nothing happens, not even the loading indicator.
        dynamicId?.let {
            // Each of the three callbacks below hides the indicator again, so it is cleared on
            // success and on both kinds of failure.
            view?.showLoading()
            DynamicApi.deleteComment(it, commentId)
                    .subscribe(object : DefaultSubscriber<Any?>() {
                        override fun onApiError(code: Int, msg: String?, data: Any?) {
                            msg.toastNow()
                            view?.hideLoading()
                        }

                        override fun onNetError(msg: String?) {
                            R.string.net_error.toastNow()
                            view?.hideLoading()
                        }

                        override fun onSuccess(data: Any?) {
                            view?.hideLoading()
                            view?.delCommentSuccess(commentId)
                        }


                    })
        }

    }

    fun delReply(commentId: Int, replyId: Int) {
        // Mirrors delComment, and also sends the replyId.
        dynamicId?.let {
            view?.showLoading()
            DynamicApi.deleteReply(it, commentId, replyId)
                    .subscribe(object : DefaultSubscriber<Any?>() {
                        override fun onApiError(code: Int, msg: String?, data: Any?) {
                            msg.toastNow()
                            view?.hideLoading()
                        }

                        override fun onNetError(msg: String?) {
                            R.string.net_error.toastNow()
                            view?.hideLoading()
                        }

                        override fun onSuccess(data: Any?) {
                            view?.hideLoading()
                            view?.delReplySuccess(commentId, replyId)
                        }


                    })
        }

    }

    /**
     * Uses its parameter, not the dynamicId field, so it works even if the field was never set.
     */
    fun delete(dynamicId: String) {
        view?.showLoading()
        DynamicApi.deleteDynamic(dynamicId).subscribe(object : DefaultSubscriber<Any?>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {
                msg.toastNow()
                view?.hideLoading()
            }

            override fun onNetError(msg: String?) {
                R.string.net_error.toastNow()
                view?.hideLoading()
            }

            override fun onSuccess(data: Any?) {
                // The event is posted before deleteSuccess, so listeners hear of the deletion even
                // if the view is already detached.
                EventBus.getDefault().post(EventDynamicDeleteSuccess(dynamicId))
                view?.hideLoading()
                view?.deleteSuccess()
            }

        })
    }

    fun doAttention() {
        if (userId.isNullOrBlank()) return
        view?.showLoading()
        UserApi.doAttention(userId).subscribe(object : DefaultSubscriber<Any>() {
            // Unlike most methods here, API errors go to the view's doAttentionFailed instead of a
            // direct toast.
            override fun onApiError(code: Int, message: String, data: Any?) {
                view?.doAttentionFailed(message)
                view?.hideLoading()
            }

            override fun onNetError(message: String) {
                R.string.net_error.toast()
                view?.hideLoading()
            }

            override fun onSuccess(t: Any) {
                // userId is read when the callback runs, and the event carries the fixed status
                // "1".
                EventBus.getDefault().post(EventAttentionStatus(userId, "1"))
                (view?.context()?.resources?.getString(R.string.do_follow)).toast()
                // The toast text is resolved through the view's context, so it depends on the view
                // still being attached.
                view?.hideLoading()
            }
        })
    }

    /**
     * @param isGood [Boolean] true = 点赞 false= 取消点赞
     */
    fun doGood(isGood: Boolean) {
        // Returning here also skips the behavior upload at the end of the method.
        if (dynamicId.isNullOrBlank()) return
        view?.showLoading()
        DynamicApi.doDynamicGood(dynamicId!!, isGood).subscribe(object : DefaultSubscriber<Any>() {
            override fun onApiError(code: Int, message: String, data: Any?) {
                message.toast()
                view?.hideLoading()
            }

            override fun onNetError(message: String) {
                R.string.net_error.toast()
                view?.hideLoading()
            }

            override fun onSuccess(t: Any?) {
                view?.doGoodSuccess(isGood)
                view?.hideLoading()
                // dynamicId is re-read when the callback runs; after onDestroy it is null and no
                // EventDynamicGood is posted.
                dynamicId?.let { EventBus.getDefault().post(EventDynamicGood(it, isGood)) }
            }
        })

        // This runs right after subscribing, without waiting for the request's result, and only
        // for likes, not for unlikes.
        if (isGood) {
            AppApi.uploadBehavior("动态详情页", null, "点击", "点赞")
        }
    }

    /**
     * @param commentId [Int] 评论id
     * @param isGood [Boolean] true = 点赞 false= 取消点赞
     */
    fun doGoodComment(commentId: Int?, isGood: Boolean?) {
        if (dynamicId.isNullOrBlank()) return
        // Any null argument aborts before the loading indicator is shown.
        if (commentId == null || isGood == null) return
        view?.showLoading()
        val req = ReqDynamicGood().apply {
            options.dynamicId = this@PresenterDynamic.dynamicId
            options.commentId = commentId
            // Maps the flag to the request status: isGood = true sends 2, false sends 1.
            options.status = if (isGood) 2 else 1
        }
        DynamicApi.doCommentGood(req).subscribe(object : DefaultSubscriber<Any>() {
            override fun onApiError(code: Int, message: String, data: Any?) {
                message.toast()
                view?.hideLoading()
            }

            override fun onNetError(message: String) {
                R.string.net_error.toast()
                view?.hideLoading()
            }

            override fun onSuccess(t: Any?) {
                view?.doCommentGoodSuccess(commentId, !isGood)
                view?.hideLoading()
            }
        })
    }

    /**
     * @param commentId [Int] 评论id
     * @param replyId [Int] 回复id
     * @param isGood [Boolean] true = 点赞 false= 取消点赞
     */
    fun doReplyGood(commentId: Int?, replyId: Int?, isGood: Boolean?) {
        if (dynamicId.isNullOrBlank()) return
        // Any of the three ids or the flag being null aborts silently.
        if (commentId == null || replyId == null || isGood == null) return
        view?.showLoading()
        val req = ReqDynamicGood().apply {
            options.dynamicId = this@PresenterDynamic.dynamicId
            options.commentId = commentId
            options.replyId = replyId
            // Same mapping as in doGoodComment: a like sends 2 and an unlike sends 1.
            options.status = if (isGood) 2 else 1
        }
        DynamicApi.doReplyGood(req).subscribe(object : DefaultSubscriber<Any>() {
            override fun onApiError(code: Int, message: String, data: Any?) {
                message.toast()
                view?.hideLoading()
            }

            override fun onNetError(message: String) {
                R.string.net_error.toast()
                view?.hideLoading()
            }

            override fun onSuccess(t: Any?) {
                view?.doReplyGoodSuccess(replyId, !isGood)
                view?.hideLoading()
            }
        })
    }

    fun loadCommentDetail(commentId: Int?) {
        // This method never shows the loading indicator itself, but every callback hides it,
        // clearing one a caller may have shown.
        if (commentId == null) return
        DynamicApi.getCommentDetail(commentId).subscribe(object : DefaultSubscriber<CommentDetail?>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {
                msg.toastNow()
                view?.hideLoading()
            }

            override fun onNetError(msg: String?) {
                R.string.net_error.toastNow()
                view?.hideLoading()
            }

            override fun onSuccess(t: CommentDetail?) {
                view?.hideLoading()
                view?.bindCommentDetailData(t)
            }

        })
    }

    fun loadCommentList(isRefresh: Boolean) {
        if (dynamicId.isNullOrBlank()) return
        // The request carries the current commentSortType and commentCursor. isRefresh is not
        // sent; it is only passed back to bindCommentData.
        DynamicApi.getCommentList(dynamicId!!, commentSortType, commentCursor)
                .subscribe(object : DefaultSubscriber<RespCommentDetail?>() {
                    override fun onApiError(code: Int, msg: String?, data: Any?) {
                        msg.toastNow()
                        view?.hideLoading()
                    }

                    override fun onNetError(msg: String?) {
                        R.string.net_error.toastNow()
                        view?.hideLoading()
                    }

                    override fun onSuccess(t: RespCommentDetail?) {
                        view?.hideLoading()
                        view?.bindCommentData(isRefresh, t)
                    }
                })
    }

    fun loadData() {
        if (dynamicId.isNullOrBlank()) return
        DynamicApi.getDynamicDetail(dynamicId!!)
                .subscribe(object : DefaultSubscriber<RespDynamicDetail?>() {

                    override fun onApiError(code: Int, msg: String?, data: Any?) {
                        msg.toastNow()
                        view?.hideLoading()
                    }

                    override fun onNetError(msg: String?) {
                        R.string.net_error.toastNow()
                        view?.hideLoading()
                    }

                    override fun onSuccess(t: RespDynamicDetail?) {
                        // The view receives dynamicDetail, or null when the response body was
                        // null.
                        view?.bindData(t?.dynamicDetail)
                    }


                })
    }

    fun loadReplyList(commentId: Int?, cursor: String? = null, isRefresh: Boolean = true) {
        // A null commentId returns before any request is made.
        commentId ?: return
        // Cursor choice example: with replyCursor = "abc", calling loadReplyList(5) sends "abc",
        // while loadReplyList(5, "xyz") sends "xyz".
        DynamicApi.getReplyDetail(commentId, replySortType, if (cursor.isNullOrBlank()) replyCursor else cursor)
                .subscribe(object : DefaultSubscriber<RespCommentDetail?>() {
                    override fun onApiError(code: Int, msg: String?, data: Any?) {
                        msg.toastNow()
                        view?.hideLoading()
                    }

                    override fun onNetError(msg: String?) {
                        R.string.net_error.toastNow()
                        view?.hideLoading()
                    }

                    override fun onSuccess(t: RespCommentDetail?) {
                        view?.hideLoading()
                        view?.bindReplyData(commentId, t, isRefresh)
                    }
                })
    }

    /**
     * Requests still in flight keep running. Their view calls are then skipped, and the
     * dynamicId-guarded methods return early, while userId, the cursors and the sort types keep
     * their values.
     */
    fun onDestroy() {
        this.view = null
        this.dynamicId = null
    }

    fun replay(req: ReqCommentOrReply) {
        // Same local sensitive-word check as commentDynamic, applied before the reply is sent.
        if (SensitiveFilter.getInstance().isContainSensitiveWord(req.options.content, "3")) {
            R.string.dynamic_comment_sensitive.toastNow()
            return
        }
        DynamicApi.replyCommentOrReply(req).subscribe(object : DefaultSubscriber<ResSendComment?>() {
            override fun onSuccess(t: ResSendComment?) {
                // The new reply is inserted under req.options.commentId, or under 0 when that is
                // null.
                view?.insertReply(req.options.commentId ?: 0, t?.resultInfo)
            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {
                msg.toastNow()
            }

            override fun onNetError(msg: String?) {
                R.string.net_error.toastNow()
            }

        })
    }

    /**
     * Unlike delete and banContent, success here only toasts and hides loading; no event is posted
     * and the view is not called.
     */
    fun report(dynamicId: String, type: String) {
        view?.showLoading()
        AppApi.report(dynamicId, type).subscribe(object : DefaultSubscriber<Any?>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {
                msg.toastNow()
                view?.hideLoading()
            }

            override fun onNetError(msg: String?) {
                R.string.net_error.toastNow()
                view?.hideLoading()
            }

            override fun onSuccess(data: Any?) {
                R.string.successfully.toastNow()
                view?.hideLoading()
            }

        })
    }

}
