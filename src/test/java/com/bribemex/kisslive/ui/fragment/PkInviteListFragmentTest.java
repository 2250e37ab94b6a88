package com.bribemex.kisslive.ui.fragment;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.model.RoomInPkDataEntity;
import com.bribemex.kisslive.model.RoomPKInfoEntity;
import com.bribemex.kisslive.net.apis.PkApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.activity.PkInviteListActivity;
import com.bribemex.kisslive.ui.adapter.PkInviteListAdapter;
import com.bribemex.kisslive.ui.view.pk.PKProgressView;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Room-vs-room PK, the invited room's side: its owner takes the invitation from the room's pop-up and the PK runs with both rooms. */
@RunWith(RobolectricTestRunner.class)
public class PkInviteListFragmentTest {
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theInvitedOwnerAcceptsAndThePkRunsWithBothRooms() {
        PkRooms rooms = new PkRooms("Inviting room", "Invited room");
        RecyclerView rows = invitationsFrom(rooms);
        tap(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.acceptInvite));

        assertTrue("the PK shows in the room", until(10, () -> rooms.room.findViewById(R.id.bTeamHead) != null));
        RoomPKInfoEntity pk = RoomDataCenter.getInstance().getPkState();
        assertEquals(rooms.other.chatRoomInfo.roomId, pk.rivalId);
        assertEquals(rooms.owner.user.userId, pk.groupA.get(0).userId);
        assertEquals(rooms.otherOwner.user.userId, pk.groupB.get(0).userId);

