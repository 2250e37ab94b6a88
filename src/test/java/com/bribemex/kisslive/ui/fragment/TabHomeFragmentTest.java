package com.bribemex.kisslive.ui.fragment;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.model.ChatRoomEntity;
import com.bribemex.kisslive.model.MultiItemEntity;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.bribemex.kisslive.net.apis.WarmUpActivityApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.model.RoomUser;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.MainScreen;
import com.bribemex.kisslive.ui.activity.WarmUpActivity;
import com.bribemex.kisslive.ui.widget.dialog.AppUpdateDialog;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.youth.banner.Banner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home tab: the popular list shows an open room and tapping it enters that room; the about page shows my own room and
 * tapping it opens it, and its tabs list the rooms the user follows, visited and joined the club of (a new user's Following
 * suggests rooms to follow); the world page shows its game pages and lists the open rooms; the popular list reloads on a
 * pull and pages at its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class TabHomeFragmentTest {
    @Rule
    public final MainScreen screen = new MainScreen();

    @Test
    public void popularListOpensRoom() {
        TestSession.signIn();
        String roomId = await(AppApi.createChatRoom("", "Quiz night", "hi")).values().get(0).chatRoomInfo.roomId;
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());

        MainActivity main = screen.open("room");
        RecyclerView[] list = new RecyclerView[1];
        int[] pos = {-1};
        assertTrue(idleUntil(() -> (list[0] = popularList(main)) != null && (pos[0] = position(list[0], roomId)) >= 0));
        list[0].scrollToPosition(pos[0]);
        idleUntil(() -> list[0].findViewHolderForAdapterPosition(pos[0]) != null);
        MainScreen.beforeTap();
        list[0].findViewHolderForAdapterPosition(pos[0]).itemView.performClick();

        Intent next = screen.startedScreen();
        assertEquals(RoomActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra(RoomActivity.getJoinRoomEvent()).contains(roomId));
    }

    @Test
    public void aboutPageOpensMyRoom() {
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());
        await(AppApi.createChatRoom("", "My den", "hi")).assertNoErrors();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        MainActivity main = screen.open("room");
        ViewPager pages = MainScreen.find(main.getSupportFragmentManager(), TabHomeFragment.class).requireView().findViewById(R.id.viewPager);
        pages.setCurrentItem(0);
        View about = MainScreen.find(main.getSupportFragmentManager(), HomeAboutFragment.class).requireView();
        TextView name = about.findViewById(R.id.roomNameTv);
        assertTrue(idleUntil(() -> "My den".contentEquals(name.getText())));
        MainScreen.beforeTap();
        about.findViewById(R.id.returnLay).performClick();

        Intent next = screen.startedScreen();
        assertEquals(RoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RoomUser.JoinType.OPEN.getValue(), next.getStringExtra(RoomActivity.getJoinRoomType()));
    }

    @Test
    public void worldPageListsRooms() {
        String host = TestSession.signIn().user.userId;
        String roomId = await(AppApi.createChatRoom("", "Globe trotters", "hi")).values().get(0).chatRoomInfo.roomId;
        TestSession.SERVER.grant(host, 100, 0);
        await(WarmUpActivityApi.INSTANCE.uploadWarmUp("en", System.currentTimeMillis() + 3600_000L, roomId, "2",
                "Globe jam", "Bring a song", "https://img.example/j.png")).assertNoErrors();
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());

        MainActivity main = screen.open("room");
        ViewPager pages = MainScreen.find(main.getSupportFragmentManager(), TabHomeFragment.class).requireView().findViewById(R.id.viewPager);
        pages.setCurrentItem(2);
        View world = MainScreen.find(main.getSupportFragmentManager(), HomeWorldFragment.class).requireView();
        // the games' banner pages fill its pager, and the open room shows in a hot-room slot
        Banner<?, ?> games = world.findViewById(R.id.banner);
        assertTrue(idleUntil(() -> games.getRealCount() > 0 && Screens.text(world, "Globe trotters") != null));
        // the room's coming event shows in the events section, whose "more" opens the events screen
        assertTrue(idleUntil(() -> Screens.text(world, "Bring a song") != null));
        world.findViewById(R.id.warmUpMoreTitleClick).performClick();
        assertEquals(WarmUpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A pull down on the popular list reloads it with a room opened since; a pull up at its end lists the next page. */
    @Test
    public void pullReloadsPopularListAndItsEndLoadsTheNextPage() {
        String[] hosts = new String[20]; // a room each, the oldest first
        for (int i = 0; i < hosts.length; i++) {
            TestSession.signIn();
            hosts[i] = await(AppApi.createChatRoom("", "Room " + i, "hi")).values().get(0).chatRoomInfo.roomId;
        }
        String oldest = hosts[0];
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());
        MainActivity main = screen.open("room");
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(idleUntil(() -> (list[0] = popularList(main)) != null && list[0].getAdapter().getItemCount() == 20));
        String late = await(AppApi.createChatRoom("", "Late room", "hi")).values().get(0).chatRoomInfo.roomId;

        Screens.drag(list[0], 300);
        assertTrue(idleUntil(() -> position(list[0], late) >= 0 && position(list[0], oldest) < 0));
        list[0].scrollToPosition(19);
        idleUntil(() -> !list[0].canScrollVertically(1));
        Screens.drag(list[0], -300);
        assertTrue(idleUntil(() -> position(list[0], oldest) >= 0));
    }

    /**
     * A room the user doesn't follow shows no Follow on the popular list, where nothing follows on its touch. A new user
     * follows no room, so the Mine page's Following suggests open rooms under its header, each with a Follow; a touch on
     * one follows the room, which the row then shows and the Following list then holds.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void followShowsOnlyWhereATouchFollowsTheRoom() {
        String roomId = newRoom("Tea house");
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());

        MainActivity main = screen.open("room");
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(idleUntil(() -> (list[0] = popularList(main)) != null && position(list[0], roomId) >= 0));
        assertFalse(row(list[0], roomId).findViewById(R.id.attentionIv).isShown());

        HomeAboutFragment about = openMinePage(main);
        assertTrue(idleUntil(() -> (list[0] = shownList(about)) != null && position(list[0], roomId) >= 0));
        assertTrue(Screens.text(list[0], "No followed rooms yet").isShown());
        View follow = row(list[0], roomId).findViewById(R.id.attentionIv);
        assertTrue(follow.isShown());
        MainScreen.beforeTap();
        Screens.tap(follow);
        assertTrue(idleUntil(() -> !row(list[0], roomId).findViewById(R.id.attentionIv).isShown()));
        boolean followed = false;
        for (ChatRoomEntity room : await(AppApi.getHomeAboutRoomList(0, 20, System.currentTimeMillis(), "998")).values().get(0).getChatRoomList()) {
            followed |= roomId.equals(room.roomId) && "1".equals(room.isAttentionRoom);
        }
        assertTrue(followed);
    }

    /**
     * The Mine page's tabs name what they list, and a touch on each shows those rooms: the rooms the user follows, the
     * rooms she visited and the rooms whose club she joined.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void minePageTabsListFollowedVisitedAndClubRooms() {
        String followed = newRoom("Tea house"), visited = newRoom("Jazz cellar"), club = newRoom("Book nook");
        newRoom("Quiet corner"); // nothing of hers: no tab lists it
        RespLogin me = TestSession.signIn();
        await(ChatRoomApi.attentionRoom(followed, true)).assertNoErrors();
        await(RoomApi.INSTANCE.joinChatRoom(visited, "")).assertNoErrors();
        await(ChatRoomApi.leaveChatRoom(visited)).assertNoErrors();
        await(ChatRoomApi.joinClub(club, true, null)).assertNoErrors();
        CommonInfoProvider.saveLoginInfo(me);

        MainActivity main = screen.open("room");
        HomeAboutFragment about = openMinePage(main);
        View tags = about.requireView().findViewById(R.id.tagMagicIndicator);
        assertTrue(idleUntil(() -> Screens.text(tags, "My clubs") != null));
        assertNull(Screens.text(tags, "Chat"));
        String[][] tabs = {{"Following", followed, "Tea house"}, {"Visited", visited, "Jazz cellar"}, {"My clubs", club, "Book nook"}};
        for (String[] tab : tabs) {
            MainScreen.beforeTap();
            Screens.tap(Screens.text(tags, tab[0]));
            RecyclerView[] list = new RecyclerView[1];
            assertTrue(tab[0], idleUntil(() -> (list[0] = shownList(about)) != null && List.of(tab[1]).equals(roomIds(list[0]))));
            slidIn(list[0]);
            assertTrue(tab[0], row(list[0], tab[1]).isShown() && Screens.text(list[0], tab[2]) != null);
        }
    }

    /**
     * With the backend's newest version above the app's, the Home tab offers the update (its title names that version,
     * its text is the version's notes), and a touch on Later closes the offer.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewerVersionIsOfferedAndLaterClosesTheOffer() {
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());
        MMKVUtil.getInstance().encodePrimitive("app_update_normal_tip", 0L); // no offer shown today yet
        System.setProperty("kisslive.stub.newestVersion", "434");
        System.setProperty("kisslive.stub.versionNotes", "Rooms open faster");
        View offer;
        try {
            offer = updatePrompt(screen.open("room"));
        } finally {
            System.clearProperty("kisslive.stub.newestVersion");
            System.clearProperty("kisslive.stub.versionNotes");
        }
        assertEquals("V4.3.4 is out", ((TextView) offer.findViewById(R.id.titleTv)).getText().toString());
        assertTrue(Screens.text(offer, "Rooms open faster").isShown());
        assertFalse(offer.findViewById(R.id.forceTv).isShown());
        MainScreen.beforeTap();
        Screens.tap(Screens.text(offer, "Later"));
        assertTrue(idleUntil(() -> !offer.isShown()));
    }

    /** With the backend's supported version above the app's, the Home tab asks for the update, with no Later. */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUnsupportedVersionIsToldToUpdate() {
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());
        System.setProperty("kisslive.stub.supportedVersion", "435");
        View prompt;
        try {
            prompt = updatePrompt(screen.open("room"));
        } finally {
            System.clearProperty("kisslive.stub.supportedVersion");
        }
        assertEquals("Update to V4.3.5", ((TextView) prompt.findViewById(R.id.titleTv)).getText().toString());
        assertTrue(Screens.text(prompt, "This version is no longer supported").isShown());
        assertNull(Screens.text(prompt, "Later"));
    }

    /** The update prompt the Home tab shows, once it is there. */
    private static View updatePrompt(MainActivity main) {
        View[] prompt = new View[1];
        assertTrue(idleUntil(() -> {
            Fragment f = MainScreen.find(main.getSupportFragmentManager(), AppUpdateDialog.class);
            return f != null && (prompt[0] = f.requireView()).isShown();
        }));
        return prompt[0];
    }

    /** A host's new room; returns its id. */
    private static String newRoom(String name) {
        TestSession.signIn();
        return await(AppApi.createChatRoom("", name, "hi")).values().get(0).chatRoomInfo.roomId;
    }

    /** A touch on the Home tab's Mine opens its page. */
    private static HomeAboutFragment openMinePage(MainActivity main) {
        View home = MainScreen.find(main.getSupportFragmentManager(), TabHomeFragment.class).requireView();
        assertTrue(idleUntil(() -> Screens.text(home.findViewById(R.id.magicIndicator), "Mine") != null));
        MainScreen.beforeTap();
        Screens.tap(Screens.text(home.findViewById(R.id.magicIndicator), "Mine"));
        HomeAboutFragment about = MainScreen.find(main.getSupportFragmentManager(), HomeAboutFragment.class);
        slidIn(about.requireView());
        return about;
    }

    /** Frames pass until the page has slid onto the window (a pager's slide moves on as the window draws). */
    private static void slidIn(View page) {
        View window = page.getRootView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        int[] at = new int[2];
        assertTrue(idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            window.draw(new Canvas(frame));
            page.getLocationInWindow(at);
            return at[0] == 0;
        }));
    }

    /** The list of the Mine page's tab that its pager shows. */
    private static RecyclerView shownList(HomeAboutFragment about) {
        ViewPager pager = about.requireView().findViewById(R.id.viewPager);
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) return null;
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return page.getView() == null ? null : page.requireView().findViewById(R.id.recyclerView);
    }

    private static List<String> roomIds(RecyclerView rv) {
        List<String> ids = new ArrayList<>();
        for (Object row : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) {
            Object obj = ((MultiItemEntity) row).obj;
            if (obj instanceof ChatRoomEntity) ids.add(((ChatRoomEntity) obj).roomId);
        }
        return ids;
    }

    /** The shown row of this room, scrolled onto the screen. */
    private static View row(RecyclerView rv, String roomId) {
        int pos = position(rv, roomId);
        rv.scrollToPosition(pos);
        assertTrue(idleUntil(() -> rv.findViewHolderForAdapterPosition(pos) != null));
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static RecyclerView popularList(MainActivity main) {
        WholeRoomListFragment page = MainScreen.find(main.getSupportFragmentManager(), WholeRoomListFragment.class);
        return page == null ? null : page.requireView().findViewById(R.id.recyclerView);
    }

    private static int position(RecyclerView rv, String roomId) {
        if (rv.getAdapter() == null) return -1;
        List<?> data = ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            Object obj = ((MultiItemEntity) data.get(i)).obj;
            if (obj instanceof ChatRoomEntity && roomId.equals(((ChatRoomEntity) obj).roomId)) return i;
        }
        return -1;
    }
}
