/*
 * Runs suspend calls that return an ApiResponse inside coroutines and reports the unwrapped data
 * or a MyAppException through success and error callbacks. An optional key string is placed in the
 * shared requestProcessing set while a request runs, so a second call with the same key returns at
 * once without invoking either callback, and each finishing path removes the key. The IO variants
 * run the block on the launchIO coroutine and switch to Dispatchers.Main for callbacks; one of
 * them adds a per-attempt timeout and retries by calling itself with one fewer attempt. The plain
 * request variants launch on main and call callbacks directly, and executeResponse is the shared
 * step that turns an unsuccessful response into a thrown MyAppException.
 */
package com.bribemex.kisslive.util

import androidx.lifecycle.Lifecycle
import com.bribemex.kisslive.api.data.model.bean.ApiResponse
import com.bribemex.kisslive.api.network.ExceptionHandle
import com.bribemex.kisslive.api.network.MyAppException
import com.bribemex.kisslive.presenter.BasePresenter
import com.bribemex.kisslive.presenter.view.BaseView
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Keys of requests currently in flight, shared by every helper here; add returns false when the
 * key is already present, which the IO helpers use as a single check-and-claim step.
 */
val requestProcessing =  CopyOnWriteArraySet<Any>()


/**
 * 请求结果过滤，判断请求服务器数据是否成功，不成功则会抛出异常
 */
private suspend fun <T : Any> executeResponse(response: ApiResponse<T>, success: suspend CoroutineScope.(T) -> Unit) {
    coroutineScope {
        // Only a response whose isSucces() is true reaches the callback; any other becomes a
        // MyAppException built from its code, error code and message, with the message passed for
        // both of the last two arguments, so the caller's catch path reports it.
        if (response.isSucces()) success(response.getResponseData()) else throw MyAppException(response.getResponseCode(),response.getResponseErrorCode(),response.getResponseMsg(),response.getResponseMsg())
    }
}

/**
 * @param block 请求体方法
 * @param success 成功回调
 * @param error 失败回调
 */
