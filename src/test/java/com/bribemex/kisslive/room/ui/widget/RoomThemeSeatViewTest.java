/*
 * Drives the room screen under Robolectric to check seat behaviour end to end against the test
 * server: an owner taking, muting and leaving a seat, sending an emoji, closing a seat, accepting
 * applicants, a guest accepting an invite, and shielding a rival room's audio. Each test opens or
 * joins a room through RoomActivityTest's helpers, acts by touching views or calling the room APIs
 * as one of the registered accounts, then polls with runUntil. The polled state includes the
 * shared RoomDataCenter and RoomDataQueueCenter singletons, the screen's views and the server's
 * room queue. The public static helpers seat, sits and choose let other tests find seats and menu
 * rows the same way.
 */
package com.bribemex.kisslive.room.ui.widget;

import static com.bribemex.kisslive.TestSession.SERVER;
import static com.bribemex.kisslive.TestSession.as;
import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.dialog;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.found;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.join;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.openOwnRoom;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.rows;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.runUntil;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.shows;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.tap;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.engine.AGEventHandler;
import com.bribemex.kisslive.engine.RoomAgoraController;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.control.RoomController;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.data.RoomDataQueueCenter;
import com.bribemex.kisslive.ui.adapter.RoomEmojiAdapter;
import com.bribemex.kisslive.ui.widget.dialog.RoomMsgInputDialogTest;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.ChatRoomApi;

