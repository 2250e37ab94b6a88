package com.bribemex.kisslive.ui.fragment;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tap;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.model.RoomPKInfoEntity;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.apis.PkApi;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.ConnectMicrophone;
import com.bribemex.kisslive.net.bean.resp.RespChatRoom;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.net.bean.resp.RespPkInviteList;
import com.bribemex.kisslive.room.OwnRoom;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.activity.PkSettingActivity;
import com.bribemex.kisslive.ui.adapter.RoomPkPickUserAdapter;
import com.bribemex.kisslive.ui.view.pk.PKProgressView;
import com.bribemex.kisslive.ui.view.pk.RoomPKP2PView;
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog;
import com.bribemex.kisslive.ui.widget.dialog.RoomPKP2PStartDialog;
import com.bribemex.kisslive.ui.widget.dialog.RoomPKPickModeDialog;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** PK from the room's game menu: room-vs-room (the owner finds another room by its id and invites it to a recreation PK) and the in-room team PK, its gifts and its end. */
@RunWith(RobolectricTestRunner.class)
public class PkRecreationStartFragmentTest {
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theOwnerInvitesAnotherRoomToARecreationPk() {
        PkRooms rooms = new PkRooms("Rival room", "PK room");
        RespChatRoom rivalRoom = rooms.other;
        RespLogin rival = rooms.otherOwner;
        RoomActivity room = rooms.room;
        InRoom.tapGame(room, "roomPk");
        tap(shown(room, RoomPKPickModeDialog.class).requireView().findViewById(R.id.r2rModeImg));
        View modes = shown(room, StartPkR2RFragment.class).requireView();
        RecyclerView tabs = modes.findViewById(R.id.pkR2RStartModeRv);
        assertTrue(idleUntil(() -> tabs.findViewHolderForAdapterPosition(1) != null));
        RoomActivityTest.touch(tabs.findViewHolderForAdapterPosition(1).itemView);
        // the pager slides to the tab's page (moved on here as its drawing would move it: the window draws no frames)
        ViewPager pages = modes.findViewById(R.id.pkR2RStartModeVp);
        assertTrue(RoomActivityTest.runUntil(() -> {
            pages.computeScroll();
            return pages.getCurrentItem() == 1 && pages.getScrollX() == pages.getWidth();
        }));

        // on a phone's screen the owner types the rival room's id in the field, searches it and starts the PK
        View start = shown(room, PkRecreationStartFragment.class).requireView();
        RoomActivityTest.touch(start.findViewById(R.id.searchRoomEd));
        ((EditText) start.findViewById(R.id.searchRoomEd)).setText(rivalRoom.chatRoomInfo.identityId);
        RoomActivityTest.touch(start.findViewById(R.id.searchRoomBtn));
        TextView picked = start.findViewById(R.id.roomName);
        assertTrue("the rival room is found", idleUntil(() -> picked.getText().toString().contains("Rival room")));
        RoomActivityTest.touch(start.findViewById(R.id.recreationPKStart));
        View matching = shown(room, PkMatchingFragment.class).requireView();

        // The rival room's owner takes the invitation on their phone (their session; this phone's IM stays with this owner).
        String from = RoomDataCenter.getInstance().getRoomId();
        PkRooms.useSession(rival);
        // the rival room invites this room in turn: the matching page shows New beside Invitations
        await(PkApi.INSTANCE.startR2RPk(from, rivalRoom.chatRoomInfo.roomId, 60));
        assertTrue(idleUntil(() -> matching.findViewById(R.id.pkR2RInviteRedPoint).isShown()));
        assertEquals(R.mipmap.ic_mark_new, shadowOf(matching.findViewById(R.id.pkR2RInviteRedPoint).getBackground()).getCreatedFromResId());
        RespPkInviteList invites = await(PkApi.INSTANCE.getInviteList(rivalRoom.chatRoomInfo.roomId)).values().get(0).getContent();
        assertEquals(1, invites.getRecreation().size());
        ConnectMicrophone invite = invites.getRecreation().get(0);
        assertEquals(from, invite.getRoomId());
        await(PkApi.INSTANCE.acceptInvite(invite.getInviteId(), from, rivalRoom.chatRoomInfo.roomId, invite.getUserId(), rival.user.userId));
        PkRooms.useSession(rooms.owner);

        // the room's countdown to the PK comes half a second after the signal
        assertTrue("the PK shows in the inviting room", idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return room.findViewById(R.id.bTeamHead) != null;
        }));
        assertEquals(rival.user.userId, RoomDataCenter.getInstance().getPkState().groupB.get(0).userId);
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theMatchingPageCountsTheWaitFromZeroOnAPhoneInAHalfHourZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            PkRooms rooms = new PkRooms("Far room", "Waiting room");
            RoomActivity room = rooms.room;
            InRoom.tapGame(room, "roomPk");
            tap(shown(room, RoomPKPickModeDialog.class).requireView().findViewById(R.id.r2rModeImg));
            View modes = shown(room, StartPkR2RFragment.class).requireView();
            RecyclerView tabs = modes.findViewById(R.id.pkR2RStartModeRv);
            assertTrue(idleUntil(() -> tabs.findViewHolderForAdapterPosition(1) != null));
            RoomActivityTest.touch(tabs.findViewHolderForAdapterPosition(1).itemView);
            ViewPager pages = modes.findViewById(R.id.pkR2RStartModeVp);
            assertTrue(RoomActivityTest.runUntil(() -> {
                pages.computeScroll();
                return pages.getCurrentItem() == 1 && pages.getScrollX() == pages.getWidth();
            }));
            View start = shown(room, PkRecreationStartFragment.class).requireView();
            ((EditText) start.findViewById(R.id.searchRoomEd)).setText(rooms.other.chatRoomInfo.identityId);
            RoomActivityTest.touch(start.findViewById(R.id.searchRoomBtn));
            assertTrue(idleUntil(() -> ((TextView) start.findViewById(R.id.roomName)).getText().toString().contains("Far room")));
            RoomActivityTest.touch(start.findViewById(R.id.recreationPKStart));
            TextView waited = shown(room, PkMatchingFragment.class).requireView().findViewById(R.id.matchingDuration);

            // seconds after the invite the page shows 00:0x, not shifted by the phone's zone
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            assertTrue(waited.getText().toString(), waited.getText().toString().matches("00:0[1-9]"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The owner hears no other room in a PK; turning invitations off in the PK settings leaves that as it is. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theInvitationsSwitchKeepsTheRoomDeafToTheOther() {
        RoomActivity room = InRoom.openOwnRoom("Quiet room");
        String roomId = RoomDataCenter.getInstance().getRoomId();
        await(PkApi.INSTANCE.updatePkSetting(roomId, 1, 0));
        InRoom.tapGame(room, "roomPk");
        tap(shown(room, RoomPKPickModeDialog.class).requireView().findViewById(R.id.r2rModeImg));
        View modes = shown(room, StartPkR2RFragment.class).requireView();
        CompoundButton hears = shown(room, PkRecreationStartFragment.class).requireView().findViewById(R.id.voiceSwitch);
        assertTrue(idleUntil(() -> !hears.isChecked()));

        tap(modes.findViewById(R.id.pkR2RStartSettingBtn));
        ActivityController<PkSettingActivity> settings = Robolectric.buildActivity(PkSettingActivity.class, TestSession.awaitStart(PkSettingActivity.class)).setup();
        CompoundButton invitations = settings.get().findViewById(R.id.pkSettingAutoReceiveInviteSwitch);
        assertTrue(idleUntil(invitations::isChecked));
        tap(invitations);

        assertTrue(idleUntil(() -> await(PkApi.INSTANCE.getR2RStartData(roomId)).values().get(0).getContent().isInvite() == 0));
        assertEquals(0, await(PkApi.INSTANCE.getR2RStartData(roomId)).values().get(0).getContent().isAllowHear());
        settings.pause().stop().destroy();
    }

    @Test
    public void theOwnerRunsATeamPkInTheRoomToItsEnd() {
        RoomActivity room = InRoom.openOwnRoom("Team PK room");
        RoomPKP2PView pk = startTeamPk(room, TestSession.register(TestSession.newPhone()));

        // the owner closes it (its confirmation comes with the next frames): the room's PK view goes
        tap(pk.findViewById(R.id.closeClick));
        FragmentManager screens = room.getSupportFragmentManager();
        assertTrue(RoomActivityTest.runUntil(() -> screens.findFragmentByTag("streamerInRoom") != null));
        tap(((CommonDialog) screens.findFragmentByTag("streamerInRoom")).requireView().findViewById(R.id.confirmTv));
        assertTrue("the team PK ends", RoomActivityTest.runUntil(() -> pkView(room.getWindow().getDecorView()) == null && RoomDataCenter.getInstance().getPkState() == null));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theOwnerSetsATeamPksSizeAndTimeAndStartsIt() {
        RoomActivity room = InRoom.openOwnRoom("Team size room");
        InRoom.tapGame(room, "roomPk");
        RoomActivityTest.touch(shown(room, RoomPKPickModeDialog.class).requireView().findViewById(R.id.p2pModeImg));
        View start = shown(room, RoomPKP2PStartDialog.class).requireView();

        // on a phone's screen the owner touches the team size row and picks 4, the PK time row and picks 10 minutes
        RoomActivityTest.touch(start.findViewById(R.id.personNumbers));
        choose("4");
        RoomActivityTest.touch(start.findViewById(R.id.pickTime));
        choose("PK time: 10");
        RoomActivityTest.touch(start.findViewById(R.id.startButton));
        assertTrue("the team PK starts", RoomActivityTest.runUntil(() -> RoomDataCenter.getInstance().getPkState() != null));
        RoomPKInfoEntity pk = RoomDataCenter.getInstance().getPkState();
        assertEquals("4", pk.pkPersonNum);
        assertEquals(600_000, Long.parseLong(pk.stopTimeStamp) - Long.parseLong(pk.startTimeStamp));
    }

    /** Touches this option in the choices that a row of the team PK's start dialog opened. */
    private static void choose(String option) {
        PopupWindow choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RoomActivityTest.touch(Screens.text(choices.getContentView(), option));
    }

    @Test
    public void giftsToEachTeamShowOnTheTeamPkBarAndItsWinnerAtTheEnd() {
        RoomActivity room = InRoom.openOwnRoom("Gift PK room");
        String roomId = RoomDataCenter.getInstance().getRoomId();
        RespLogin owner = InRoom.owner, guest = TestSession.register(TestSession.newPhone()), fan = TestSession.register(TestSession.newPhone());
        TestSession.SERVER.grant(fan.user.userId, 0, 36);
        System.setProperty("kisslive.stub.pkSeconds", "12"); // the team PK ends after 12 s, on a busy machine too
        PKProgressView bar;
        try {
            bar = startTeamPk(room, guest).findViewById(R.id.pkProgress);
        } finally {
            System.clearProperty("kisslive.stub.pkSeconds");
        }

        // a fan gives 6 Roses to the owner (team A), then 3 Hearts (30) to the guest (team B): the bar shows each team's value
        TestSession.as(fan, () -> ChatRoomApi.sendGifts(roomId, "1", owner.user.userId, 6, 1));
        assertTrue("A " + bar.getLeftNum(), withinASecond(() -> bar.getLeftNum().intValue() == 6 && bar.getRightNum().intValue() == 0));
        TestSession.as(fan, () -> ChatRoomApi.sendGifts(roomId, "2", guest.user.userId, 3, 1));
        assertTrue("B " + bar.getRightNum(), withinASecond(() -> bar.getLeftNum().intValue() == 6 && bar.getRightNum().intValue() == 30));

        // when its time is up, the room shows the result: team B (the guest) won, 6 : 30
        FragmentManager screens = room.getSupportFragmentManager();
        assertTrue("the PK's result shows", RoomActivityTest.runUntil(() -> screens.findFragmentByTag("pkresult") != null
                && ((DialogFragment) screens.findFragmentByTag("pkresult")).getView() != null));
        List<String> result = OwnRoom.texts(((DialogFragment) screens.findFragmentByTag("pkresult")).requireView());
        assertTrue(String.valueOf(result), result.containsAll(List.of("Blue player", "6", "30")) && !result.contains("Red owner"));
        View root = ((DialogFragment) screens.findFragmentByTag("pkresult")).requireView().findViewById(R.id.root);
        assertTrue("the winner's name shows on the result's background", RoomActivityTest.found(root, v -> v instanceof TextView && "Blue player".contentEquals(((TextView) v).getText()) && v.getWidth() > 0) != null);
        ((DialogFragment) screens.findFragmentByTag("pkresult")).dismissAllowingStateLoss();
    }

    /**
     * The owner ("Red owner") and a guest ("Blue player", entered from their phone; this phone's IM stays with the owner) take
     * seats; the owner starts a team PK from the game menu, A = the owner and B = the guest. Returns the room's PK view.
     */
    private static RoomPKP2PView startTeamPk(RoomActivity room, RespLogin guest) {
        RespLogin owner = InRoom.owner;
        String roomId = RoomDataCenter.getInstance().getRoomId();
        PkRooms.useSession(guest);
        await(UserApi.updateSelfInfo("", "Blue player", "", "", "", "", ""));
        await(RoomApi.INSTANCE.joinChatRoom(roomId, ""));
        PkRooms.useSession(owner);
        await(UserApi.updateSelfInfo("", "Red owner", "", "", "", "", ""));
        InRoom.tapGame(room, "roomPk");
        tap(shown(room, RoomPKPickModeDialog.class).requireView().findViewById(R.id.p2pModeImg));
        RoomPKP2PStartDialog start = shown(room, RoomPKP2PStartDialog.class);
        await(ChatRoomApi.agreeApplyMic("2", roomId, owner.user.userId, "", ""));
        await(ChatRoomApi.agreeApplyMic("3", roomId, guest.user.userId, "", ""));
        // seated users bring endless animations: from now on frames come every 16 ms of the looper's clock
        assertTrue(RoomActivityTest.runUntil(() -> RoomDataCenter.getInstance().getMOnSeatUsers().size() == 2));
        pick(start, R.id.aTeamPersons, owner);
        pick(start, R.id.bTeamPersons, guest);
        tap(start.requireView().findViewById(R.id.startButton));

        // the room shows the team PK with both teams' players
        RoomPKP2PView[] pk = new RoomPKP2PView[1];
        assertTrue("the team PK shows in the room", RoomActivityTest.runUntil(() -> (pk[0] = pkView(room.getWindow().getDecorView())) != null
                && OwnRoom.texts(pk[0]).containsAll(List.of("Red owner", "Blue player"))));
        return pk[0];
    }

    /** Whether the condition holds within a second of the room's clock. */
    private static boolean withinASecond(BooleanSupplier condition) {
        for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return condition.getAsBoolean();
    }

    /** Taps the team's first seat on the start screen and picks this seated user from the list it opens. */
    private static void pick(RoomPKP2PStartDialog start, int team, RespLogin user) {
        tapRow(start.requireView().findViewById(team), 0);
        RecyclerView users = start.getPickUserPop().getContentView().findViewById(R.id.onSeatRecyclerView);
        List<RoomPKInfoEntity.GroupUser> seated = ((RoomPkPickUserAdapter) users.getAdapter()).getData();
        for (int i = 0; i < seated.size(); i++) if (user.user.userId.equals(seated.get(i).userId)) tapRow(users, i);
    }

    private static RoomPKP2PView pkView(View view) {
        if (view instanceof RoomPKP2PView && view.isShown()) return (RoomPKP2PView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RoomPKP2PView found = pkView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
