/*
 * Swallows any MyAppException passed to it, because its body is empty.
 */
package com.bribemex.kisslive.util

import com.bribemex.kisslive.api.network.MyAppException

internal object RequestErrorHandler4 : Function1<MyAppException, Unit> {
    override fun invoke(it: MyAppException ) {
    }
}
