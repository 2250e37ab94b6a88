/*
 * Turns the build mode and a domain into an API base URL, and caches four Retrofit instances: a
 * caching one and a no-cache one for each domain, each built lazily and then reused.
 * getDefaultRetrofit and getDefaultNoCacheRetrofit ensure both domains exist, then pick one by
 * HttpUrlProvider.USE_DEFAULT_DOMAIN on every call, so a domain switch needs no rebuild. A base
 * URL is fixed when its instance is built, so the override property and mode must be settled
 * before initHttpEngine or the first API call.
 */
package com.bribemex.kisslive.net.apis;

import android.text.TextUtils;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.BuildConfig;
import com.bribemex.kisslive.net.HttpUrlProvider;
import com.bribemex.kisslive.net.okhttp.OkHttpManager;
import com.bribemex.kisslive.net.okhttp.OkType;
import com.bribemex.kisslive.net.okhttp.converter.DefaultConvertFactory;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public abstract class BaseApi {
    public static final String API = "/api";

    /**
     * System property that, when set, is the API server for every mode and domain.
     */
    public static final String API_SERVER_PROPERTY = "kisslive.api.server";

    /**
     * The first-domain getter and getDefaultRetrofit share this field, so whichever runs first
     * builds the instance that both return.
     */
    private static Retrofit defaultRetrofitUseFirstDomain ;
    private static Retrofit defaultNoCacheRetrofitUseFirstDomain;

    private static Retrofit defaultRetrofitUseSecondDomain ;
    private static Retrofit defaultNoCacheRetrofitUseSecondDomain;

    /**
     * Builds and returns only the first-domain instance, whatever the domain flag says.
     */
    protected static Retrofit getDefaultRetrofitUseFirstDomain()  {
        if (defaultRetrofitUseFirstDomain == null) {
            DefaultConvertFactory converterFactory = DefaultConvertFactory.create();
            defaultRetrofitUseFirstDomain = new Retrofit.Builder()
                    .baseUrl(getApiServer(HttpUrlProvider.FIRST_DOMAIN))
                    .addConverterFactory(converterFactory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(OkHttpManager.getOkhttpClient(OkType.COMMON))
                    .build();
        }
        return defaultRetrofitUseFirstDomain;
    }

    protected static Retrofit getDefaultRetrofitUseSecondDomain()  {
        if (defaultRetrofitUseSecondDomain == null) {
            DefaultConvertFactory converterFactory = DefaultConvertFactory.create();
            defaultRetrofitUseSecondDomain = new Retrofit.Builder()
                    .baseUrl(getApiServer(HttpUrlProvider.SECOND_DOMAIN))
                    .addConverterFactory(converterFactory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(OkHttpManager.getOkhttpClient(OkType.COMMON))
                    .build();
        }
        return defaultRetrofitUseSecondDomain;
    }

    public static String getApiServer() {
        return getApiServer(HttpUrlProvider.getCurrentDomain());
    }

    /**
     * With the override property set, the result depends only on whether that property text occurs
     * within the current online URL.
     */
    public static boolean isOnlineEncrypt() {
        return HttpUrlProvider.getApiServerOnlineEncrypt().contains(getApiServer(""));
    }

    public static boolean isTestEncrypt() {
        return HttpUrlProvider.getApiServerTestEncrypt().contains(getApiServer(""));
    }

    public static boolean isPreviewEncrypt() {
        // Unlike the two checks above, this needs an exact match and passes the current domain.
        return TextUtils.equals(getApiServer(HttpUrlProvider.getCurrentDomain()), HttpUrlProvider.getApiServerPreviewEncrypt());
    }

    public static String getApiServer(@NotNull String domain) {
        // A run on this machine names its own server (e.g. http://127.0.0.1:8080) here.
        String apiServer = System.getProperty(API_SERVER_PROPERTY);
        // TextUtils.isEmpty treats null and "" alike, so an unset or blank property falls through
        // to the mode switch.
        if (!TextUtils.isEmpty(apiServer)) {
            return apiServer;
        }

        switch (BuildConfig.mode) {
            case ONLINE:
                // Only ONLINE uses the domain argument. TEST reads getCurrentDomain at build time,
                // so building the second-domain instance while USE_DEFAULT_DOMAIN is true yields a
                // test URL on FIRST_DOMAIN.
                return HttpUrlProvider.getApiServerOnlineEncrypt(domain);
            case TEST:
                return HttpUrlProvider.getApiServerTestEncrypt();
            case PREVIEW:
                return HttpUrlProvider.getApiServerPreviewEncrypt();
            case LOCAL:
                return "http://192.168.2.116:8080";
        }
        // Reached only when the mode matches none of the cases above.
        return "";
    }



    /**
     * Builds the no-cache instances for both domains before choosing, so switching the flag later
     * needs no further setup.
     */
    protected static Retrofit getDefaultNoCacheRetrofit() {
        if (defaultNoCacheRetrofitUseFirstDomain == null) {
            DefaultConvertFactory converterFactory = DefaultConvertFactory.create();
            defaultNoCacheRetrofitUseFirstDomain = new Retrofit.Builder()
                    .baseUrl(getApiServer(HttpUrlProvider.FIRST_DOMAIN))
                    .addConverterFactory(converterFactory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(OkHttpManager.getOkhttpClient(OkType.NO_CACHE))
                    .build();
        }
        if (defaultNoCacheRetrofitUseSecondDomain == null) {
            DefaultConvertFactory converterFactory = DefaultConvertFactory.create();
            defaultNoCacheRetrofitUseSecondDomain = new Retrofit.Builder()
                    .baseUrl(getApiServer(HttpUrlProvider.SECOND_DOMAIN))
                    .addConverterFactory(converterFactory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(OkHttpManager.getOkhttpClient(OkType.NO_CACHE))
                    .build();
        }

        // The choice is made per call, so callers that keep the returned instance will not follow
        // a later domain switch.
        return HttpUrlProvider.USE_DEFAULT_DOMAIN?defaultNoCacheRetrofitUseFirstDomain:defaultNoCacheRetrofitUseSecondDomain;
    }

    protected static Retrofit getDefaultRetrofit() {
        if (defaultRetrofitUseFirstDomain == null) {
            DefaultConvertFactory converterFactory = DefaultConvertFactory.create();
            defaultRetrofitUseFirstDomain = new Retrofit.Builder()
                    .baseUrl(getApiServer(HttpUrlProvider.FIRST_DOMAIN))
                    .addConverterFactory(converterFactory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(OkHttpManager.getOkhttpClient(OkType.COMMON))
                    .build();
        }
        if (defaultRetrofitUseSecondDomain == null) {
            DefaultConvertFactory converterFactory = DefaultConvertFactory.create();
            defaultRetrofitUseSecondDomain = new Retrofit.Builder()
                    .baseUrl(getApiServer(HttpUrlProvider.SECOND_DOMAIN))
                    .addConverterFactory(converterFactory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(OkHttpManager.getOkhttpClient(OkType.COMMON))
                    .build();
        }
        return HttpUrlProvider.USE_DEFAULT_DOMAIN?defaultRetrofitUseFirstDomain:defaultRetrofitUseSecondDomain;
    }

    /**
     * Builds the Retrofit instances for both domains up front.
     */
    public static void initHttpEngine() {
        DebugLog.e("EJDVOEIRYRTDYDV", "_");
        DebugLog.e("EJDVOEIRYRTDYDV", "BaseApi : initHttpEngine -->");

        // Calling both getters builds all four instances now, fixing their base URLs with the
        // current property and mode.
        getDefaultNoCacheRetrofit();
        getDefaultRetrofit();
    }
}
