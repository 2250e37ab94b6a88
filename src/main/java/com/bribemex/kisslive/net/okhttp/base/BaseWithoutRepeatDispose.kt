/*
 * Base RxJava observer that drops a request started too soon after another with the same key, and
 * sends failures to two abstract callbacks. A keyed instance records itself in the shared
 * companion map when constructed. onStart compares creation times against the recorded entry.
 * onNext, onError and onComplete remove the key. Errors pass through dealError, which separates
 * ApiException from all other types.
 */
package com.bribemex.kisslive.net.okhttp.base

import android.net.ParseException
import android.text.TextUtils
import com.bribemex.kisslive.net.exception.ApiException
import com.bribemex.kisslive.net.exception.NoCacheException
import com.google.gson.JsonParseException
import io.reactivex.observers.DisposableObserver
import java.net.SocketException
import java.net.UnknownHostException
import org.json.JSONException
import retrofit2.HttpException

abstract class BaseWithoutRepeatDispose<T : Any> : DisposableObserver<T> {

    private lateinit var  mWithoutRepeatDisposeEntity: WithoutRepeatDisposeEntity

    /**
     * Without a key the entity stays uninitialized, so every map check below is skipped.
     */
    constructor(): super()
    /**
     * The default interval of 300 is compared against millisecond timestamps, so it means 300 ms.
     */
    constructor(key: String): this(key,300)
    constructor(key: String,time: Int){
        mWithoutRepeatDisposeEntity=WithoutRepeatDisposeEntity(key,time,System.currentTimeMillis(),false)
        // The map is shared by all instances, so an existing entry for the same key is kept.
        if (!repeatMap.containsKey(key)) repeatMap[key]=mWithoutRepeatDisposeEntity
    }

    override fun onStart() {
        super.onStart()
        if (!::mWithoutRepeatDisposeEntity.isInitialized) return
        var entity = repeatMap[mWithoutRepeatDisposeEntity.key]
        if (entity != null) {
            if (entity.started) {
                //对比时间，间隔内不放行，否则放行
                if (Math.abs(mWithoutRepeatDisposeEntity.currentTime-entity.currentTime)<entity.time) {
                    dispose()
                }else{
                    //否则替换原来的，放行此次
                    mWithoutRepeatDisposeEntity.started = true
                    repeatMap[mWithoutRepeatDisposeEntity.key] = mWithoutRepeatDisposeEntity
                }
            } else {
                //首次启动，标记为已开始
                entity.started = true
            }
        }
    }


    override fun onError(e: Throwable) {
        // Clearing the key on any terminal event lets the next request with that key run whatever
        // its timing.
        if (::mWithoutRepeatDisposeEntity.isInitialized) repeatMap.remove(mWithoutRepeatDisposeEntity.key)
        try {
            // Exceptions thrown by dealError or by the subclass callbacks are caught and printed
            // rather than propagated.
            dealError(e)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onComplete() {
        if (::mWithoutRepeatDisposeEntity.isInitialized) repeatMap.remove(mWithoutRepeatDisposeEntity.key)
    }

    override fun onNext(t: T) {
        // The key is cleared on the first item, so a new request with that key is no longer
        // blocked.
        if (::mWithoutRepeatDisposeEntity.isInitialized) repeatMap.remove(mWithoutRepeatDisposeEntity.key)
    }

    /**
     * 统一异常处理
     */
    protected fun dealError(e: Throwable) {
        // Only ApiException reaches onApiError, with an empty string for a null or empty message;
        // every other type goes to onNetError.
        if (e is ApiException) {
            //服务器接口异常
            onInnerApiError(e.code, if (!TextUtils.isEmpty(e.message)) e.message!! else "", e.data)
        } else if (e is HttpException
                || e is UnknownHostException || e is SocketException) {
            //服务无法访问
            onInnerNetError(e)
        } else if (e is JsonParseException
                || e is JSONException
                || e is ParseException) {
            //解析异常
            onInnerNetError(e)
        } else if (e is NoCacheException) {
            onInnerNetError(e)
        } else {
            onInnerNetError(e)
        }
    }


    private fun onInnerApiError(code: Int, msg: String, data: Any) {
        onApiError(code, msg, data)
    }

    private fun onInnerNetError(e: Throwable) {
        onNetError(e.message ?: "")
    }

    private fun onOtherError(e: Throwable) {

    }

    private fun onParseError(e: Throwable) {

    }

    private fun onNoCache() {

    }

    abstract fun onApiError(code: Int, msg: String, data: Any?)
    abstract fun onNetError(msg: String)



    companion object{
        // Keyed by request key and shared by all instances of every subclass.
        val repeatMap = HashMap<String,WithoutRepeatDisposeEntity>()
    }
}
