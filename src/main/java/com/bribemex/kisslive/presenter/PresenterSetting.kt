/*
 * Presenter for a settings screen: it reads and changes server-side settings through AppApi and
 * UserApi, measures and clears the Glide photo cache, fetches the about-page URL and logs out,
 * reporting each result to a nullable ViewSetting. Every network request calls showLoading first,
 * and every callback branch calls hideLoading. Only loadSetting, setStrangerMsg and
 * setSpecialSwitch tie their subscriptions to the view's lifecycle through AutoDispose. Cache
 * measuring runs through an Rx scheduler helper, and cache clearing runs in a coroutine that moves
 * between IO and Main dispatchers.
 */
package com.bribemex.kisslive.presenter

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespLogout
import com.bribemex.kisslive.net.bean.resp.RespSetting
import com.bribemex.kisslive.net.bean.resp.RespSettingAbout
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewSetting
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.logWTF
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.observers.DisposableObserver
import java.io.File
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * All view calls use safe calls, so a null view makes each UI step do nothing while requests still
 * run.
 */
class PresenterSetting @Inject constructor(private var view: ViewSetting?) {

    @SuppressLint("CheckResult")
    fun loadSetting() {
        view?.showLoading()
        AppApi.getSetting()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view?.lifeCycle())))
            .subscribe(object : DefaultSubscriber<RespSetting>() {
                // A successful response with a null body is routed to onNetError(null), so the
                // user sees the generic network error instead of an empty screen.
                override fun onSuccess(bean: RespSetting?) {
                    if (bean != null) {
                        view?.hideLoading()
                        view?.bindSetting(bean)
                    } else {
                        onNetError(null)
                    }
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    view?.hideLoading()
                    // API errors show the server's own message rather than the generic network
                    // string.
                    toastNow(msg)
                }

                override fun onNetError(msg: String?) {
                    view?.hideLoading()
                    toastNow(R.string.net_error)
                }
            })
    }

    @SuppressLint("CheckResult")
    fun setStrangerMsg(turnOn: Boolean) {
        view?.showLoading()
        AppApi.setStrangerMsg(turnOn)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view?.lifeCycle())))
            .subscribe(object : DefaultSubscriber<Any>() {
                // Success only hides loading; nothing here changes the view's switch, so the view
                // keeps whatever state it already shows.
                override fun onSuccess(bean: Any?) {
                    view?.hideLoading()
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    view?.hideLoading()
                    toastNow(msg)
                }

                override fun onNetError(msg: String?) {
                    view?.hideLoading()
                    toastNow(R.string.net_error)
                }
            })
    }

    /**
     * Each unit comes from integer division, so the value is already whole before BigDecimal and
     * HALF_UP rounding leaves it unchanged. For example, 1,572,864 bytes gives 1536 K, then 1 M
     * and 0 G, so the result is "1 M". Anything under 1024 bytes returns "0 K".
     */
    fun getFormatSize(size: Long): String {
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return "0 K"
        }
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            val result1 = BigDecimal(kiloByte.toString())
            return result1
                    .setScale(0, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " K"
        }
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            val result2 = BigDecimal(megaByte.toString())
            return (result2
                    .setScale(0, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " M")
        }
        val teraBytes = gigaByte / 1024
        return if (teraBytes < 1) {
            val result3 = BigDecimal(gigaByte.toString())
            (result3
                    .setScale(0, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " GB")
        } else {
            // The Long constructor is used here, while the other branches build the BigDecimal
            // from a string.
            val result4 = BigDecimal(teraBytes).setScale(0, BigDecimal.ROUND_HALF_UP)
            result4.toPlainString().toString() + " TB"
        }
    }

    /**
     * totalSize is captured by both the source lambda and the observer. The source only adds to it
     * and then completes without emitting, so the size is shown from onComplete. onError shows
     * whatever partial total had been summed when the failure happened.
     */
    @SuppressLint("CheckResult")
    fun getCacheSize() {
        var totalSize = 0L
        // Unlike the network calls, this subscription is not bound to the view's lifecycle.
        Observable.create(ObservableOnSubscribe<String> { e ->
            view?.context()?.let {
                totalSize += getDirSize(Glide.getPhotoCacheDir(it))
            }
            e.onComplete()
        })
            .compose(RxSchedulersHelper.threadOnNewMain<String>())
            .subscribe(object : DisposableObserver<String>() {
                override fun onComplete() {
                    view?.showCache(getFormatSize(totalSize))
                }

                override fun onNext(aVoid: String) {
                    view?.showCache(getFormatSize(totalSize))
                }

                override fun onError(e: Throwable) {
                    view?.showCache(getFormatSize(totalSize))
                }
            })


    }

    /**
     * Walks the tree recursively and returns 0 for a null or non-directory argument.
     */
    private fun getDirSize(dir: File?): Long {
        if (dir == null) {
            return 0
        }
        if (!dir.isDirectory) {
            return 0
        }
        var dirSize: Long = 0
        val files = dir.listFiles()
        for (file in files) {
            if (file.isFile) {
                dirSize += file.length()
            } else if (file.isDirectory) {
                // A subdirectory's own length() is counted as well as its contents, so the total
                // includes directory entry sizes.
                dirSize += file.length()
                dirSize += getDirSize(file) // 递归调用继续统计
            }
        }
        return dirSize
    }

    fun deleteAppCache() {
        view?.showLoading()
        // lifecycleScope cancels this coroutine when the lifecycle is destroyed. The view is
        // notified only after clearCache has fully returned.
        view?.lifeCycle()?.lifecycleScope?.let { scope ->
            CoroutinesUtil.launchMain(scope) {
                view?.context()?.let { clearCache(it) }
                view?.hideLoading()
                view?.clearCacheComplete()
            }
        }
    }

    /**
     * Glide requires clearMemory on the main thread and clearDiskCache off it. That is why the
     * memory clear switches to Main inside the IO block and the disk clear runs after it on IO.
     */
    private suspend fun clearCache(context: Context) {
        withContext(Dispatchers.IO) {
            try {
                withContext(Dispatchers.Main) {
                    Glide.get(context).clearMemory()
                }
                Glide.get(context).clearDiskCache()
                // Removes the two named WebView databases as part of the cache clear.
                context.deleteDatabase("webview.db")
                context.deleteDatabase("webviewCache.db")
            } catch (e: Exception) {
                logWTF(e.message)
            }
        }
    }

    fun getAboutUrl() {
        view?.showLoading()
        // Requests the agreement keyed "aboutUs". If the body is null, goToWeb receives null.
        AppApi.getSystemAgreement("aboutUs")
            .subscribe(object : DefaultSubscriber<RespSettingAbout>() {
                override fun onSuccess(bean: RespSettingAbout?) {
                    view?.hideLoading()
                    view?.goToWeb(bean?.url)
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    view?.hideLoading()
                    toast(msg)
                }

                override fun onNetError(msg: String?) {
                    view?.hideLoading()
                    toast(R.string.net_error)
                }
            })
    }
    fun logout() {
        view?.showLoading()
        AppApi.appLogout()
            .subscribe(object : DefaultSubscriber<RespLogout>() {
                // The cached NIM id and password are cleared only on success, before
                // logoutSuccess, so the view sees them already cleared. On failure they stay
                // cached.
                override fun onSuccess(bean: RespLogout?) {
                    view?.hideLoading()
                    CommonInfoProvider.cacheNIMId =null
                    CommonInfoProvider.cacheNIMPwd = null
                    view?.logoutSuccess()
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    view?.hideLoading()
                    toast(msg)
                }

                override fun onNetError(msg: String?) {
                    view?.hideLoading()
                    toast(R.string.net_error)
                }
            })
    }

    @SuppressLint("CheckResult")
    fun setSpecialSwitch(type: Int) {
        view?.showLoading()
        UserApi.specialSwitch(type)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view?.lifeCycle())))
            .subscribe(object : DefaultSubscriber<Any>() {
                override fun onSuccess(bean: Any?) {
                    view?.hideLoading()
                    when (type) {
                        1 -> {
                            //动作行为点击-->极速模式
                            behavior("设置页面", true, "极速模式", if (UserAccountProvider.instance().isFastMode()) "关闭" else "开启")
                            view?.bindFastModeSwitch()
                        }
                        2 -> {
                            //动作行为点击-->隐身进房
                            behavior("设置页面", true, "隐身进房", if (UserAccountProvider.instance().isInvisibilityJoin()) "关闭" else "开启")
                            view?.bindInvisibilityJoinSwitch()
                        }
                    }
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    view?.hideLoading()
                    // API errors for either type go to the invisibility-join error handler, with a
                    // null message passed as an empty string together with the server code.
                    view?.openInvisibilityJoinSwitchError(msg ?: "", code)
                }

                override fun onNetError(msg: String?) {
                    view?.hideLoading()
                    toastNow(R.string.net_error)
                }
            })
    }

}
