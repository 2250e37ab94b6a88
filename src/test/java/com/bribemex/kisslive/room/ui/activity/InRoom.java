package com.bribemex.kisslive.room.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dranovel.other.utils.SimpleFastDoubleClick;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.model.GameButtonEntity;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.bribemex.kisslive.net.bean.resp.RespChatRoom;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.menu.VCRMoreMenuManage;
import com.bribemex.kisslive.ui.adapter.RoomGameAdapter;
import com.bribemex.kisslive.ui.fragment.RoomGameListFragment;
import com.bribemex.kisslive.ui.adapter.RoomAdminCustomMoreAdapter;
import com.bribemex.kisslive.ui.adapter.RoomToolSection;
import com.bribemex.kisslive.ui.widget.dialog.RoomAdminCustomMoreDialog;
import com.bribemex.kisslive.ui.widget.dialog.RoomGameDialogV2;

import io.reactivex.observers.TestObserver;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

/** Room tests start here: a signed-in user opens a room the way the app does (Navigator to RoomActivity). */
public final class InRoom {
    /** The user who created the last room. */
    public static RespLogin owner;

    private InRoom() {
    }

    /** Signs in a new user, creates the user's room on the backend and returns it (without entering it). */
    public static RespChatRoom createRoom(String name) {
        owner = TestSession.signIn();
        TestObserver<RespChatRoom> created = TestSession.await(AppApi.createChatRoom("", name, "Welcome"));
        assertEquals("room created: " + created.errors(), 1, created.valueCount());
        return created.values().get(0);
    }

    /** Signs in a new user who creates a room and opens it from another screen; returns the room screen once entered. */
    public static RoomActivity openOwnRoom(String name) {
        String roomId = createRoom(name).chatRoomInfo.roomId;
        return enter(roomId, from -> Navigator.nav2OpenRoom(from));
    }

    private static RoomActivity enter(String roomId, Consumer<Activity> navigate) {
        // The app's double-tap guards keep their last tap across tests, whose clocks all start alike: move past them
        // (as the main-screen tests do, by a span that grows with the run).
        ShadowSystemClock.advanceBy(Duration.ofSeconds(ManagementFactory.getRuntimeMXBean().getUptime()));
        // What the main screen keeps from the startup config before any room is entered (PresenterMain).
        VCRMoreMenuManage.INSTANCE.requestSystemConfigSuccess(TestSession.await(AppApi.getSystemConfig()).values().get(0));
        CommonInfoProvider.wheelCommonInfo = TestSession.await(AppApi.getClientConfig()).values().get(0).config.wheelCommonInfo;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        navigate.accept(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
        assertTrue(TestSession.idleUntil(() -> roomId.equals(RoomDataCenter.getInstance().getRoomId())));
        // The room's content (seats, messages, action bar) comes once its theme is loaded.
        assertTrue(TestSession.idleUntil(() -> room.findViewById(R.id.iv_game) != null));
        return room;
    }

    /** A new user enters the room through the API; the owner's session is then back in use. Returns the guest. */
    public static RespLogin guestEnters(String roomId) {
        RespLogin guest = TestSession.signIn();
        TestSession.await(RoomApi.INSTANCE.joinChatRoom(roomId, ""));
        actAs(owner);
        return guest;
    }

    /** Gives the room's owner this gold on the backend; the room reads the balance again, as it does after a purchase. */
    public static void grantGold(long gold) {
        TestSession.SERVER.grant(owner.user.userId, gold, 0);
        RoomDataCenter.getInstance().getController().updateGold();
        assertTrue(TestSession.idleUntil(() -> UserAccountProvider.instance().getGold() == gold));
    }

    /** Uses this user's session from now on, as the app keeps it after a login. */
    public static void actAs(RespLogin login) {
        NetInfoProvider.setUserId(login.user.userId);
        NetInfoProvider.setHttpToken(login.tk);
        UserAccountProvider.instance().save("test sign-in", login.user, true);
    }

    /** Lays the list out and taps the row at this position, after the app's double-tap guard has passed. */
    public static void tapRow(RecyclerView list, int position) {
        // the list may redraw while the guard passes: it is laid out right before the tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layOut(list);
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            layOut(list);
        }
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestSession.idleUntil(() -> true);
    }

