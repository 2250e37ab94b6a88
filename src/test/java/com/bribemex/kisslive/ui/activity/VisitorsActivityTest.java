/*
 * Two users view one user's profile through getProfileInfo, and the backend's stored visit times
 * are then moved back by editing that user's record. After that, the test signs in as the viewed
 * user again and opens VisitorsActivity. It waits for the visitors list of the fragment flagged
 * "1" to hold two rows. It checks the relative time on the newest row and the month-day date on
 * the older row. Finally it checks that a tap on the newest row starts ProfileActivity for that
 * visitor.
 */
package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.ui.fragment.VisitorsFragment;
import com.bribemex.kisslive.util.RestartUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Someone who looked at my profile shows on my visitors page with when they did; tapping the row opens their profile. */
@RunWith(RobolectricTestRunner.class)
public class VisitorsActivityTest {
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void visitorShowsAndOpensProfile() {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        RespLogin me = TestSession.register(TestSession.newPhone());
        // A first visitor: this sign-in views my profile once.
        TestSession.signIn();
        await(UserApi.getProfileInfo(me.user.userId)).assertNoErrors();
        // The second and newest visitor, whose row must come first and open their profile.
        String visitor = TestSession.signIn().user.userId;
        await(UserApi.getProfileInfo(me.user.userId)).assertNoErrors();
        // the first visit was three days before, the last one a minute before (the stand-in keeps visits newest first, in seconds)
        long[] at = {60, 3 * 86_400};
        // Each entry of "visitors" is an array whose index 1 holds the visit time in seconds;
        // entry 0 is the newest.
        Screens.editUser(me.user.userId, u -> {
            for (int i = 0; i < at.length; i++) {
                JsonArray visit = u.getAsJsonArray("visitors").get(i).getAsJsonArray();
                // The assignment stores the shifted time back in at, so at[1] then holds the older
                // visit's own time in seconds, which the date check reads: a visit at t becomes t
                // − 60 and t − 259200.
                visit.set(1, new JsonPrimitive(at[i] = visit.get(1).getAsLong() - at[i]));
            }
        });
        // Signs back in as the viewed user, so the screen lists that user's visitors.
        MainScreen.signInAs(me);

        VisitorsActivity activity = Robolectric.buildActivity(VisitorsActivity.class).setup().get();
        RecyclerView[] rv = new RecyclerView[1];
        // Polled until the flagged fragment has a view and its list holds both visits.
        assertTrue(idleUntil(() -> (rv[0] = visitorsList(activity)) != null && rv[0].getChildCount() == 2));
        // The visit 60 seconds ago reads as "1 minute ago".
        assertEquals("1 minute ago", ((TextView) rv[0].getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        // The visit three days old is shown as a month-day date in the default locale; at[1] is in
        // seconds, hence the × 1000 to milliseconds.
        assertEquals(new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date(at[1] * 1000)),
                ((TextView) rv[0].getChildAt(1).findViewById(R.id.tv_time)).getText().toString());
        Screens.tap(rv[0].getChildAt(0));
        // The tap starts ProfileActivity with USER_ID set to the newest visitor.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(visitor, next.getStringExtra("USER_ID"));
    }

    /**
     * Returns the recycler view of the VisitorsFragment whose getFlag is "1". Fragments with other
     * flags are skipped. It returns null until that fragment has a view, so idleUntil can poll it.
     */
    private static RecyclerView visitorsList(VisitorsActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VisitorsFragment && "1".equals(((VisitorsFragment) f).getFlag()) && f.getView() != null) {
                return f.requireView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }
}
