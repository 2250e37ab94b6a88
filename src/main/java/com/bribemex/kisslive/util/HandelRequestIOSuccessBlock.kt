/*
 * Passes the value straight to the success callback on the calling thread.
 */
package com.bribemex.kisslive.util

internal fun <T> handelRequestIOSuccessBlock(success: Function1<T, Unit>, t: T) {
    success.invoke(t)
}
