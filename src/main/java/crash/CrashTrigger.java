package crash;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import cn.dranovel.other.utils.ApplicationSingleton;

/**
 * Crash reporting through Bugly: started once the user has reached the login or main screen, and
 * the test crashes of the test screen.
 */
public class CrashTrigger {

    public static final CrashTrigger getInstance = new CrashTrigger();

    private boolean started;

    private CrashTrigger() {
    }

    /** Starts crash reporting; later calls do nothing. */
    public synchronized void g() {
        Context context = ApplicationSingleton.getInstance.getApplication();
        if (started || context == null) {
            return;
        }
        started = true;
        CrashReport.initCrashReport(context);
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