suspend fun <T : Any> handelRequestIO(
    block: suspend () -> ApiResponse<T>,
    success: (T) -> Unit,
    error: (MyAppException) -> Unit = {},
    singleKey: String?
) {
    try {
        if(!singleKey.isNullOrBlank()) {
            // A false result means another request holding this key has not finished yet, so this
            // call ends silently.
            if(!requestProcessing.add(singleKey)) return
        }
        val response = runCatching {
            block()
        }.getOrElse {
            // Cancellation is recognised by its message text; it releases the key but does not
            // reach the error callback.
            if (it.message == "Job was cancelled") {
                if (!singleKey.isNullOrBlank()) requestProcessing.remove(singleKey)
                return
            }
            withContext(Dispatchers.Main) {//切换到主线程
                error(ExceptionHandle.handleException(it))
            }
            if (!singleKey.isNullOrBlank()) requestProcessing.remove(singleKey)
            return
        }
        // A non-success response throws here and is handled by the outer catch, which reports the
        // error and releases the key.
        executeResponse(response) { data ->
            withContext(Dispatchers.Main) {//切换到主线程
                success(data)
            }
            if (!singleKey.isNullOrBlank()) requestProcessing.remove(singleKey)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {//切换到主线程
            error(ExceptionHandle.handleException(e))
        }
        if (!singleKey.isNullOrBlank()) requestProcessing.remove(singleKey)
    }
}

/**
 * @param block 请求体方法
 * @param success 成功回调
 * @param error 失败回调
 */
suspend fun <T : Any> handelRequestIO(
    block: suspend () -> ApiResponse<T>,
    success: (T) -> Unit,
    error: (MyAppException) -> Unit = {},
    singleKey: String?,
    maxRetryCount :Int = 4,
    timeOut : Long = 20000L,
) {
    try {
        if(!singleKey.isNullOrBlank()) {
            if(!requestProcessing.add(singleKey)) return
        }
        if (maxRetryCount <= 0) return
        try {
            // withTimeout throws TimeoutCancellationException when one attempt runs longer than
            // timeOut milliseconds.
            val response = withTimeout(timeOut) {
                block()
            }
            executeResponse(response) { data ->
                withContext(Dispatchers.Main) {//切换到主线程
                    success(data)
                }
                if (!singleKey.isNullOrBlank()) requestProcessing.remove(singleKey)
            }
        } catch (e: TimeoutCancellationException) {
            if (maxRetryCount > 1) {//重试
                delay(timeOut)
                // The key is released before recursing because the recursive call must add it
                // again to proceed.
                if (!singleKey.isNullOrBlank()) requestProcessing.remove(singleKey)
                // Each retry lowers maxRetryCount by one, so with 3 the block runs at most three
                // times; with the default 20000 ms, each failed attempt can take up to 20 s plus a
                // 20 s delay before the next.
                handelRequestIO(block,success,error,singleKey,maxRetryCount - 1,timeOut)
            } else {
                withContext(Dispatchers.Main) {//切换到主线程
                    error(ExceptionHandle.handleException(e))
                }
                if (!singleKey.isNullOrBlank()) requestProcessing.remove(singleKey)
            }
        } catch (e: Exception) {
            // 这些加入房间的错误码不重试
            if (maxRetryCount > 1
                && (e as? MyAppException)?.errorResetCode != RoomUser.JoinErrorCode.NEED_PASSWORD.value
                && (e as? MyAppException)?.errorResetCode != RoomUser.JoinErrorCode.WRONG_PASSWORD.value
                && (e as? MyAppException)?.errorResetCode != RoomUser.JoinErrorCode.BE_BLACKLISTED.value
                && (e as? MyAppException)?.errorResetCode != RoomUser.JoinErrorCode.INVITATION_HAS_EXPIRED.value
                && (e as? MyAppException)?.errorResetCode != RoomUser.JoinErrorCode.JOIN_ROOM_DEVICE_ERR.value
                && (e as? MyAppException)?.errorResetCode != RoomUser.JoinErrorCode.OPEN_ROOM_DEVICE_ERR.value
                && (e as? MyAppException)?.errorResetCode != RoomUser.JoinErrorCode.ROOM_IS_BANNED.value
            ) {//重试
                // Reached for any non-timeout failure when attempts remain and it is not a
                // MyAppException carrying one of the listed join error codes; other exception
                // types always give a null cast, so they are retried.
                delay(timeOut)
                if (!singleKey.isNullOrBlank()) requestProcessing.remove(singleKey)
                handelRequestIO(block,success,error,singleKey,maxRetryCount - 1,timeOut)
            } else {
                withContext(Dispatchers.Main) {//切换到主线程
                    error(ExceptionHandle.handleException(e))
                }
                if (!singleKey.isNullOrBlank()) requestProcessing.remove(singleKey)
            }
        }
    } catch (e: Exception) {
        // Catches failures outside the attempt itself, including an exception thrown from a
        // recursive call's own error path.
        withContext(Dispatchers.Main) {//切换到主线程
            error(ExceptionHandle.handleException(e))
        }
        if (!singleKey.isNullOrBlank()) requestProcessing.remove(singleKey)
    }
}

/**
 * @param block 请求体方法
 * @param success 成功回调
 * @param error 失败回调
 */
fun <T : Any> Lifecycle.requestIO(
    block: suspend () -> ApiResponse<T>,
    success: (T) -> Unit,
    error: (MyAppException) -> Unit = {},
    singleKey: String? = null
): Job {
    return  CoroutinesUtil.launchIO {
        // Uses the overload without timeout or retry; the returned Job lets the caller cancel the
        // request.
        handelRequestIO(block,success,error,singleKey)
    }
}

/**
 * @param block 请求体方法
 * @param success 成功回调
 * @param error 失败回调
 */
fun <T : Any> Lifecycle.requestIO(
    block: suspend () -> ApiResponse<T>,
    success: (T) -> Unit,
    error: (MyAppException) -> Unit = {},
    maxRetryCount :Int = 3,
    timeOut : Long = 20000L,
    singleKey: String? = null
): Job {
    return  CoroutinesUtil.launchIO {
        // The default here is 3 attempts, which overrides the default of 4 declared on
        // handelRequestIO.
        handelRequestIO(block,success,error,singleKey,maxRetryCount,timeOut)
    }
}



/**
 * @param block 请求体方法
 * @param success 成功回调
 * @param error 失败回调
 */
suspend fun <T : Any> handelRequest(
    block: suspend () -> ApiResponse<T>,
    success: (T) -> Unit,
    error: (MyAppException) -> Unit = {},
    singleKey: String?
) {
    if(!singleKey.isNullOrBlank()) {
        // With a blank or null key no deduplication is done.
        if(requestProcessing.contains(singleKey)) return else requestProcessing.add(singleKey)
    }
    // No dispatcher switch happens here, so callbacks run in the caller's context, which is main
    // for the launchers below.
    runCatching {
        block()
    }.onSuccess {
        // A non-success response, or an exception thrown inside success, goes to the error
        // callback.
        runCatching {
            executeResponse(it) { data ->
                success(data)
                if (!singleKey.isNullOrBlank()) requestProcessing.remove(singleKey)
            }
        }.onFailure { e ->
            error(ExceptionHandle.handleException(e))
            if (!singleKey.isNullOrBlank()) requestProcessing.remove(singleKey)
        }
    }.onFailure {
        // A cancelled job releases the key without calling the error callback.
        if (it.message != "Job was cancelled") {
            error(ExceptionHandle.handleException(it))
        }
        if (!singleKey.isNullOrBlank()) requestProcessing.remove(singleKey)
    }
}

/**
 * @param block 请求体方法
 * @param success 成功回调
 * @param error 失败回调
 */
fun <T : Any> Lifecycle.request(
    block: suspend () -> ApiResponse<T>,
    success: (T) -> Unit,
    error: (MyAppException) -> Unit = {}
): Job {
    return CoroutinesUtil.launchMain {
        // Passing a null key means concurrent identical requests are all executed.
        handelRequest(block, success,error,null)
    }
}

/**
 * @param block 请求体方法
 * @param success 成功回调
 * @param error 失败回调
 */
fun <T : Any> Lifecycle.request(
    block: suspend () -> ApiResponse<T>,
    success: (T) -> Unit,
    error: (MyAppException) -> Unit = {},
    key: String?
): Job {
    return CoroutinesUtil.launchMain {
        handelRequest(block, success,error,key)
    }
}

fun <T : Any, V : BaseView> BasePresenter<V>.request(
    block: suspend () -> ApiResponse<T>,
    success: (T) -> Unit,
    error: (MyAppException) -> Unit = {}
): Job? {
    // Delegates to the keyed overload with no key.
    return this.request(block,success,error,null)
}

fun <T : Any, V : BaseView> BasePresenter<V>.request(
    block: suspend () -> ApiResponse<T>,
    success: (T) -> Unit,
    error: (MyAppException) -> Unit = {},
    key: String?
): Job? {
    // Returns null without running anything when the presenter has no view.
    return view?.lifecycle()?.request(block,success,error,key)
}

fun <T : Any> request(
    block: suspend () -> ApiResponse<T>,
    success: (T) -> Unit,
    error: (MyAppException) -> Unit = {}
): Job {
    // Same as the keyed overload with deduplication disabled.
    return request(block, success, error, null)
}

fun <T : Any> request(
    block: suspend () -> ApiResponse<T>,
    success: (T) -> Unit,
    error: (MyAppException) -> Unit = {},
    key: String?
): Job {
    // Not bound to any lifecycle; only the returned Job can cancel it.
    return CoroutinesUtil.launchMain {
        handelRequest(block, success,error,key)
    }
}

/**
 * @param block 请求体方法
 * @param success 成功回调
 * @param error 失败回调
 */
fun  <T : Any> launch(
    block: () -> T,
    success: (T) -> Unit,
    error: (Throwable) -> Unit = {},
): Job {
    // block is not suspend and runs on Dispatchers.IO; unlike the request helpers, error receives
    // the raw Throwable, not a converted MyAppException.
    return CoroutinesUtil.launchMain {
            runCatching {
                //请求体
                withContext(Dispatchers.IO) {
                    block()
                }
            }.onSuccess {
                //成功回调
                success(it)
            }.onFailure {
                error(it)
            }
    }
}



/**
 * @param block 请求体方法
 * @param success 成功回调
 * @param error 失败回调
 */
suspend fun <T : Any> syncRequest(
    block: suspend () -> ApiResponse<T>,
    success: (T) -> Unit,
    error: (MyAppException) -> Unit = {}
){
    // runCatching inside async captures failures in the Result, so await returns instead of
    // throwing; the GlobalScope job is not a child of the caller's job.
    GlobalScope.async {
        runCatching {
            //请求体
            block()
        }
    }.await()
        .onSuccess{
            // Callbacks run in the suspending caller's context; a non-success response or an
            // exception from success is reported through error.
            try {
                executeResponse(it) { data ->
                    success(data)
                }
            } catch (e: Throwable) {
                error(ExceptionHandle.handleException(e))
            }
        }.onFailure{
            //错误回调
            if (it.message == "Job was cancelled") return
            // Reached only for failures other than the cancellation message checked above.
            error(ExceptionHandle.handleException(it))
        }
}
