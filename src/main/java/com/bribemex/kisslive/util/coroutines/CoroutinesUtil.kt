/*
 * Starts coroutines on the IO or Main dispatcher from four kinds of scope: GlobalScope, a
 * LifecycleOwner's lifecycleScope, a Lifecycle's coroutineScope, or a LifecycleCoroutineScope
 * itself. Each launch returns its Job. The delayed variants wait on IO, then switch to Main only
 * while the job is still active. The overloads that take the scope as a parameter just forward to
 * the matching extensions. withIO and withMain switch dispatchers inside code that is already
 * suspended.
 */
package com.bribemex.kisslive.util.coroutines

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 协程工具类
 */

object CoroutinesUtil {
    // 全局作用域
    @DSLMarker
    fun launchIO(block: suspend CoroutineScope.() -> Unit) = GlobalScope.launch(Dispatchers.IO, block = block)

    /**
     * GlobalScope ties this job to no lifecycle, so only the returned Job can cancel it.
     */
    @DSLMarker
    fun launchMain(block: suspend CoroutineScope.() -> Unit) = GlobalScope.launch(Dispatchers.Main, block = block)

    /**
     * delay suspends the IO coroutine without holding a thread. With timeMills = 500, block starts
     * on Main about 500 ms later unless the Job is cancelled first. A zero or negative value does
     * not wait at all.
     */
    fun launchMainDelay(block: suspend CoroutineScope.() -> Unit, timeMills: Long) =
        GlobalScope.launch(Dispatchers.IO) {
            delay(timeMills)
            // 确保协程在正常存活状态下，执行 UI 渲染
            if (isActive) {
                // The job completes only after block returns, because withContext waits for it.
                withContext(Dispatchers.Main) {
                    block()
                }
            }
        }

    /**
     * lifecycleScope is cancelled when the owner is destroyed, so this job ends with it.
     */
    @DSLMarker
    fun LifecycleOwner.launchIO(block: suspend CoroutineScope.() -> Unit) =
        lifecycleScope.launch(Dispatchers.IO, block = block)

    @DSLMarker
    fun LifecycleOwner.launchMain(block: suspend CoroutineScope.() -> Unit) =
        lifecycleScope.launch(Dispatchers.Main, block = block)

    /**
     * If the job is cancelled during the delay, delay throws and block never runs. The isActive
     * check covers a cancel that arrives after the delay resumes.
     */
    fun LifecycleOwner.launchMainDelay(block: suspend CoroutineScope.() -> Unit, timeMills: Long) =
        lifecycleScope.launch(Dispatchers.IO) {
            delay(timeMills)
            // 确保协程在正常存活状态下，执行 UI 渲染
            if (isActive) {
                withContext(Dispatchers.Main) {
                    block()
                }
            }
        }

    // Lifecycle扩展
    @DSLMarker
    fun Lifecycle.launchIO(block: suspend CoroutineScope.() -> Unit) =
        coroutineScope.launch(Dispatchers.IO, block = block)

    /**
     * For an owner, lifecycleScope is this same lifecycle.coroutineScope, so the Lifecycle and
     * owner variants behave alike.
     */
    @DSLMarker
    fun Lifecycle.launchMain(block: suspend CoroutineScope.() -> Unit) =
        coroutineScope.launch(Dispatchers.Main, block = block)

    fun Lifecycle.launchMainDelay(block: suspend CoroutineScope.() -> Unit, timeMills: Long) =
        coroutineScope.launch(Dispatchers.IO) {
            delay(timeMills)
            // 确保协程在正常存活状态下，执行 UI 渲染
            if (isActive) {
                withContext(Dispatchers.Main) {
                    block()
                }
            }
        }

    // LifecycleCoroutineScope扩展
    @DSLMarker
    fun LifecycleCoroutineScope.launchIO(block: suspend CoroutineScope.() -> Unit) =
        launch(Dispatchers.IO, block = block)

    /**
     * Inside this extension, launch resolves to the receiver scope's own launch.
     */
    @DSLMarker
    fun LifecycleCoroutineScope.launchMain(block: suspend CoroutineScope.() -> Unit) =
        launch(Dispatchers.Main, block = block)

    fun LifecycleCoroutineScope.launchMainDelay(block: suspend CoroutineScope.() -> Unit, timeMills: Long) =
        launch(Dispatchers.IO) {
            delay(timeMills)
            // 确保协程在正常存活状态下，执行 UI 渲染
            if (isActive) {
                withContext(Dispatchers.Main) {
                    block()
                }
            }
        }

    // The same launches with the scope, lifecycle or owner passed as the first argument (for Kotlin;
    // Java calls the extensions above with the same arguments)
    @JvmName("launchIOWithScope")
    fun launchIO(scope: LifecycleCoroutineScope, block: suspend CoroutineScope.() -> Unit) = scope.launchIO(block)
    @JvmName("launchMainWithScope")
    fun launchMain(scope: LifecycleCoroutineScope, block: suspend CoroutineScope.() -> Unit) = scope.launchMain(block)
    @JvmName("launchMainDelayWithScope")
    fun launchMainDelay(scope: LifecycleCoroutineScope, block: suspend CoroutineScope.() -> Unit, timeMills: Long) = scope.launchMainDelay(block, timeMills)
    @JvmName("launchIOWithLifecycle")
    fun launchIO(lifecycle: Lifecycle, block: suspend CoroutineScope.() -> Unit) = lifecycle.launchIO(block)
    @JvmName("launchMainWithLifecycle")
    fun launchMain(lifecycle: Lifecycle, block: suspend CoroutineScope.() -> Unit) = lifecycle.launchMain(block)
    @JvmName("launchMainDelayWithLifecycle")
    fun launchMainDelay(lifecycle: Lifecycle, block: suspend CoroutineScope.() -> Unit, timeMills: Long) = lifecycle.launchMainDelay(block, timeMills)
    @JvmName("launchIOWithOwner")
    fun launchIO(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit) = owner.launchIO(block)
    @JvmName("launchMainWithOwner")
    fun launchMain(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit) = owner.launchMain(block)
    @JvmName("launchMainDelayWithOwner")
    fun launchMainDelay(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit, timeMills: Long) = owner.launchMainDelay(block, timeMills)

    // 切换线程执行
    @DSLMarker
    suspend fun <T> withIO(block: suspend CoroutineScope.() -> T) = withContext(Dispatchers.IO, block)

    /**
     * Returns block's result of type T. The caller then resumes on its own dispatcher.
     */
    @DSLMarker
    suspend fun <T> withMain(block: suspend CoroutineScope.() -> T) = withContext(Dispatchers.Main, block)
}
