/*
 * Runs the block at once on the caller's thread and returns its result.
 */
package com.bribemex.kisslive.util

internal fun <T> launchBlock(block: Function0<T>): T {
    return block.invoke()
}