        // The battle's minute runs out, then the punishment phase; the room's owner ends the PK and its view goes.
        assertTrue("the punishment phase", until(90, () -> "2".equals(RoomDataCenter.getInstance().getPkState().status)));
        // at the battle's end the PK panel, at the top of a phone's screen, shows each room's result over its owner's
        // head; the senders' lists open and close from it
        assertTrue(until(5, () -> rooms.room.findViewById(R.id.pkResultImageA).isShown() && rooms.room.findViewById(R.id.pkResultImageB).isShown()));
        Screens.tap(rooms.room.findViewById(R.id.downIv));
        assertTrue(until(5, () -> rooms.room.findViewById(R.id.twoLineContributeUsersBg).isShown()));
        Screens.tap(rooms.room.findViewById(R.id.upIv));
        assertTrue(until(5, () -> rooms.room.findViewById(R.id.downIv).isShown() && !rooms.room.findViewById(R.id.upIv).isShown()));
        assertTrue("the PK ends", until(180, () -> rooms.room.findViewById(R.id.bTeamHead) == null));
    }

    /** On a phone set to a zone half an hour off the hour, the PK's clock reads the battle's minute left. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void thePksClockReadsTheTimeLeftInAHalfHourZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            PkRooms rooms = new PkRooms("Clock room", "Dial room");
            tap(invitationsFrom(rooms).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.acceptInvite));
            assertTrue("the PK shows in the room", until(10, () -> rooms.room.findViewById(R.id.bTeamHead) != null));
            TextView clock = rooms.room.findViewById(R.id.timeTV);
            assertTrue(clock.getText().toString(), until(3, () -> clock.getText().toString().matches("00:0[01]:\\d\\d")));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void eachRoomsBarShowsBothRoomsGiftsAsTheyCome() {
        PkRooms rooms = new PkRooms("Harbour of Yusuf", "Oasis of Samia");
        tap(invitationsFrom(rooms).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.acceptInvite));
        assertTrue("the PK shows in the room", until(10, () -> rooms.room.findViewById(R.id.bTeamHead) != null));

        // In the battle, 5 Hearts (50) from this room's owner in this room, then 12 Roses from the other's in theirs: the bar
        // shows each as it comes, this room's on its own side, and each side's top sender is its own room's owner
        PkRooms.gifts(rooms.owner, RoomDataCenter.getInstance().getRoomId(), "2", 5);
        assertTrue("50 : 0", until(1, () -> bar(rooms.room, 50, 0)));
        PkRooms.gifts(rooms.otherOwner, rooms.other.chatRoomInfo.roomId, "1", 12);
        assertTrue("50 : 12", until(1, () -> bar(rooms.room, 50, 12)));
        Screens.tap(rooms.room.findViewById(R.id.downIv));
        assertTrue("top senders", idleUntil(() -> PkRooms.senders(rooms.room, R.id.aContributeUsers).equals(List.of(rooms.owner.user.userId))
                && PkRooms.senders(rooms.room, R.id.bContributeUsers).equals(List.of(rooms.otherOwner.user.userId))));

        // Meanwhile its owner looks in on the other room (a visitor gets no PK bar: a room makes a room PK's view on its start's
        // countdown): the room's PK scores have its own 12 on its side, its owner its top sender, and its next Rose comes there
        String there = rooms.other.chatRoomInfo.roomId;
        RoomActivityTest.join(there);
        assertTrue("12 : 50 there", until(1, () -> scores(12, 50, rooms.otherOwner)));
        PkRooms.gifts(rooms.otherOwner, there, "1", 1);
        assertTrue("13 : 50 there", until(1, () -> scores(13, 50, rooms.otherOwner)));
        assertEquals("still in the battle", "1", RoomDataCenter.getInstance().getPkState().status);
    }

    /** Whether the PK scores of the room the phone is in are these, its own room's first, with this user its top sender. */
    private static boolean scores(int own, int other, RespLogin top) {
        RoomInPkDataEntity pk = RoomDataCenter.getInstance().getPkInfo();
        return pk != null && String.valueOf(own).equals(pk.groupAScore) && String.valueOf(other).equals(pk.groupBScore)
                && pk.groupASendTop.size() == 1 && top.user.userId.equals(pk.groupASendTop.get(0).userId);
    }

    /** Whether the room's PK bar shows these scores: its own room's, then the other's. */
    private static boolean bar(RoomActivity room, int own, int other) {
        PKProgressView bar = room.findViewById(R.id.pkProgress);
        return bar != null && bar.getLeftNum().intValue() == own && bar.getRightNum().intValue() == other;
    }

    @Test
    public void anInvitationTakenBackMeanwhileIsToldExpiredAndStartsNoPk() {
        PkRooms rooms = new PkRooms("Inviting room", "Invited room");
        RecyclerView rows = invitationsFrom(rooms);
        String inviteId = ((PkInviteListAdapter) rows.getAdapter()).getData().get(0).getInviteId();
        PkRooms.useSession(rooms.otherOwner);
        await(PkApi.INSTANCE.cancelR2RPkLinkWheat(inviteId, rooms.other.chatRoomInfo.roomId));
        PkRooms.useSession(rooms.owner);

        tap(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.acceptInvite));
        String expired = rooms.room.getString(R.string.r2r_pk_invite_expired);
        assertTrue("told it expired", idleUntil(() -> expired.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals("the row leaves the list", 0, rows.getAdapter().getItemCount());
        assertNull(RoomDataCenter.getInstance().getPkState());
    }

    /**
     * The other room's owner invites this room to a one-minute recreation PK from their phone; this room's owner follows
     * the invitation's pop-up to the invitation list, whose recreation rows are returned.
     */
    private static RecyclerView invitationsFrom(PkRooms rooms) {
        String roomId = RoomDataCenter.getInstance().getRoomId();
        PkRooms.useSession(rooms.otherOwner);
        assertEquals(1, await(PkApi.INSTANCE.startR2RPk(roomId, rooms.other.chatRoomInfo.roomId, 60)).valueCount());
        PkRooms.useSession(rooms.owner);

        assertTrue("the invitation pops up", idleUntil(() -> popup() != null));
        tap(popup().getContentView().findViewById(R.id.pkInvitePopAccept));
        PkInviteListActivity invites = Robolectric.buildActivity(PkInviteListActivity.class,
                TestSession.awaitStart(PkInviteListActivity.class)).setup().get();
        RecyclerView rows = recreationRows(invites);
        InRoom.layOut(rows);
        return rows;
    }

    /** The invitation list's recreation tab, once its rows are in. */
    private static RecyclerView recreationRows(PkInviteListActivity invites) {
        RecyclerView[] rows = new RecyclerView[1];
        idleUntil(() -> {
            for (Fragment f : invites.getSupportFragmentManager().getFragments()) {
                if (f instanceof PkInviteListFragment && "4".equals(((PkInviteListFragment) f).getInviteMode()) && f.getView() != null) {
                    rows[0] = f.requireView().findViewById(R.id.recyclerView);
                }
            }
            return rows[0] != null && rows[0].getAdapter() != null;
        });
        assertNotNull("the recreation invitations are listed", rows[0]);
        return rows[0];
    }

    private static PopupWindow popup() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop != null && pop.isShowing() && pop.getContentView().findViewById(R.id.pkInvitePopAccept) != null ? pop : null;
    }

    /** Runs the room's clock in steps of a second until the condition holds, for up to this many seconds (the backend answers meanwhile). */
    private static boolean until(int seconds, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < seconds && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return idleUntil(condition);
    }
}
