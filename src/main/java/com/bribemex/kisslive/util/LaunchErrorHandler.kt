/*
 * Throwable callback that ignores whatever error is passed in.
 */
package com.bribemex.kisslive.util

internal object LaunchErrorHandler : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
    }
}
