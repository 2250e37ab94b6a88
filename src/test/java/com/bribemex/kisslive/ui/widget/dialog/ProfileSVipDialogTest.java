package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.model.RoomUser;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.adapter.AdminManageListAdapter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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
    @Config(qualifiers = "w360dp-h780dp")
    public void theOwnerBansAGuestsWordsFromTheCardAndTheCardShowsItWhenOpenedAgain() {
        RoomActivity room = InRoom.openOwnRoom("Quiet room");
        RespLogin guest = InRoom.guestEnters(RoomDataCenter.getInstance().getRoomId());
        ProfileSVipDialog card = card(room, guest);
        // the control reads what it does, and is touched where that word shows
        assertEquals(room.getString(R.string.mute_message_title), word(card));
        RoomActivityTest.touch(card.requireView().findViewById(R.id.controlMuteMessage));
        tap(shown(room, CommonDialog.class).requireView().findViewById(R.id.confirmTv));
        assertTrue(idleUntil(() -> icon(card) == R.mipmap.ic_profile_control_mute_message_checked));
        assertEquals(room.getString(R.string.msg_banned), word(card));
        card.dismiss();

        // the card opened again reads the ban from the backend, and a tap lifts it
        ProfileSVipDialog again = card(room, guest);
        assertTrue(idleUntil(() -> icon(again) == R.mipmap.ic_profile_control_mute_message_checked));
        assertEquals(room.getString(R.string.msg_banned), word(again));
        RoomActivityTest.touch(again.requireView().findViewById(R.id.controlMuteMessage));
        assertTrue(idleUntil(() -> icon(again) == R.mipmap.ic_profile_control_mute_message));
        assertEquals(room.getString(R.string.mute_message_title), word(again));
        again.dismiss();
        assertTrue(idleUntil(() -> icon(card(room, guest)) == R.mipmap.ic_profile_control_mute_message));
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
