/*
 * Handles the result of one probe request to one of two domains and decides what runs next. An API
 * error or a network error hands the domain to
 * SimpleDomainSwitchingManage.requestDomainTestOnError. A success raises the shared counter
 * currentTimes, adds the time since testBeginTimestamp to that domain's total, and schedules the
 * next probe on the shared handler. When the counter reaches MAX_TIMES on the first domain,
 * probing moves to the second domain, and after the second domain domainTestComplete runs. All of
 * this state is held in static fields of SimpleDomainSwitchingManage, so probes have to run one
 * after another.
 */
package com.bribemex.kisslive.domainswitching;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber;

import org.jetbrains.annotations.Nullable;

public final class DomainTestSubscriber extends DefaultSubscriber<Object> {
    /**
     * This flag records which domain the request probed, true for the first and false for the
     * second. It selects the total that gets the timing and is passed to the failure path.
     */
    final boolean useFirstDomain;

    DomainTestSubscriber(boolean useFirstDomain) {
        super();
        this.useFirstDomain = useFirstDomain;
    }

    @Override
    public void onApiError(int code, @Nullable String errorDesc, @Nullable Object data) {
        DebugLog.e("EJDVOEIRYRTDYDV", "_");
        DebugLog.e("EJDVOEIRYRTDYDV", "requestDomainTest --> onApiError : useFirstDomain = " + this.useFirstDomain + " : code = " + code + " , message = " + errorDesc);
        // Server-reported errors and network errors end in the same failure call for this domain.
        SimpleDomainSwitchingManage.INSTANCE.requestDomainTestOnError(this.useFirstDomain);
    }

    @Override
    public void onNetError(@Nullable String errorMessage) {
        DebugLog.e("EJDVOEIRYRTDYDV", "_");
        DebugLog.e("EJDVOEIRYRTDYDV", "requestDomainTest --> onNetError : useFirstDomain = " + this.useFirstDomain + " , message = " + errorMessage);
        SimpleDomainSwitchingManage.INSTANCE.requestDomainTestOnError(this.useFirstDomain);
    }

    @Override
    public void onSuccess(@Nullable Object result) {
        DebugLog.e("EJDVOEIRYRTDYDV", "_");
        DebugLog.e("EJDVOEIRYRTDYDV", "requestTestInterface --> onSuccess : useFirstDomain = " + this.useFirstDomain);
        // Each domain needs five successes. Only the first four add time, and the fifth ends the
        // round. For example, 100+120+90+110 gives a total of 420.
        SimpleDomainSwitchingManage.currentTimes = SimpleDomainSwitchingManage.currentTimes + 1;
        // The counter is shared by both domains, so only useFirstDomain tells which domain has
        // just finished its round.
        if (SimpleDomainSwitchingManage.currentTimes >= SimpleDomainSwitchingManage.MAX_TIMES) {
            if (this.useFirstDomain) {
                DebugLog.e("EJDVOEIRYRTDYDV", "[FirstDomain] 探测完成, 开始探测 [SecondDomain] -->");
                // The counter restarts so the second domain also gets five successes.
                SimpleDomainSwitchingManage.currentTimes = 0;
                // Posting with a delay lets this callback return before the second domain's first
                // request starts.
                SimpleDomainSwitchingManage.handler.postDelayed(() -> {
                    SimpleDomainSwitchingManage.INSTANCE.requestDomainTest(false);
                }, 100L);
            } else {
                DebugLog.e("EJDVOEIRYRTDYDV", "2个域名全部探测完成, 开始比对2个域名的探测结果, 决定使用哪个域名进行访问 -->");
                // This is reached once, after the second domain's last success, and nothing more
                // is scheduled from here.
                SimpleDomainSwitchingManage.INSTANCE.domainTestComplete();
            }
        } else {
            if (this.useFirstDomain) {
                // Any single failure overwrites this sum with -1 in requestDomainTestOnError.
                SimpleDomainSwitchingManage.testTotalTimeFirstDomain += System.currentTimeMillis() - SimpleDomainSwitchingManage.testBeginTimestamp;
            } else {
                // The time is measured from the same shared testBeginTimestamp that the first
                // domain uses.
                SimpleDomainSwitchingManage.testTotalTimeSecondDomain += System.currentTimeMillis() - SimpleDomainSwitchingManage.testBeginTimestamp;
            }

            // The next request runs after 100 ms, and resetData cancels it if it is still pending.
            SimpleDomainSwitchingManage.handler.postDelayed(() -> {
                SimpleDomainSwitchingManage.INSTANCE.requestDomainTest(this.useFirstDomain);
            }, 100L);
        }
    }
}
