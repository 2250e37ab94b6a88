/*
 * Keeps one shared instance that forwards to the crash-report library. One call records the
 * signed-in account, and the other three crash the app on purpose in different ways for testing.
 */
package com.bribemex.kisslive.util;

import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 崩溃上报：登录页和首页打开时记下当前账号，测试页用来触发 Java / ANR / Native 崩溃
 */
public final class CrashTrigger {

    /**
     * This is a field, not a method. The private constructor below keeps it the only instance.
     */
    public static final CrashTrigger getInstance = new CrashTrigger();

    private CrashTrigger() {
    }

    /**
     * 崩溃上报里记下当前登录的账号，未登录时为空
     */
    public void setUserId() {
        CrashReport.setUserId(UserAccountProvider.instance().getUserId());
    }

    public void testJavaCrash() {
        CrashReport.testJavaCrash();
    }

    public void testAnrCrash() {
        CrashReport.testANRCrash();
    }

    public void testNativeCrash() {
        CrashReport.testNativeCrash();
    }
}
