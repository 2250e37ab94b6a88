/*
 * Robolectric tests of the Me tab on the main screen, at a phone-sized 360 by 780 dp screen. The
 * tests first set up backend data: another account to follow, a room guest with a car, or the
 * backend's own rows. They then sign in, save the login with CommonInfoProvider and open the main
 * screen on the "mine" tab through the MainScreen rule. Because the tab fills in asynchronously,
 * they wait with idleUntil before acting. Most checks tap an entry through the tapped helpers,
 * which scroll the entry into full view first, and then read the Intent the rule recorded for the
 * started screen.
 */
package com.bribemex.kisslive.ui.fragment;

import static com.bribemex.kisslive.TestSession.as;
import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.model.TabMeItemConfig;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.ui.activity.FeedBackActivity;
import com.bribemex.kisslive.ui.activity.FriendsActivity;
import com.bribemex.kisslive.ui.activity.HtmlWebViewX5Activity;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.MainScreen;
import com.bribemex.kisslive.ui.activity.ParkingLotActivity;
import com.bribemex.kisslive.ui.activity.SettingActivity;
import com.bribemex.kisslive.ui.activity.WalletActivity;
import com.bribemex.kisslive.ui.adapter.TabMeItemAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The Me tab in the main screen, at a phone's size: shows my counts from the backend and opens my following list; it
 * scrolls to its entries above the tab bar, and a touch on Settings, Wallet or Level opens its screen (Level the web
 * page that the backend's start-up data names); the rows that the backend adds open their screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class TabMeFragmentTest {
    @Rule
    public final MainScreen screen = new MainScreen();

    @Test
    public void showsCountsAndOpensFollowing() {
        // The second account is registered before the sign-in, and the follow at 61 runs with the
        // session saved at 60, so the following count is expected to reach exactly 1.
        String other = TestSession.register(TestSession.newPhone()).user.userId;
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());
        await(UserApi.doAttention(other)).assertNoErrors();

        MainActivity main = screen.open("mine");
        TextView following = main.findViewById(R.id.followingNumTv);
        // The count comes from the backend after the tab loads, so the test polls until the text
        // reads "1" instead of reading it once.
        assertTrue(idleUntil(() -> "1".equals(following.getText().toString())));

        Intent next = tapped(main, R.id.followingClickView);
        assertEquals(FriendsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("index", -1));
    }

    @Test
    public void opensSettingsWalletAndTheLevelPage() {
        // vipUrl is a static field, so a value left by an earlier test would pass the wait at 77
        // at once; clearing it makes the wait pass only after this screen's start-up data has set
        // it again.
        CommonInfoProvider.vipUrl = "";
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());
        MainActivity main = screen.open("mine");
        assertTrue(idleUntil(() -> !CommonInfoProvider.vipUrl.isEmpty()));

        assertEquals(SettingActivity.class.getName(), tapped(main, R.id.menu_settingsClick).getComponent().getClassName());
        assertEquals(WalletActivity.class.getName(), tapped(main, R.id.menu_wallet).getComponent().getClassName());
        Intent level = tapped(main, R.id.menu_level);
        assertEquals(HtmlWebViewX5Activity.class.getName(), level.getComponent().getClassName());
        // The expected address is built from the test server's base URL, so the Level tap must use
        // the page address that came from this backend.
        assertEquals(TestSession.SERVER.baseUrl() + "/static/level.html", level.getStringExtra("HTML_URL"));
    }

    /** The backend's rows: Feedback opens the feedback form, Parking lot the cars of the people in my room. */
    @Test
    public void rowsOpenFeedbackAndMyRoomsParkingLot() {
        RespLogin guest = TestSession.register(TestSession.newPhone());
        // Gives the guest a balance on the test server before the purchase at 92, which spends
        // from it.
        TestSession.SERVER.grant(guest.user.userId, 0, 1000);
        as(guest, () -> UserApi.updateSelfInfo(null, "Speedy", null, null, null, null, null));
        as(guest, () -> UserApi.purchaseDress("d3:7", true)); // Sports Car
        // Wearing the bought item is what ties the car to the guest, so the parking lot can list
        // the guest under the name set at 91.
        as(guest, () -> UserApi.useDressUp("d3", true));
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());
        // The room is created by the signed-in account, which makes it my room; the guest joining
        // it at 96 puts the guest's car in my parking lot.
        String roomId = await(AppApi.createChatRoom("", "Garage", "")).values().get(0).chatRoomInfo.roomId;
        as(guest, () -> RoomApi.INSTANCE.joinChatRoom(roomId, ""));
        MainActivity main = screen.open("mine");
        // The Parking lot row is one of the rows the backend adds, so it can only be tapped once
        // it has arrived.
        assertTrue(idleUntil(() -> Screens.text(main, "Parking lot") != null));

        Intent lot = tapped(main, Screens.text(main, "Parking lot"));
        // Robolectric records a started Intent without launching anything, so the parking screen
        // is built from that Intent to check what it lists.
        ParkingLotActivity parking = Robolectric.buildActivity(ParkingLotActivity.class, lot).setup().get();
        assertTrue(idleUntil(() -> Screens.text(parking, "Speedy") != null));

        Intent feedback = tapped(main, Screens.text(main, "Feedback"));
        FeedBackActivity form = Robolectric.buildActivity(FeedBackActivity.class, feedback).setup().get();
        assertTrue(idleUntil(() -> form.findViewById(R.id.feedBackServiceClick).getVisibility() == View.VISIBLE));
    }

    /** The backend's rows come again with only the last one changed: the tab shows the change. */
    @Test
    public void aChangeToTheLastRowShows() {
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());
        MainActivity main = screen.open("mine");
        assertTrue(idleUntil(() -> Screens.text(main, "Parking lot") != null));
        TabMeFragment me = MainScreen.find(main.getSupportFragmentManager(), TabMeFragment.class);
        // The rows are copied into a new list, and the last one is replaced by a fresh object
        // rather than edited in place. This leaves the adapter's current data untouched, so only
        // bindItemsConfig can bring "Car park" onto the screen.
        List<TabMeItemConfig> rows = new ArrayList<>(((TabMeItemAdapter) ((RecyclerView) main.findViewById(R.id.configRecycler)).getAdapter()).getData());
        TabMeItemConfig last = rows.get(rows.size() - 1), renamed = new TabMeItemConfig();
        renamed.type = last.type;
        renamed.imgUrl = last.imgUrl;
        renamed.skip = last.skip;
        renamed.title = "Car park";
        rows.set(rows.size() - 1, renamed);
        me.bindItemsConfig(rows);
        assertTrue(idleUntil(() -> Screens.text(main, "Car park") != null));
    }

    /** A finger drags the Me tab until the entry lies whole on it, then taps the entry; the screen that the tap started. */
    private Intent tapped(MainActivity main, int id) {
        return tapped(main, main.findViewById(id));
    }

    /**
     * Walks up from the entry to its closest NestedScrollView, then makes up to 20 attempts to get
     * the entry fully inside the page's window bounds before tapping. For example, with the page
     * top at 100 and height 700, an entry at y 900 lies below, so the finger drags by -300 and the
     * content moves up toward view.
     */
    private Intent tapped(MainActivity main, View entry) {
        View page = entry;
        while (!(page instanceof NestedScrollView)) page = (View) page.getParent();
        int[] top = new int[2], at = new int[2];
        page.getLocationInWindow(top);
        for (int i = 0; i < 20; i++) {
            entry.getLocationInWindow(at);
            if (at[1] >= top[1] && at[1] + entry.getHeight() <= top[1] + page.getHeight()) break;
            // An entry above the page top needs the content pulled down, so it gets a positive
            // drag; an entry below gets a negative one.
            Screens.drag(page, at[1] < top[1] ? 300 : -300);
            // Waiting for the fling to end lets the next position read see where the page finally
            // came to rest.
            Screens.aMinuteLater(); // the page's fling ends
        }
        MainScreen.beforeTap();
        Screens.tap(entry);
        return screen.startedScreen();
    }
}
