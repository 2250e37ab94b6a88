/*
 * Builds the app's shared OkHttp client and Retrofit setup. The client gets TLS settings from
 * NetConfig, a disk cache, persistent cookies, HttpEncryptInterceptor and 20-second timeouts.
 * Response bodies are parsed with GsonManager's Gson.
 */
package com.bribemex.kisslive.api.network

import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.net.okhttp.DirectorManager
import com.bribemex.kisslive.net.okhttp.interceptor.HttpEncryptInterceptor
import com.bribemex.kisslive.net.util.NetConfig
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.bribemex.kisslive.net.okhttp.GsonManager
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import me.hgj.jetpackmvvm.network.BaseNetworkApi

class NetworkApi : BaseNetworkApi() {

    companion object {
        /**
         * The instance is created on first access, and the synchronized lazy makes concurrent
         * first calls share it.
         */
        val INSTANCE: NetworkApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            NetworkApi()
        }
    }

    override fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        return builder.apply {
            val sslSocketFactory = NetConfig.getSocketFactory2()
            val trustManager = NetConfig.getX509TrustManager()
            sslSocketFactory(sslSocketFactory, trustManager)
            //设置缓存
            val cacheDirectory: File = DirectorManager.getCommonHttpCacheDir()
            val cacheDirSize = 100L * 1024L * 1024L // 100 MiB
            // Responses are cached under the common HTTP cache directory, capped at 100 MiB
            // (104,857,600 bytes).
            cache(okhttp3.Cache(cacheDirectory, cacheDirSize))
            // This reads the lazy cookieJar declared below, so cookies are kept in
            // SharedPreferences through SharedPrefsCookiePersistor.
            cookieJar(cookieJar)
            // 拦截器
            addInterceptor(HttpEncryptInterceptor())
            connectTimeout(
                20L,
                TimeUnit.SECONDS
            )
            // Connect, read and write each time out after 20 seconds.
            readTimeout(20L, TimeUnit.SECONDS)
            writeTimeout(20L, TimeUnit.SECONDS)
        }
    }

    val cookieJar: PersistentCookieJar by lazy {
        PersistentCookieJar(
            SetCookieCache(),
            SharedPrefsCookiePersistor(AppApplication.mContext)
        )
    }

    /**
     * Every response body is parsed with the shared Gson from GsonManager.
     */
    override fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder =
        builder.addConverterFactory(GsonConverterFactory.create(GsonManager.getDefaultGson()))

}
