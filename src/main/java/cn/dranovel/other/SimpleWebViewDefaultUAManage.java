/*
 * Holds one shared instance that fetches the platform WebView default user-agent string on a
 * shared thread pool and caches it. preloadUA starts the fetch in the background, and getDefaultUA
 * reads whatever value has been cached so far.
 */
package cn.dranovel.other;

import android.content.Context;
import android.webkit.WebSettings;

import cn.dranovel.other.utils.SimpleFixedThreadPool;
import cn.dranovel.simple_network_engine.other.DebugLog;

/**
 * 描述 : 预加载 Android 平台的 WebView 默认 UA
 */
public enum SimpleWebViewDefaultUAManage {
    getInstance;

    public static final String TAG = "AUNVLLZCAY";

    /**
     * Set on the first preloadUA call and never cleared, so later calls do nothing even if the
     * first fetch has not finished yet.
     */
    private boolean isPreloading;

    /** WebView 默认使用的 UA */
    private volatile String defaultUA = "";

    /**
     * 预加载 WebView 的默认 UA
     */
    public void preloadUA(final Context context) {
        if (isPreloading) {
            return;
        }
        isPreloading = true;

        SimpleFixedThreadPool.getInstance
                .getExecutorService().submit(new Runnable() {
                    @Override
                    public void run() {
                        defaultUA = WebSettings.getDefaultUserAgent(context);
                        DebugLog.e( TAG, "WebView_UA = " + defaultUA );
                    }
                });
    }

    /**
     * 获取 WebView 默认使用的 UA
     */
    public String getDefaultUA() {
        // Returns an empty string until the background task has stored the fetched value.
        return defaultUA;
    }
}
