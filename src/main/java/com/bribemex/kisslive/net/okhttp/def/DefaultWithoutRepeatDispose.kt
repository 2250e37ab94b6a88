/*
 * Observer variant that passes each item to onSuccess after the base class has cleared the request
 * key from the shared map.
 */
package com.bribemex.kisslive.net.okhttp.def

import com.bribemex.kisslive.net.okhttp.base.BaseWithoutRepeatDispose

abstract class DefaultWithoutRepeatDispose<T : Any> : BaseWithoutRepeatDispose<T> {
    constructor() : super()
    constructor(key: String) : super(key)
    constructor(key: String, time: Int) : super(key, time)

    override fun onNext(t: T) {
        super.onNext(t)
        onSuccess(t)
    }


    abstract fun onSuccess(t: T)
}
