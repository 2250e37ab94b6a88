/*
 * Checks that a user deep link reaches the profile screen. The view intent is handed to
 * SchemeActivity, which must finish at once and start the splash screen. A main screen is then set
 * up, and the test polls until the main screen starts ProfileActivity for the linked user.
 */
package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.bribemex.kisslive.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A kisslive://open link to a user starts the app and, once the main screen is up, opens that user's profile. */
@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {
    @Test
    public void userLinkOpensProfile() {
        // A second account is registered first, so the link carries the id of an account that
        // exists, distinct from the signed-in user.
        String other = TestSession.register(TestSession.newPhone()).user.userId;
        TestSession.signIn();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kisslive://open?type=user&id=" + other));
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, link).setup().get();
        assertTrue(scheme.isFinishing());
        Intent launch = shadowOf(scheme).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent[] profile = new Intent[1];
        // The profile is started after the main screen loads, so the application's
        // started-activity queue is polled. Each poll removes one intent and skips anything that
        // is not ProfileActivity. The one-slot array lets the lambda keep the match.
        assertTrue(idleUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(ProfileActivity.class.getName())) {
                profile[0] = next;
            }
            return profile[0] != null;
        }));
        // The URI form of the intent includes its extras, so the user id must show up in it; on
        // failure the message prints that URI.
        assertTrue(profile[0].toUri(0), profile[0].toUri(0).contains(other));
        main.destroy();
    }
}
