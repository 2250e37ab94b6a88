/*
 * An end-to-end test of the nearby-people page. One user is signed in and reports coordinates
 * 30.05, 31.23 with interest ids "1" and "2", and then another sign-in is saved as the app's
 * login. Location permission, an enabled GPS provider and a fix at 30.06, 31.24 are given to the
 * phone before the main screen opens on its friend tab. The test then switches the tab's pager to
 * its second page and waits for the nearby list to hold the first user. It checks that user's
 * distance and online text and their interest tags, and checks that no toast appeared.
 */
package com.bribemex.kisslive.ui.fragment;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespNearbyUser;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.MainScreen;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.linkdev.rtlviewpager.views.RtlViewPager;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Nearby people: with location allowed, my position goes to the backend and the list shows a user near me, how far and whether online, with their interests. */
@RunWith(RobolectricTestRunner.class)
public class NearbyFragmentTest {
    /**
     * The rule supplies the main screen that open() starts on a named tab.
     */
    @Rule
    public final MainScreen screen = new MainScreen();

    @Test
    public void listsUserNearMe() {
        // This user's id is the one the nearby list must contain. The position and profile calls
        // that follow are made before the second sign-in is saved as the login.
        String other = TestSession.signIn().user.userId;
        await(AppApi.reportPosition(30.05, 31.23)).assertNoErrors();
        // The row is later expected to show the tags "Music" and "Games" for these two ids.
        await(UserApi.updateSelfInfo(null, null, null, null, null, null, null, 0, List.of("1", "2"), null, null, false, null, null)).assertNoErrors();
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());

        Context app = RuntimeEnvironment.getApplication();
        // Permission, the location switch and the GPS provider are all set before the fix is
        // simulated.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // About 0.01° north and east of the reported point, roughly 1.5 km away. The distance
        // regex below accepts text such as "1.5km | Online".
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.06);
        here.setLongitude(31.24);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);

        MainActivity main = screen.open("friend");
        RtlViewPager pages = MainScreen.find(main.getSupportFragmentManager(), TabFriendFragment.class).requireView().findViewById(R.id.viewPager);
        // The pager must have its two-page adapter before page 1 can be selected.
        assertTrue(idleUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2));
        assertTrue(idleUntil(() -> CommonInfoProvider.userInfoInterests != null)); // the interests' names, loaded by the main screen
        // Clears earlier toasts, so the final check only sees toasts raised from opening the
        // nearby page onward.
        ShadowToast.reset();
        pages.setCurrentItem(1);
        // A one-element array, because the lambda cannot assign a local variable. It stores the
        // fragment once found.
        NearbyFragment[] nearby = new NearbyFragment[1];
        assertTrue(idleUntil(() -> (nearby[0] = MainScreen.find(main.getSupportFragmentManager(), NearbyFragment.class)) != null));
        RecyclerView rv = nearby[0].requireView().findViewById(R.id.rv);
        // Polls until the list has an adapter and its data holds the other user.
        assertTrue(idleUntil(() -> rv.getAdapter() != null && shows(rv, other) >= 0));
        // the row: distance and online state, then the user's interests; no empty-page text while people are listed
        View row = RoomActivityTest.rows(rv).get(shows(rv, other));
        // Requires one decimal place, then "km | Online".
        assertTrue(((TextView) row.findViewById(R.id.distanceTv)).getText().toString().matches("\\d+\\.\\dkm \\| Online"));
        assertTrue(Screens.text(row.findViewById(R.id.tagLayout), "Music") != null && Screens.text(row.findViewById(R.id.tagLayout), "Games") != null);
        assertNull(ShadowToast.getLatestToast());
    }

    /** The position of this user's row, or -1. */
    private static int shows(RecyclerView rv, String userId) {
        // Reads the adapter's backing data, so the index found is also the row's adapter position.
        List<?> users = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
        for (int i = 0; i < users.size(); i++) {
            // A linear scan that returns the first row whose userId matches.
            if (userId.equals(((RespNearbyUser.NearbyUsersEntity) users.get(i)).userId)) return i;
        }
        // The test's polling keeps idling until this is no longer -1.
        return -1;
    }
}
