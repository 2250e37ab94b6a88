/*
 * Chooses between two API domains at app start by timing a probe request against each. appStart
 * resets state and, after one second on the main thread, probes the first domain. A failed probe
 * records -1 for that domain: a first-domain failure moves on to the second domain, and a
 * second-domain failure goes straight to domainTestComplete. domainTestComplete compares the two
 * results and sets HttpUrlProvider.USE_DEFAULT_DOMAIN. All state is static and shared, and
 * resetData clears it and cancels both pending delayed probes and the running request.
 */
package com.bribemex.kisslive.domainswitching;

import android.os.Handler;
import android.os.Looper;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.net.HttpUrlProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.BaseApi;
import com.bribemex.kisslive.net.apis.RoomApi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import io.reactivex.disposables.Disposable;

/**
 * 本地动态域名切换
 */
public final class SimpleDomainSwitchingManage {

    //单例(线程安全)
    @NotNull
    public static final SimpleDomainSwitchingManage INSTANCE = new SimpleDomainSwitchingManage();
    private SimpleDomainSwitchingManage() {
    }

    static final int MAX_TIMES = 5;
    @NotNull
    static final Handler handler = new Handler(Looper.getMainLooper());
    static int currentTimes = 0;

    /**
     * Set at the start of each probe.
     */
    static long testBeginTimestamp = 0L;
    /**
     * -1 marks a failed probe, and 0 is the value after a reset.
     */
    static long testTotalTimeFirstDomain = 0L;
    static long testTotalTimeSecondDomain = 0L;

    @Nullable
    private static Disposable requestTestInterfaceDisposable = null;

    /**
     * Starts timing, cancels any earlier probe, then subscribes a DomainTestSubscriber that
     * carries which domain is being probed.
     */
    void requestDomainTest(final boolean useFirstDomain) {
        DebugLog.e("EJDVOEIRYRTDYDV","_");
        DebugLog.e("EJDVOEIRYRTDYDV","requestDomainTest --> begin : useFirstDomain = " + useFirstDomain);
        testBeginTimestamp = System.currentTimeMillis();
        if (requestTestInterfaceDisposable != null) {
            requestTestInterfaceDisposable.dispose();
        }
        requestTestInterfaceDisposable = RoomApi.INSTANCE.domainTest(useFirstDomain)
                .subscribeWith(new DomainTestSubscriber(useFirstDomain));
    }

    /**
     * A first-domain failure schedules the second-domain probe after 100 ms, so both domains are
     * still measured. A second-domain failure decides at once from whatever the first probe
     * recorded.
     */
    void requestDomainTestOnError(boolean useFirstDomain) {
        if (useFirstDomain) {
            DebugLog.e("EJDVOEIRYRTDYDV", "请求 [FirstDomain] 接口失败, 开始请求 [SecondDomain] 接口 -->");
            testTotalTimeFirstDomain = -1L;
            currentTimes = 0;
            handler.postDelayed(() -> requestDomainTest(false), 100);
        } else {
            DebugLog.e("EJDVOEIRYRTDYDV", "请求 [SecondDomain] 接口失败, 开始比对2个域名的探测结果, 决定使用哪个域名进行访问 -->");
            testTotalTimeSecondDomain = -1L;
            domainTestComplete();
        }
    }

    private void resetData() {
        DebugLog.e("EJDVOEIRYRTDYDV","_");
        DebugLog.e("EJDVOEIRYRTDYDV","resetData -->");
        currentTimes = 0;
        testBeginTimestamp = 0;
        testTotalTimeFirstDomain = 0;
        testTotalTimeSecondDomain = 0;
        if (requestTestInterfaceDisposable != null) {
            requestTestInterfaceDisposable.dispose();
        }
        // Passing null removes every pending runnable on the handler, which includes delayed
        // probes from appStart or requestDomainTestOnError.
        handler.removeCallbacksAndMessages(null);
    }

