package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tap;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.runUntil;
import static com.bribemex.kisslive.room.ui.widget.RoomThemeSeatViewTest.seat;
import static com.bribemex.kisslive.room.ui.widget.RoomThemeSeatViewTest.sits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.model.RoomUser;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.activity.MedalActivityTest;
import com.bribemex.kisslive.ui.adapter.AdminManageListAdapter;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The room user card: the owner makes a club member of the room an admin, sees them in the admin list and takes it back. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSVipDialogTest {
    private static final int ADMIN_MANAGE_TOOL = 26;

    @Test
    public void theOwnerMakesAMemberAdminFromTheUserCardAndTakesItBack() {
        RoomActivity room = InRoom.openOwnRoom("Admin room");
        String roomId = RoomDataCenter.getInstance().getRoomId();
        RespLogin guest = InRoom.guestEnters(roomId);
        InRoom.actAs(guest);
        await(ChatRoomApi.joinClub(roomId, true, null));
        InRoom.actAs(InRoom.owner);

        // once the card has the guest's role from the backend, its member button offers to make them admin
        View member = card(room, guest).requireView().findViewById(R.id.controlMember);
        assertTrue(idleUntil(member::hasOnClickListeners));
        tap(member);
        tap(shown(room, CommonDialog.class).requireView().findViewById(R.id.confirmTv));
        assertTrue(idleUntil(() -> ShadowToast.showedToast(room.getString(R.string.room_add_admin_result))));
        assertTrue("the backend keeps the guest as admin", admins(roomId).contains(guest.user.userId));

        InRoom.tapTool(room, ADMIN_MANAGE_TOOL);
        RecyclerView list = shown(room, RoomAdminManageDialog.class).requireView().findViewById(R.id.recyclerView);
        assertTrue("the admin list shows the guest", idleUntil(() -> list.getAdapter() != null
                && ((AdminManageListAdapter) list.getAdapter()).getData().stream().anyMatch(u -> guest.user.userId.equals(u.getUserId()))));

        InRoom.layOut(list);
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove));
        // the confirmation stands on the list dialog
        RoomAdminManageDialog manage = shown(room, RoomAdminManageDialog.class);
        idleUntil(() -> manage.getChildFragmentManager().findFragmentByTag("roomInfoSet") != null);
        tap(((CommonDialog) manage.getChildFragmentManager().findFragmentByTag("roomInfoSet")).requireView().findViewById(R.id.confirmTv));
        assertTrue("the guest is no longer admin", idleUntil(() -> !admins(roomId).contains(guest.user.userId) && !manage.isAdded()));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOwnerBansAGuestsWordsFromTheCardAndTheCardShowsItWhenOpenedAgain() {
        RoomActivity room = InRoom.openOwnRoom("Quiet room");
        RespLogin guest = InRoom.guestEnters(RoomDataCenter.getInstance().getRoomId());
        ProfileSVipDialog card = card(room, guest);
        // the guest wears no medal: once her card has her from the backend, it shows none
        View noMedals = card.requireView().findViewById(R.id.medalRecycler);
        assertTrue(idleUntil(() -> noMedals.getVisibility() == View.GONE));
        // the control reads what it does, and is touched where that word shows
        assertEquals(room.getString(R.string.mute_message_title), word(card));
        RoomActivityTest.touch(card.requireView().findViewById(R.id.controlMuteMessage));
        tap(shown(room, CommonDialog.class).requireView().findViewById(R.id.confirmTv));
        assertTrue(idleUntil(() -> icon(card) == R.mipmap.ic_profile_control_mute_message_checked));
        assertEquals(room.getString(R.string.msg_banned), word(card));
        card.dismiss();

        // the card opened again reads the ban from the backend, and a tap lifts it; the guest has since earned two
        // medals and wears both, which it shows side by side
        InRoom.actAs(guest);
        MedalActivityTest.earnsTwoMedals(guest, true);
        InRoom.actAs(InRoom.owner);
        ProfileSVipDialog again = card(room, guest);
        assertTrue(idleUntil(() -> icon(again) == R.mipmap.ic_profile_control_mute_message_checked));
        RecyclerView medals = again.requireView().findViewById(R.id.medalRecycler);
        assertTrue("the card shows both medals", idleUntil(() -> MedalActivityTest.showsMedals(medals, 2)));
        assertEquals(room.getString(R.string.msg_banned), word(again));
        RoomActivityTest.touch(again.requireView().findViewById(R.id.controlMuteMessage));
        assertTrue(idleUntil(() -> icon(again) == R.mipmap.ic_profile_control_mute_message));
        assertEquals(room.getString(R.string.mute_message_title), word(again));
        again.dismiss();
        assertTrue(idleUntil(() -> icon(card(room, guest)) == R.mipmap.ic_profile_control_mute_message));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theOwnerMutesAGuestsMicAndMessagesAndHerAppKeepsToItTillHeUnmutesHer() {
        RespLogin owner = TestSession.signIn();
        String roomId = await(AppApi.createChatRoom("", "Hush room", "hello")).values().get(0).chatRoomInfo.roomId;
        RespLogin guest = TestSession.signIn();
        String her = guest.user.userId;

        // her app: she is in the room on seat 7, her mic on
        RoomActivity room = RoomActivityTest.join(roomId).get();
        await(ChatRoomApi.applySeat(roomId, 7, "", ""));
        TestSession.as(owner, () -> ChatRoomApi.agreeApplyMic("7", roomId, her, "", ""));
        assertTrue(runUntil(() -> sits(room, 7, her) && RoomDataCenter.getInstance().isMeOnSeat()
                && !RoomDataCenter.getInstance().isLocalAudioNeedDisable()));

        // the owner's card mutes her mic and her messages (the requests its controls send): her app tells her, her mic goes off
        TestSession.as(owner, () -> ChatRoomApi.micMute(roomId, her, true));
        TestSession.as(owner, () -> ChatRoomApi.messageMute(roomId, her, true));
        assertTrue(runUntil(() -> ShadowToast.showedToast(room.getString(R.string.mic_banned))
                && ShadowToast.showedToast(room.getString(R.string.msg_banned))));
        View micOff = seat(room, 7).findViewById(R.id.mic_close);
        assertTrue(RoomDataCenter.getInstance().isLocalAudioNeedDisable() && micOff.isShown());
        // her mic switch is refused, and so is her line
        ShadowToast.reset();
        RoomActivityTest.touch(room.findViewById(R.id.iv_mic_state_audience));
        assertTrue(runUntil(() -> ShadowToast.showedToast(room.getString(R.string.mic_banned))));
        assertTrue(RoomDataCenter.getInstance().isLocalAudioNeedDisable());
        say(room, "can you hear me");
        assertTrue(runUntil(() -> ShadowToast.showedToast(room.getString(R.string.msg_send_error))));
        assertFalse(RoomActivityTest.shows(room.getWindow().getDecorView(), "can you hear me"));

        // unmuted: her mic switch and her lines work again
        fromOwner(owner, () -> ChatRoomApi.micMute(roomId, her, false), () -> !micMuted(roomId));
        TestSession.as(owner, () -> ChatRoomApi.messageMute(roomId, her, false));
        assertTrue(runUntil(() -> ShadowToast.showedToast(room.getString(R.string.mic_allow))
                && ShadowToast.showedToast(room.getString(R.string.msg_allow))));
        RoomActivityTest.touch(room.findViewById(R.id.iv_mic_state_audience));
        assertTrue(runUntil(() -> !RoomDataCenter.getInstance().isLocalAudioNeedDisable() && !micOff.isShown()));
        say(room, "back again");
        assertTrue(runUntil(() -> RoomActivityTest.shows(room.getWindow().getDecorView(), "back again")));
        new RoomActivityTest().leaveTheRoom();

        // the owner's app: his card on her, opened again, reads her mic's state
        InRoom.actAs(owner);
        RoomActivity own = RoomActivityTest.join(roomId).get();
        TestSession.as(guest, () -> RoomApi.INSTANCE.joinChatRoom(roomId, ""));
        TestSession.as(guest, () -> ChatRoomApi.applySeat(roomId, 7, "", ""));
        await(ChatRoomApi.agreeApplyMic("7", roomId, her, "", ""));
        assertTrue(runUntil(() -> sits(own, 7, her)));
        ProfileSVipDialog card = seated(own);
        assertTrue(idleUntil(() -> own.getString(R.string.mute_mic_title).equals(micWord(card))));
        RoomActivityTest.touch(card.requireView().findViewById(R.id.controlMuteMic));
        tap(shown(own, CommonDialog.class).requireView().findViewById(R.id.confirmTv));
        assertTrue(idleUntil(() -> own.getString(R.string.mic_banned).equals(micWord(card))));
        card.dismiss();
        ProfileSVipDialog again = seated(own);
        assertTrue(idleUntil(() -> own.getString(R.string.mic_banned).equals(micWord(again))));
        RoomActivityTest.touch(again.requireView().findViewById(R.id.controlMuteMic));
        assertTrue(idleUntil(() -> own.getString(R.string.mute_mic_title).equals(micWord(again))));
        again.dismiss();
        ProfileSVipDialog third = seated(own);
        assertTrue(idleUntil(() -> own.getString(R.string.mute_mic_title).equals(micWord(third))));
        new RoomActivityTest().leaveTheRoom();
    }

    /**
     * A request from the owner's phone while her app runs on: his session signs it until the backend has it, and her
     * app's own requests go out as hers (TestSession.as would send them as his while it waits for the answer).
     */
    private static void fromOwner(RespLogin owner, Supplier<Observable<Object>> request, BooleanSupplier received) {
        String userId = NetInfoProvider.getUserId(), token = NetInfoProvider.getHttpToken();
        NetInfoProvider.setUserId(owner.user.userId);
        NetInfoProvider.setHttpToken(owner.tk);
        TestObserver<Object> answer = request.get().test();
        try {
            for (long end = System.currentTimeMillis() + 15000; !received.getAsBoolean() && System.currentTimeMillis() < end; ) Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            NetInfoProvider.setUserId(userId);
            NetInfoProvider.setHttpToken(token);
        }
        assertTrue(idleUntil(() -> answer.valueCount() > 0 || answer.errorCount() > 0) && answer.errorCount() == 0);
    }

    /** Whether the backend's seat list has the user on seat 7 with her mic muted. */
    private static boolean micMuted(String roomId) {
        Map<?, ?> seats = new Gson().fromJson(TestSession.SERVER.roomQueue(roomId).get("seatInfoMap"), Map.class);
        return Boolean.TRUE.equals(new Gson().fromJson((String) seats.get("7"), Map.class).get("isMicMuted"));
    }

    /** She types a line into the room's input, sends it and closes the input. */
    private static void say(RoomActivity room, String line) {
        RoomActivityTest.touch(room.findViewById(R.id.iv_send_text));
        assertTrue(runUntil(() -> RoomActivityTest.dialog(room, "RoomMsgInputDialog") != null));
        View input = RoomActivityTest.dialog(room, "RoomMsgInputDialog");
        ((EditText) input.findViewById(R.id.editTextMessage)).setText(line);
        RoomActivityTest.tap(input.findViewById(R.id.sendIv));
        ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("RoomMsgInputDialog")).dismiss();
        runUntil(() -> RoomActivityTest.dialog(room, "RoomMsgInputDialog") == null);
    }

    /** The owner touches the user on seat 7 and gets their card. */
    private static ProfileSVipDialog seated(RoomActivity room) {
        idleUntil(() -> room.getSupportFragmentManager().findFragmentByTag("ProfileSVipDialog") == null);
        RoomActivityTest.touch(seat(room, 7));
        return shown(room, ProfileSVipDialog.class);
    }

    /** The word the mute-mic control shows over it. */
    private static String micWord(ProfileSVipDialog card) {
        return String.valueOf(((TextView) card.requireView().findViewById(R.id.controlMuteMicTv)).getText());
    }

    /** The owner opens the guest's card, as a tap on the guest in the room does. */
    private static ProfileSVipDialog card(RoomActivity room, RespLogin guest) {
        idleUntil(() -> room.getSupportFragmentManager().findFragmentByTag("ProfileSVipDialog") == null);
        RoomDataCenter.getInstance().getController().getUserInfo(guest.user.userId);
        return shown(room, ProfileSVipDialog.class);
    }

    private static int icon(ProfileSVipDialog card) {
        return shadowOf(((ImageView) card.requireView().findViewById(R.id.controlMuteMessage)).getDrawable()).getCreatedFromResId();
    }

    /** The word the mute-messages control shows over it. */
    private static String word(ProfileSVipDialog card) {
        return String.valueOf(((TextView) card.requireView().findViewById(R.id.controlMuteMessageTv)).getText());
    }

    private static List<String> admins(String roomId) {
        List<RoomUser> list = await(ChatRoomApi.queryAdmin(roomId)).values().get(0).list;
        return list == null ? List.of() : list.stream().map(RoomUser::getUserId).toList();
    }
}
