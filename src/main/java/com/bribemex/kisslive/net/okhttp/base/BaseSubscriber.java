/*
 * An RxJava observer base that routes a request's outcome to subclass callbacks: values go to
 * onNext, and onError sorts the throwable through dealError into either onApiError (ApiException,
 * with its code, message and data) or onNetError (everything else, as a message string). With the
 * uniqueness flag set, a static map keyed by tag marks a request as running in onStart, and
 * onComplete or onError clears it. A second observer with the same tag that starts before the
 * first ends therefore disposes itself. The tag-taking constructors register the tag as not
 * running.
 */
package com.bribemex.kisslive.net.okhttp.base;

import android.content.Context;
import android.net.ParseException;

import com.bribemex.kisslive.net.exception.ApiException;
import com.bribemex.kisslive.net.exception.NoCacheException;
import com.google.gson.JsonParseException;

import io.reactivex.observers.DisposableObserver;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 简述：请求结果订阅者基类（内部使用）
 *
 */
public abstract class BaseSubscriber<T> extends DisposableObserver<T> {

    /**
     * Static, so it is shared by every instance; maps each tag to whether a request for it is
     * currently running.
     */
    private static final HashMap<Object, Boolean> tags;

    static {
        tags = new HashMap<>();
    }

    private boolean isUniq = false;

    private Object tag = null;


    /**
     * 处理请求异常回调
     *
     * @param e
     */
    protected void dealError(Throwable e) {
        // ApiException is checked first because it is the only case whose code and data reach
        // onApiError; every other branch ends in onInnerNetError.
        if (e instanceof ApiException) {
            ApiException exception = (ApiException) e;
            onInnerApiError(exception.getCode(), exception.getMessage(), exception.getData());
        } else if (e instanceof HttpException) {
            /**
             * 服务器异常
             */
            onInnerNetError(e);
        } else if (e instanceof UnknownHostException || e instanceof SocketException) {
            /**
             * 网络异常
             */
            onInnerNetError(e);
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            /**
             * Json解析异常
             */
            onInnerNetError(e);
        } else if (e instanceof NoCacheException) {
            onInnerNetError(e);
        } else if (e instanceof SocketTimeoutException) {
            // The socket's own text is replaced, so onNetError receives "Net Error: Time Out" for
            // every timeout.
            onInnerNetError(new Throwable("Net Error: Time Out"));
        } else {
            onInnerNetError(e);
        }
    }

    /**
     * 请求完成
     */
    @Override
    public void onComplete() {
        if (isUniq) {
            // Marks the tag idle so the next observer using it can start.
            tags.put(tag, false);
        }
    }

    /**
     * 请求异常
     *
     * @param e
     */
    @Override
    public void onError(Throwable e) {
        // The tag is released before dispatching, so an exception thrown by the callbacks, caught
        // below, still leaves it free.
        if (isUniq) {
            tags.put(tag, false);
        }

        // Exceptions from subclass callbacks are printed instead of propagating out of onError.
        try {
            dealError(e);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void onInnerNetError(Throwable e) {
        // Errors whose message contains "url == null" are dropped without calling onNetError; a
        // null message passes the check and is delivered as an empty string.
        if (e.getMessage() == null || !e.getMessage().contains("url == null")) {
            // Kotlin subclasses declare a non-null message, so a missing one is passed as "".
            onNetError(e.getMessage() == null ? "" : e.getMessage());
        }
    }

    /**
     * 请求开始
     */
    @Override
    public void onStart() {
        if (isUniq) {
            // The constructor put the tag in the map, so get returns a flag. If it is true,
            // another observer with this tag has started and not finished, so this one disposes;
            // otherwise it claims the tag.
            if (tags.get(tag)) {
                dispose();
            } else {
                tags.put(tag, true);
            }
        }
    }


    @Override
    public abstract void onNext(T t);


    public void onOtherError(Throwable e) {
    }

    public void onParseError(Throwable e) {
    }

    public void onNoCache() {
    }


    public abstract void onApiError(int errCode, String reset, Object data);

    public abstract void onNetError(String msg);

    /**
     * Overridable hook between dealError and onApiError; by default it forwards the values
     * unchanged.
     */
    public void onInnerApiError(int errCode, String reset, Object data) {
        onApiError(errCode, reset, data);
    }


    /**
     * Leaves isUniq false, so onStart, onComplete and onError never touch the tag map.
     */
    public BaseSubscriber() {
    }


    public BaseSubscriber(boolean isUniq, Object tag) {
        this.isUniq = isUniq;
        // Adds the tag only if absent, so creating another observer while a request with this tag
        // runs does not reset its running flag.
        if (!tags.containsKey(tag)) {
            tags.put(tag, false);
        }
        this.tag = tag;
    }

    /**
     * 构造函数
     *
     * @param context
     */
    public BaseSubscriber(Context context, boolean isUniq, Object tag) {
        // The context is not stored; this behaves exactly like the two-argument constructor.
        this.isUniq = isUniq;
        if (!tags.containsKey(tag)) {
            tags.put(tag, false);
        }
        this.tag = tag;
    }
}
