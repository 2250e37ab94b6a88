/*
 * Sends two install-referrer broadcasts, one blank and one made unique, before the main screen is
 * set up. It then polls the test server until the unique referrer shows up tagged with the
 * signed-in user, and checks that no recorded referrer is the blank one.
 */
package com.bribemex.kisslive.app;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.ui.activity.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The install referrer the store broadcasts reaches the backend once the signed-in main screen is up; a blank one is dropped. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {
    @Test
    public void reportsTheInstallReferrer() {
        String me = TestSession.signIn().user.userId;
        // System.nanoTime makes the referrer unique to this run, so reported cannot match a record
        // another test left on the shared server.
        String referrer = "utm_source=friend&utm_campaign=c" + System.nanoTime();
        // Both broadcasts go out before MainActivity exists, so the test covers referrers received
        // before the signed-in main screen is up.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", " "));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(idleUntil(() -> reported(me, referrer)));
        // This runs only after the wait and scans every referrer record, so a blank entry from any
        // user fails the test.
        for (Map<String, Object> r : TestSession.SERVER.received("referrers")) assertNotEquals(" ", r.get("referrer"));
        main.destroy();
    }

    /**
     * True only when a single record carries both this user in "from" and this exact referrer;
     * matching the referrer alone could accept another user's upload.
     */
    private static boolean reported(String user, String referrer) {
        for (Map<String, Object> r : TestSession.SERVER.received("referrers")) {
            if (user.equals(r.get("from")) && referrer.equals(r.get("referrer"))) return true;
        }
        return false;
    }
}
