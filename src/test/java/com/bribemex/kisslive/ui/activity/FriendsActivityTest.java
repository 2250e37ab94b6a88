/*
 * Robolectric tests of FriendsActivity against the test backend reached through TestSession. Each
 * test first creates accounts and follow links with UserApi calls. It then builds the activity on
 * the tab chosen by the "index" extra and reaches that tab's fragment through getFragmentList at
 * the same index. It waits with idleUntil until the fragment's recyclerView is filled before
 * tapping. A tap either starts ProfileActivity or, when JUMP_FRIENDS_CHOOSE is set, ends the
 * activity with a result.
 */
package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.ui.widget.SearchViewNew;

import com.bribemex.kisslive.util.RestartUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The following page lists whom I follow with the count; tapping a row opens that user's profile. A search lists only the names that hold it. */
@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void followingPageListsFollowedUserAndOpensProfile() {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        // The other account is registered before signIn, so the doAttention call below goes out as
        // the signed-in account and follows the registered one.
        String other = TestSession.register(TestSession.newPhone()).user.userId;
        TestSession.signIn();
        // await blocks until the call ends, and assertNoErrors stops the test here rather than
        // later at an empty list.
        await(UserApi.doAttention(other)).assertNoErrors();

        FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class,
                new Intent().putExtra("index", 1)).setup().get();
        // setup() has run the activity through resume, so the tab's fragment has its view and
        // requireView does not throw.
        RecyclerView rv = ((androidx.fragment.app.Fragment) activity.getFragmentList().get(1)).requireView().findViewById(R.id.recyclerView);
        // Rows arrive asynchronously. idleUntil returns false if the condition never holds, and
        // the assert turns that into a failure. The signed-in account follows only the one
        // registered above, so one row and a count of "1" are expected.
        assertTrue(idleUntil(() -> rv.getChildCount() == 1));
        assertEquals("1", ((TextView) activity.findViewById(R.id.userAmountTv)).getText().toString());

        Screens.tap(rv.getChildAt(0));
        // getNextStartedActivity returns the intent that the row tap started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A search that finds no one says so; one for part of a fan's name lists that fan alone, whose row opens their profile. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void searchListsTheFanWhoseNameHoldsIt() {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        // The fans follow this id, so it is read before they are registered.
        String me = TestSession.signIn().user.userId;
        String wael = null;
        // Three fans are created. Each renames itself and follows me while acting as that account
        // through TestSession.as, and only Wael's id is kept for the check at the end.
        for (String name : new String[]{"Basel", "Wael", "Huda"}) {
            RespLogin fan = TestSession.register(TestSession.newPhone());
            // Only the second argument changes per fan; it is the name that the list shows and the
            // search matches.
            TestSession.as(fan, () -> UserApi.updateSelfInfo("", name, "2000-01-01", "1", "", "", ""));
            TestSession.as(fan, () -> UserApi.doAttention(me));
            if (name.equals("Wael")) wael = fan.user.userId;
        }
        // Index 2 opens the fans tab, read back at index 2 on the next line.
        FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class, new Intent().putExtra("index", 2)).setup().get();
        View page = ((androidx.fragment.app.Fragment) activity.getFragmentList().get(2)).requireView();
        RecyclerView rv = page.findViewById(R.id.recyclerView);
        // Both the full count and the last fan's name must show before searching, so the filtered
        // results below are compared against a complete list.
        assertTrue(idleUntil(() -> rv.getChildCount() == 3 && Screens.text(rv, "Huda") != null));

        SearchViewNew search = page.findViewById(R.id.searchView);
        // "Zed" is part of none of the three names, so the empty message must appear.
        search.getEditText().setText("Zed");
        // The condition is always true, so the call serves only to let pending work run after the
        // text change.
        idleUntil(() -> true);
        assertTrue(Screens.text(page, activity.getString(R.string.fans_list_empty)) != null);

        // "Wa" is part of "Wael" only, so Basel and Huda must drop out and the empty message must
        // go.
        search.getEditText().setText("Wa");
        idleUntil(() -> true);
        assertEquals(null, Screens.text(page, activity.getString(R.string.fans_list_empty)));
        assertEquals(null, Screens.text(rv, "Basel"));
        assertEquals(null, Screens.text(rv, "Huda"));
        Screens.tap(Screens.text(rv, "Wael"));
        // The profile intent carries the tapped fan's id under "USER_ID", which must be Wael's.
        assertEquals(wael, shadowOf(activity).getNextStartedActivity().getStringExtra("USER_ID"));
    }

    /** Picking a fan to give a dress to, after a refresh brought in a new fan, returns the fan whose row was tapped. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void pickAfterRefreshReturnsTheTappedFan() {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        String me = TestSession.signIn().user.userId;
        // Two fans are registered. Only Basel follows before the screen opens, so Wael can reach
        // the list only through the refresh.
        RespLogin basel = TestSession.register(TestSession.newPhone()), wael = TestSession.register(TestSession.newPhone());
        TestSession.as(basel, () -> UserApi.updateSelfInfo("", "Basel", "2000-01-01", "1", "", "", ""));
        TestSession.as(wael, () -> UserApi.updateSelfInfo("", "Wael", "2000-01-01", "1", "", "", ""));
        TestSession.as(basel, () -> UserApi.doAttention(me));
        FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class,
                new Intent().putExtra("index", 2).putExtra("JUMP_FRIENDS_CHOOSE", "GiveDress")).setup().get();
        View page = ((androidx.fragment.app.Fragment) activity.getFragmentList().get(2)).requireView();
        RecyclerView rv = page.findViewById(R.id.recyclerView);
        // One row before the refresh: Basel alone.
        assertTrue(idleUntil(() -> rv.getChildCount() == 1 && Screens.text(rv, "Basel") != null));

        // The follow is made after the list loaded, and autoRefresh then reloads the list from the
        // backend.
        TestSession.as(wael, () -> UserApi.doAttention(me));
        ((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).autoRefresh();
        // The test waits for both two rows and Wael's name, so the tap below lands on the
        // refreshed list.
        assertTrue(idleUntil(() -> rv.getChildCount() == 2 && Screens.text(rv, "Wael") != null));
        Screens.tap(Screens.text(rv, "Wael"));
        // The picked fan's id comes back under "userId", a different key from the "USER_ID" that
        // the profile intent uses.
        assertEquals(wael.user.userId, shadowOf(activity).getResultIntent().getStringExtra("userId"));
    }
}