    /** Taps a view a second after the last tap, as a person would (the app ignores double taps). */
    public static void tap(View view) {
        aSecondLater();
        view.performClick();
        TestSession.idleUntil(() -> true);
    }

    /**
     * A finger touches the screen above the card, halfway down from the screen's top, a second after the last tap: the
     * card's window takes the touch there, whatever of it lies at that point.
     */
    public static void touchAbove(View card) {
        aSecondLater();
        int[] cardAt = new int[2], windowAt = new int[2];
        card.getLocationOnScreen(cardAt);
        View window = card.getRootView();
        window.getLocationOnScreen(windowAt);
        Screens.tapAt(window, card.getResources().getDisplayMetrics().widthPixels / 2f - windowAt[0], cardAt[1] / 2f - windowAt[1]);
    }

    /**
     * Where the dialog's card lies on the screen, when its ground covers the whole screen around it and the card lies
     * within the screen; else null.
     */
    public static Rect onItsGround(View ground, View card) {
        Rect screen = new Rect(0, 0, card.getResources().getDisplayMetrics().widthPixels, card.getResources().getDisplayMetrics().heightPixels);
        Rect groundAt = new Rect(), cardAt = new Rect();
        return ground.getGlobalVisibleRect(groundAt) && card.getGlobalVisibleRect(cardAt) && groundAt.equals(screen) && screen.contains(cardAt)
                ? cardAt : null;
    }

    /** A second passes, as between a person's taps (the app ignores double taps). */
    private static void aSecondLater() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        try { // the room's dialogs' own guard (SimpleFastDoubleClick) reads the wall clock, which the second above does not move
            Field last = SimpleFastDoubleClick.class.getDeclaredField("_lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Measures and lays out a view (a list: its rows) on a tall screen, so its children have views. */
    public static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
    }

    /** Opens the room's game menu from its game button and returns the menu page that holds this game. */
    public static RecyclerView gameMenuPage(RoomActivity room, String identity) {
        tap(room.findViewById(R.id.iv_game));
        RoomGameDialogV2 menu = shown(room, RoomGameDialogV2.class);
        RecyclerView[] found = new RecyclerView[1];
        TestSession.idleUntil(() -> {
            for (Fragment f : menu.getChildFragmentManager().getFragments()) {
                if (!(f instanceof RoomGameListFragment) || f.getView() == null) continue;
                RecyclerView list = f.requireView().findViewById(R.id.recyclerView);
                if (list.getAdapter() == null) continue;
                for (GameButtonEntity g : ((RoomGameAdapter) list.getAdapter()).getData()) if (identity.equals(g.identity)) found[0] = list;
            }
            return found[0] != null;
        });
        assertTrue(identity + " is in the game menu", found[0] != null);
        return found[0];
    }

    /** Taps this game in the room's game menu. */
    public static void tapGame(RoomActivity room, String identity) {
        RecyclerView page = gameMenuPage(room, identity);
        List<GameButtonEntity> games = ((RoomGameAdapter) page.getAdapter()).getData();
        for (int i = 0; i < games.size(); i++) {
            if (identity.equals(games.get(i).identity)) {
                tapRow(page, i);
                return;
            }
        }
    }

    /** Opens the room's more-menu and taps the tool with this id. */
    public static void tapTool(RoomActivity room, int toolId) {
        tap(room.findViewById(R.id.iv_more));
        RecyclerView tools = shown(room, RoomAdminCustomMoreDialog.class).requireView().findViewById(R.id.recyclerView);
        List<?> items = ((RoomAdminCustomMoreAdapter) tools.getAdapter()).getData();
        for (int i = 0; i < items.size(); i++) {
            RoomToolSection item = (RoomToolSection) items.get(i);
            if (!item.isHeader && item.getToolId() == toolId) {
                tapRow(tools, i);
                return;
            }
        }
        throw new AssertionError("tool " + toolId + " is not in the room menu");
    }

    /** Waits for a fragment (dialogs included) of this type anywhere under the activity, and returns it. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        Object[] found = new Object[1];
        TestSession.idleUntil(() -> (found[0] = find(activity.getSupportFragmentManager(), type)) != null);
        assertTrue(type.getSimpleName() + " is shown", found[0] != null);
        return type.cast(found[0]);
    }

    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return f;
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }
}