    void domainTestComplete() {
        DebugLog.e("EJDVOEIRYRTDYDV","_");
        DebugLog.e("EJDVOEIRYRTDYDV","domainTestComplete(域名探测完成) --> "
                + "testTotalTimeFirstDomain = " + testTotalTimeFirstDomain + " , "
                + "testTotalTimeSecondDomain = " + testTotalTimeSecondDomain);
        // Decision table: if both are -1, nothing switches and only a report is sent; if one is
        // -1, the other domain wins; otherwise the smaller time wins, and a tie goes to the second
        // domain, for example 150 vs 150 picks the second and 80 vs 200 picks the first.
        if (testTotalTimeFirstDomain == -1 && testTotalTimeSecondDomain == -1) {
            //2个域名全部探测失败, 不需要切换域名
            DebugLog.e("EJDVOEIRYRTDYDV", "2个域名全部探测失败, 不需要切换域名 -->");
            AppApi.uploadBehavior("APP启动", "域名探测完成", "2个域名全部探测失败");
            resetData();
        } else if (testTotalTimeFirstDomain == -1) {
            //FirstDomain 域名探测失败, 直接切换到 SecondDomain
            DebugLog.e("EJDVOEIRYRTDYDV", "FirstDomain 域名探测失败, 直接切换到 SecondDomain -->");
            switchingDomain(false);
        } else if (testTotalTimeSecondDomain == -1) {
            //SecondDomain 域名探测失败, 直接切换到 FirstDomain
            DebugLog.e("EJDVOEIRYRTDYDV", "SecondDomain 域名探测失败, 直接切换到 FirstDomain -->");
            switchingDomain(true);
        } else {
            //2个域名均探测成功, 比对哪个域名更优秀
            if (testTotalTimeFirstDomain < testTotalTimeSecondDomain) {
                //FirstDomain 探测耗时更短, 使用 FirstDomain
                DebugLog.e("EJDVOEIRYRTDYDV", "FirstDomain 域名探测耗时更短, 使用 FirstDomain -->");
                switchingDomain(true);
            } else {
                //SecondDomain 探测耗时更短, 使用 SecondDomain
                DebugLog.e("EJDVOEIRYRTDYDV", "SecondDomain 域名探测耗时更短, 使用 SecondDomain -->");
                switchingDomain(false);
            }
        }
    }

    /**
     * @param useFirstDomain 是否使用首选域名
     */
    private void switchingDomain(boolean useFirstDomain) {
        // Copied before resetData zeroes the statics, so the upload reports the measured values,
        // for example 230 and -1, instead of 0 and 0. After the reset the chosen flag is written
        // into HttpUrlProvider.
        final long testTotalTimeFirstDomain = SimpleDomainSwitchingManage.testTotalTimeFirstDomain;
        final long testTotalTimeSecondDomain = SimpleDomainSwitchingManage.testTotalTimeSecondDomain;
        //reset data
        resetData();
        //切换最新域名
        HttpUrlProvider.USE_DEFAULT_DOMAIN = useFirstDomain;
        DebugLog.e("EJDVOEIRYRTDYDV","_");
        DebugLog.e("EJDVOEIRYRTDYDV","switchingDomain --> 最新域名 = " + HttpUrlProvider.getCurrentDomain());
        DebugLog.showDebugToast(HttpUrlProvider.USE_DEFAULT_DOMAIN ? "当前域名 (primary-host.example)" : "当前域名 (backup-host.example)");
        //upload
        AppApi.uploadBehavior("APP启动", "域名探测完成", "域名探测完成"
                , useFirstDomain ? "primary-host.example" : "backup-host.example"
                , String.valueOf(testTotalTimeFirstDomain)
                , String.valueOf(testTotalTimeSecondDomain)
        );
    }

    /**
     * Does nothing unless BaseApi.isOnlineEncrypt is true. It resets first, so calling it again
     * cancels an earlier scheduled or running probe before the first-domain probe is queued one
     * second later.
     */
    public final void appStart() {
        DebugLog.e("EJDVOEIRYRTDYDV","_");
        DebugLog.e("EJDVOEIRYRTDYDV","appStart -->");
        if (!BaseApi.isOnlineEncrypt()) {
            DebugLog.e("EJDVOEIRYRTDYDV","只有【正式线】才支持域名切换！！！");
            return;
        }
        //reset data
        resetData();
        //先请求 FirstDomain
        handler.postDelayed(() -> requestDomainTest(true), 1000);
    }

}
