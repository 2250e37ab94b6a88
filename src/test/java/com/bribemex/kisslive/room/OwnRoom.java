/*
 * Puts the signed-in test user into a room screen. open creates a room on the server and follows
 * Navigator's open-room intent, while visit follows its join-room intent for an existing room id.
 * Both build RoomActivity from the captured intent and wait until RoomDataCenter holds that room.
 * Each screen built is recorded in a static list that only closeAll tears down, so callers must
 * call it when done.
 */
package com.bribemex.kisslive.room;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.eventbus.EventJoinRoom;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.util.TopLevelKt;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A signed-in user creates a room and opens it the way the home screen does (Navigator into RoomActivity). */
public final class OwnRoom {
    /**
     * Shared by all callers; it grows with each enter and is emptied only by closeAll.
     */
    private static final List<ActivityController<RoomActivity>> SCREENS = new ArrayList<>();
    public final RespLogin owner;
    public final RoomActivity screen;

    private OwnRoom(RespLogin owner, RoomActivity screen) {
        this.owner = owner;
        this.screen = screen;
    }

    public static OwnRoom open(String name) {
        RespLogin owner = TestSession.signIn();
        // Only the reply gives the room id; nav2OpenRoom receives just the home activity, and
        // enter then checks that the opened room matches this id.
        String roomId = TestSession.await(AppApi.createChatRoom("", name, "")).values().get(0).chatRoomInfo.roomId;
        // A plain set-up Activity is enough as the starting point; its shadow records the intent
        // Navigator starts from it instead of launching it.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.nav2OpenRoom(home);
        return new OwnRoom(owner, enter(shadowOf(home).getNextStartedActivity(), roomId));
    }

    /** The signed-in user joins another's room the way a room list does (Navigator.nav2JoinRoom). */
    public static RoomActivity visit(String roomId) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The room id travels as JSON of an EventJoinRoom, the form nav2JoinRoom takes.
        Navigator.nav2JoinRoom(home, TopLevelKt.toJson(new EventJoinRoom(roomId, "")));
        return enter(shadowOf(home).getNextStartedActivity(), roomId);
    }

    private static RoomActivity enter(Intent entry, String roomId) {
        ActivityController<RoomActivity> opened = Robolectric.buildActivity(RoomActivity.class, entry).setup();
        SCREENS.add(opened);
        RoomActivity screen = opened.get();
        // Setup alone does not mean the room has loaded; this waits until RoomDataCenter holds
        // this exact room id, so a room left over from an earlier screen does not pass.
        assertTrue(TestSession.idleUntil(() -> RoomDataCenter.getInstance().getRoomInfo() != null
                && roomId.equals(RoomDataCenter.getInstance().getRoomInfo().roomId)));
        return screen;
    }

    /** Leaves the room and closes its screens, as the phone does when the user is done with it. */
    public static void closeAll() {
        // Exits the room only while the app still flags the user as in one; the screens are then
        // paused, stopped and destroyed in lifecycle order.
        if (CommonInfoProvider.isInChatRoom) RoomDataCenter.getInstance().getController().exitRoom();
        for (ActivityController<RoomActivity> opened : SCREENS) opened.pause().stop().destroy();
        SCREENS.clear();
        // Idles the main looper so work posted during teardown runs before the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public String roomId() {
        // Reads the id of whatever room RoomDataCenter currently holds; it is not stored on this
        // object.
        return RoomDataCenter.getInstance().getRoomId();
    }

    /** The texts a view shows, its children's included. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // String.valueOf turns a null text into "null" instead of failing; children are walked
        // depth-first, each parent's text before its children's.
        if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
