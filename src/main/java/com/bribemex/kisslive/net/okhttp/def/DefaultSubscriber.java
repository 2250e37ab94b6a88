/*
 * Narrows BaseSubscriber so subclasses implement onSuccess, which receives each value from onNext.
 * The single-tag constructor turns on the same-tag check by default.
 */
package com.bribemex.kisslive.net.okhttp.def;

import android.content.Context;

import com.bribemex.kisslive.net.okhttp.base.BaseSubscriber;

/**
 * 简述：默认封装Subscriber
 *
 */
public abstract class DefaultSubscriber<T> extends BaseSubscriber<T> {

    /**
     * No tag and no uniqueness check.
     */
    public DefaultSubscriber() {
    }

    /**
     * Passing only a tag enables uniqueness, so only one request per tag runs at a time.
     */
    public DefaultSubscriber(Object tag) {
        this(true, tag);
    }

    public DefaultSubscriber(boolean isUniq, Object tag) {
        super(isUniq, tag);
    }

    public DefaultSubscriber(Context context, boolean isUniq, Object tag) {
        super(context, isUniq, tag);
    }

    public abstract void onSuccess(T t);

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }
}