import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.reactivex.observers.TestObserver;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Seats: the owner takes an empty seat from its menu, shows on it, mutes and unmutes, and leaves it from their user card;
 * applicants and invited guests take the seats they were given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class RoomThemeSeatViewTest {

    /** Leaves the room and closes the room screens the test opened, so the next test's room hears no earlier screen. */
    @After
    public void leaveTheRoom() {
        // Reuses RoomActivityTest's teardown so both test classes clean the shared singletons and
        // screens in one way.
        new RoomActivityTest().leaveTheRoom();
    }

    /**
     * Seat numbers are zero-based and count only RoomSeatView children. For children [TextView,
     * seat, seat] and num 1, the TextView is skipped, the first seat gets n 0 and the second gets
     * n 1 and is returned. The method returns null while the layout is missing or has too few
     * seats, so callers poll it.
     */
    public static RoomSeatView seat(RoomActivity room, int num) {
        ViewGroup lay = room.findViewById(R.id.seatViewRootLay);
        int n = 0;
        for (int i = 0; lay != null && i < lay.getChildCount(); i++) {
            // The && short-circuits, so n grows only for seat views and other children never shift
            // the numbering.
            if (lay.getChildAt(i) instanceof RoomSeatView && n++ == num) return (RoomSeatView) lay.getChildAt(i);
        }
        return null;
    }

    /**
     * An absent seat or an empty seat gives false instead of throwing, so this can be polled;
     * userId must not be null because equals is called on it.
     */
    public static boolean sits(RoomActivity room, int num, String userId) {
        RoomSeatView seat = seat(room, num);
        return seat != null && seat.getUser() != null && userId.equals(seat.getUser().getUserId());
    }

    /** Clicks the row of a filter menu that shows this text. */
    public static void choose(View menu, String text) {
        // The first row whose title matches wins. contentEquals compares the CharSequence from
        // getText by its characters, so styled text still matches.
        for (View row : rows(menu.findViewById(R.id.recyclerView))) {
            if (text.contentEquals(((TextView) row.findViewById(R.id.titleTv)).getText())) {
                tap(row);
                return;
            }
        }
        // A missing row fails the test and names the text that was sought.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void ownerTakesAnEmptySeatAndLeavesIt() {
        RoomActivity room = openOwnRoom();
        String me = UserAccountProvider.instance().getUserId();
        String roomId = RoomDataCenter.getInstance().getRoomId();
        // Seat 3 only exists once at least four seat views are inflated.
        assertTrue(runUntil(() -> seat(room, 3) != null));

        touch(seat(room, 3));
        assertTrue(runUntil(() -> dialog(room, "seat_click") != null));
        choose(dialog(room, "seat_click"), room.getString(R.string.apply_seat));
        // The seat view and the data center must both show the owner seated before the test goes
        // on.
        assertTrue(runUntil(() -> sits(room, 3, me) && RoomDataCenter.getInstance().isMeOnSeat()));
        // The server's seat record is checked as well, so a change made only on the device would
        // fail here.
        assertTrue(SERVER.roomQueue(roomId).get("seatInfoMap").contains(me));

        // the action bar's mic switch mutes the speaker and turns the mic on again
        touch(room.findViewById(R.id.iv_mic_state));
        // Each touch flips muteSelf, so the second touch leaves the owner unmuted before the leave
        // step.
        assertTrue(runUntil(() -> RoomDataCenter.getInstance().getMuteSelf()));
        touch(room.findViewById(R.id.iv_mic_state));
        assertTrue(runUntil(() -> !RoomDataCenter.getInstance().getMuteSelf()));

        // Touching one's own occupied seat opens the profile card, not the seat menu.
        touch(seat(room, 3));
        // The wait includes hasOnClickListeners because a tap on the button before its listener is
        // set would do nothing.
        assertTrue(runUntil(() -> dialog(room, "ProfileSVipDialog") != null
                && dialog(room, "ProfileSVipDialog").findViewById(R.id.leaveMicTv).getVisibility() == View.VISIBLE
                && dialog(room, "ProfileSVipDialog").findViewById(R.id.leaveMicTv).hasOnClickListeners()));
        // Leaving is done from the card, and the wait checks both the seat view and isMeOnSeat.
        tap(dialog(room, "ProfileSVipDialog").findViewById(R.id.leaveMicTv));
        assertTrue(runUntil(() -> !sits(room, 3, me) && !RoomDataCenter.getInstance().isMeOnSeat()));
        // The server's seat record must drop the owner's id after leaving.
        assertFalse(SERVER.roomQueue(roomId).get("seatInfoMap").contains(me));
    }

    @Test
    public void aSeatedUserSendsAnEmojiTheRoomSees() {
        RespLogin guest = TestSession.register(TestSession.newPhone());
        RoomActivity room = openOwnRoom();
        String me = UserAccountProvider.instance().getUserId();
        // The list is filled, for the guest's account, with the room's raw messages; it is started
        // before the emoji is sent so the send can be seen, and the later wait polls it.
        List<String> heard = RoomMsgInputDialogTest.hears(guest.user.userId, RoomDataCenter.getInstance().getRoomId());
        assertTrue(runUntil(() -> seat(room, 3) != null));
        touch(seat(room, 3));
        assertTrue(runUntil(() -> dialog(room, "seat_click") != null));
        choose(dialog(room, "seat_click"), room.getString(R.string.apply_seat));
        // The emoji button is checked with isShown, since it is polled only after the owner is
        // seated.
        assertTrue(runUntil(() -> RoomDataCenter.getInstance().isMeOnSeat() && room.findViewById(R.id.iv_send_emoji).isShown()));

        touch(room.findViewById(R.id.iv_send_emoji));
        // A one-slot array lets the polling lambda store the found list, because a lambda cannot
        // assign a local variable.
        RecyclerView[] emojis = new RecyclerView[1];
        // The panel counts as ready only when its emoji adapter has at least one item, so row 0
        // exists for the tap.
        assertTrue(runUntil(() -> dialog(room, "RoomEmojiDialog") != null && (emojis[0] = (RecyclerView) found(dialog(room, "RoomEmojiDialog"), v -> v instanceof RecyclerView
                && ((RecyclerView) v).getAdapter() instanceof RoomEmojiAdapter && ((RecyclerView) v).getAdapter().getItemCount() > 0)) != null));
        tap(rows(emojis[0]).get(0));
        // Both sides are checked: the guest's raw stream must hold a message containing "type":61,
        // and the local message list an item of type 2 sent by the owner.
        assertTrue(runUntil(() -> heard.stream().anyMatch(m -> m.contains("\"type\":61"))
                && RoomDataQueueCenter.getInstance().getRoomMessageList().stream().anyMatch(m -> m.getItemType() == 2 && me.equals(m.getFromAccount()))));

        // a touch on the room above the panel closes it
        touch(dialog(room, "RoomEmojiDialog").findViewById(R.id.emojiRoot));
        // The fragment is looked up once so the wait can test it; closed means either no longer
        // added or its dialog no longer showing.
        DialogFragment panel = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("RoomEmojiDialog");
        assertTrue(runUntil(() -> !panel.isAdded() || !panel.getDialog().isShowing()));
    }

    @Test
    public void theOwnerTapsTheGuestOnSeat7AndGetsTheirCard() {
        RespLogin guest = TestSession.register(TestSession.newPhone());
        // The guest is given a known nickname so that the card can be recognised by that text.
        as(guest, () -> UserApi.updateSelfInfo("", "Odalys", "", "", "", "", ""));
        RoomActivity room = openOwnRoom();
        String roomId = RoomDataCenter.getInstance().getRoomId();
        // The guest joins and asks for seat 7 under its own session, while the owner's approval at
        // 163 runs under the current session.
        as(guest, () -> RoomApi.INSTANCE.joinChatRoom(roomId, ""));
        as(guest, () -> ChatRoomApi.applySeat(roomId, 7, "", ""));
        await(ChatRoomApi.agreeApplyMic("7", roomId, guest.user.userId, "", ""));
        assertTrue(runUntil(() -> sits(room, 7, guest.user.userId)));

        touch(seat(room, 7));
        // The card must show the guest's nickname, proving it belongs to the seated guest and not
        // to the owner.
        assertTrue(runUntil(() -> dialog(room, "ProfileSVipDialog") != null && shows(dialog(room, "ProfileSVipDialog"), "Odalys")));
    }

    @Test
    public void aSeatTheOwnerClosesIsRefusedToAGuest() {
        // the guest's account is made first: the room's own waits below leave no room for the test's plain ones
        RespLogin guest = TestSession.register(TestSession.newPhone());
        RoomActivity room = openOwnRoom();
        String roomId = RoomDataCenter.getInstance().getRoomId();
        // Seat 4 is closed from the empty seat's menu; the wait expects state 2, which the guest's
        // view is checked for later.
        assertTrue(runUntil(() -> seat(room, 4) != null));
        touch(seat(room, 4));
        assertTrue(runUntil(() -> dialog(room, "seat_click") != null));
        choose(dialog(room, "seat_click"), room.getString(R.string.close_seat));
        assertTrue(runUntil(() -> seat(room, 4).getSeatUser().getSeatStateInt() == 2));
        // the owner leaves the screen (which closes the room) and opens the room again for guests
        RoomDataCenter.getInstance().getController().exitRoom();
        TestObserver<?> reopened = RoomApi.INSTANCE.openChatRoom().test();
        assertTrue(runUntil(() -> reopened.valueCount() == 1));

        // The current session is switched to the guest before join, so the room is entered under
        // the guest's account.
        InRoom.actAs(guest);
        RoomActivity visit = join(roomId).get();
        assertTrue(runUntil(() -> seat(visit, 4) != null && seat(visit, 4).getSeatUser().getSeatStateInt() == 2));
        touch(seat(visit, 4));
        // The closed seat answers the touch with the locked toast and sends no seat request, as
        // the server check below confirms.
        assertTrue(runUntil(() -> ShadowToast.showedToast(visit.getString(R.string.seat_locked))));
        assertFalse(SERVER.roomQueue(roomId).get("seatInfoMap").contains(guest.user.userId));
    }

    @Test
    public void theOwnerAcceptsApplicantsOnTheSeatsTheyAskedFor() {
        // Two applicants ask for different seats, a for 3 and b for 5.
        RespLogin a = TestSession.register(TestSession.newPhone()), b = TestSession.register(TestSession.newPhone());
        RoomActivity room = openOwnRoom();
        String roomId = RoomDataCenter.getInstance().getRoomId();
        as(a, () -> RoomApi.INSTANCE.joinChatRoom(roomId, ""));
        as(a, () -> ChatRoomApi.applySeat(roomId, 3, "", ""));
        as(b, () -> RoomApi.INSTANCE.joinChatRoom(roomId, ""));
        as(b, () -> ChatRoomApi.applySeat(roomId, 5, "", ""));

        // The list is opened through the controller instead of a view.
        RoomDataCenter.getInstance().getController().showApplyMicListDialog();
        assertTrue(runUntil(() -> applicants(room).size() == 2));
        // Row 0 is tapped twice: after the first accept the list shrinks to one, so index 0 is the
        // other applicant. The order does not matter because the final wait checks both seats.
        tap(applicants(room).get(0).findViewById(R.id.seatIv));
        assertTrue(runUntil(() -> applicants(room).size() == 1));
        tap(applicants(room).get(0).findViewById(R.id.seatIv));
        assertTrue(runUntil(() -> sits(room, 3, a.user.userId) && sits(room, 5, b.user.userId)));
    }

    @Test
    public void anInvitedGuestAcceptsAndTakesTheSeat() {
        // The owner signs in, sets a nickname and creates the room; the second signIn at 217 makes
        // a new guest the current session, so join enters as that guest.
        RespLogin owner = TestSession.signIn();
        await(UserApi.updateSelfInfo("", "Odalys", "", "", "", "", ""));
        // The room id is taken from the first value the creation call emitted.
        String roomId = await(AppApi.createChatRoom("", "Invite room", "hello")).values().get(0).chatRoomInfo.roomId;
        String guest = TestSession.signIn().user.userId;
        RoomActivity room = join(roomId).get();

        // The seat number is passed as the string "4", and the wait at 224 checks that same seat.
        as(owner, () -> ChatRoomApi.inviteSeat(roomId, guest, "4"));
        assertTrue(runUntil(() -> dialog(room, "ChatRoomSeatBeInvitedDialog") != null));
        // The invite text is built from the owner's nickname set at 215.
        assertEquals("Odalys invites you to a seat", ((TextView) dialog(room, "ChatRoomSeatBeInvitedDialog").findViewById(R.id.tv)).getText().toString());
        tap(dialog(room, "ChatRoomSeatBeInvitedDialog").findViewById(R.id.btn));
        assertTrue(runUntil(() -> sits(room, 4, guest) && RoomDataCenter.getInstance().isMeOnSeat()));
    }

    @Test
    public void theOwnerStopsHearingTheRivalRoomAndStillHearsTheGuestOnSeat7() throws Exception {
        RespLogin guest = TestSession.register(TestSession.newPhone());
        RoomActivity room = openOwnRoom();
        String roomId = RoomDataCenter.getInstance().getRoomId();
        as(guest, () -> RoomApi.INSTANCE.joinChatRoom(roomId, ""));
        as(guest, () -> ChatRoomApi.applySeat(roomId, 7, "", ""));
        await(ChatRoomApi.agreeApplyMic("7", roomId, guest.user.userId, "", ""));
        assertTrue(runUntil(() -> sits(room, 7, guest.user.userId)));
        // the voice runs on the Agora engine, whose stand-in keeps which remote users are muted
        RoomAgoraController.getInstance().leaveChannel();
        RoomAgoraController.getInstance().configEngine("test", true, 1);
        // own is the seated guest's engine id parsed from the seat record; rival is an id that
        // sits on no seat.
        int own = Integer.parseInt(RoomDataCenter.getInstance().getMOnSeatUsers().get(guest.user.userId).getAgoraUID()), rival = 99000001;

        // the guest on seat 7 and the rival room's host are heard, then the owner turns the rival off
        RoomController controller = RoomDataCenter.getInstance().getController();
        // The controller's private engine handler is reached by reflection, and both ids are fed
        // to it in one volume report at volume 100.
        Field handler = RoomController.class.getDeclaredField("agoraEventHandler");
        handler.setAccessible(true);
        ((AGEventHandler) handler.get(controller)).onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{voice(own), voice(rival)}, 100);
        // After the shield is added, the engine's muted set must hold exactly the rival, so the
        // seated guest stays audible.
        controller.addAudioShield("");
        Field muted = RtcEngine.class.getDeclaredField("mutedRemoteUids");
        muted.setAccessible(true);
        // The muted set is read by reflection from the engine instance that create returns.
        assertEquals(Set.of(rival), muted.get(RtcEngine.create(RuntimeEnvironment.getApplication(), "", null)));
    }

    /**
     * Builds one volume entry for a given id, always at volume 100.
     */
    private static IRtcEngineEventHandler.AudioVolumeInfo voice(int uid) {
        IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
        info.uid = uid;
        info.volume = 100;
        return info;
    }

    /** The rows of the owner's mic application list. */
    private static List<View> applicants(RoomActivity room) {
        // Gives an empty list while the dialog is absent, so size checks can be polled before it
        // opens.
        View list = dialog(room, "RoomApplySeatListDialog");
        return list == null ? List.of() : rows(list.findViewById(R.id.recycler));
    }
}
