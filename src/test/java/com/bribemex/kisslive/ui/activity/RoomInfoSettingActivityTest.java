/*
 * Drives a room owner's settings through Robolectric screens: the owner opens her own room,
 * reaches the settings screen, changes the mic permission, notice and name, buys and sets a room
 * lock, and each result is checked on the backend and, for the last test, from a guest who joins.
 * Room screens a test opens are recorded in a shared static list through opened, and the @After
 * method exits the room and unregisters those screens from the default EventBus. infoPage and
 * tapLock wait until the room's dialogs have loaded before touching them, and rowText lays the
 * settings list out before reading a row.
 */
package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.eventbus.EventJoinRoom;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.model.DressEntity;
import com.bribemex.kisslive.ui.adapter.PropDressAdapter;
import com.bribemex.kisslive.ui.adapter.RoomAdminCustomMoreAdapter;
import com.bribemex.kisslive.ui.adapter.RoomToolSection;
import com.bribemex.kisslive.ui.fragment.PropDressFragment;
import com.bribemex.kisslive.ui.fragment.RoomInfoFragment;
import com.bribemex.kisslive.ui.widget.dialog.BuyLockRoomServiceDialog;
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog;
import com.bribemex.kisslive.ui.widget.dialog.RoomAdminCustomMoreDialog;
import com.bribemex.kisslive.ui.widget.dialog.RoomInfoDialog;
import com.bribemex.kisslive.ui.view.RoomNameView;
import com.bribemex.kisslive.ui.widget.dialog.JoinRoomPwdInputDialog;
import com.bribemex.kisslive.ui.widget.dialog.RoomSettingPwdInputDialog;
import com.bribemex.kisslive.util.TopLevelKt;
import com.tuo.customview.VerificationCodeView;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.bean.resp.RespRoomInfo;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.widget.dialog.RoomInfoSetPermissionDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The owner's room settings: who may speak, and the room notice, saved on the backend and shown in the list. */
@RunWith(RobolectricTestRunner.class)
public class RoomInfoSettingActivityTest {
    /**
     * Adapter positions in the settings list that the tests tap and read: name at 1, notice at 3,
     * mic permission at 4, so they depend on the list's row order.
     */
    private static final int MIC_ROW = 4, NOTICE_ROW = 3, NAME_ROW = 1;
    /**
     * Static, so it outlives a single test instance; leaveTheRoom empties it after every test.
     */
    private static final List<RoomActivity> SCREENS = new ArrayList<>();

    /** Keeps a room screen a test opens, so that it is let go of after the test. */
    private static RoomActivity opened(RoomActivity screen) {
        // Returns the same screen so a test can wrap the build call inline.
        SCREENS.add(screen);
        return screen;
    }

    /**
     * Leaves the room and lets go of the room screens the test opened (as their end on a phone does, they hear no more
     * room events), so the next test's room is not entered again by them.
     */
    @After
    public void leaveTheRoom() {
        // Exits only while the app flag says a room is joined; the lock test also calls this
        // method midway, so a second call must do no harm.
        if (CommonInfoProvider.isInChatRoom) RoomDataCenter.getInstance().getController().exitRoom();
        // Checks registration first so a screen that is no longer registered is skipped.
        for (RoomActivity screen : SCREENS) if (EventBus.getDefault().isRegistered(screen)) EventBus.getDefault().unregister(screen);
        // After the midway call this is empty again, so the guest's screen, added later, is the
        // only one the final call unregisters.
        SCREENS.clear();
    }

    @Test
    public void theOwnerLimitsTheMicToAdminsAndRewritesTheNotice() {
        // RoomDataCenter holds the room just entered, so its id is read right after opening.
        RoomActivity room = opened(InRoom.openOwnRoom("Settings room"));
        String roomId = RoomDataCenter.getInstance().getRoomId();
        // Robolectric only records the start, so the settings screen is built from that recorded
        // intent.
        room.startActivity(new Intent(room, RoomInfoSettingActivity.class));
        RoomInfoSettingActivity settings =
                Robolectric.buildActivity(RoomInfoSettingActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
        RecyclerView rows = settings.findViewById(R.id.recycler_view);
        // The row is filled after a load, hence the wait; a new room lets everyone speak.
        assertTrue(idleUntil(() -> "Everyone".equals(rowText(rows, MIC_ROW, R.id.permission_result))));

        tapRow(rows, MIC_ROW);
        shown(settings, RoomInfoSetPermissionDialog.class).requireView().findViewById(R.id.admin_button).performClick();
        assertTrue(idleUntil(() -> "Admins only".equals(rowText(rows, MIC_ROW, R.id.permission_result))));
        // In this test, choosing admins only makes the backend's onMic value 3.
        assertEquals(3, await(ChatRoomApi.getChatRoomInfo(roomId)).values().get(0).permissionConfigInfo.onMic);

        tapRow(rows, NOTICE_ROW);
        RoomTextEditActivity edit =
                Robolectric.buildActivity(RoomTextEditActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        EditText text = edit.findViewById(R.id.edit);
        // A notice of only spaces keeps save disabled, as does 101 characters; 100 is the largest
        // length accepted.
        text.setText("   ");
        assertFalse("a blank notice can not be saved", edit.findViewById(R.id.save).isEnabled());
        text.setText("x".repeat(101));
        assertFalse("a notice over 100 characters can not be saved", edit.findViewById(R.id.save).isEnabled());
        text.setText("Quiet after ten");
        edit.findViewById(R.id.save).performClick();
        assertTrue(idleUntil(edit::isFinishing));
        RespRoomInfo saved = await(ChatRoomApi.getChatRoomInfo(roomId)).values().get(0);
        assertEquals("Quiet after ten", saved.roomAnnouncement);
        // The notice row shows its text in the view with id room_name.
        assertTrue(idleUntil(() -> "Quiet after ten".equals(rowText(rows, NOTICE_ROW, R.id.room_name))));
    }

    /** Opens the room's settings the way its owner does: the room header, its info page, then the settings button. */
    private static RoomInfoSettingActivity openSettings(RoomActivity room) {
        // Waits for the settings button to be visible on the info page before touching it.
        View info = infoPage(room, page -> page.findViewById(R.id.set_up).getVisibility() == View.VISIBLE);
        RoomActivityTest.touch(info.findViewById(R.id.set_up));
        // awaitStart waits for the settings screen's intent to be started, then builds it.
        return Robolectric.buildActivity(RoomInfoSettingActivity.class, TestSession.awaitStart(RoomInfoSettingActivity.class)).setup().get();
    }

    /** Touches the room header and returns its info page once it passes the check. */
    private static View infoPage(RoomActivity room, Predicate<View> check) {
        RoomActivityTest.touch(room.findViewById(R.id.profileLay));
        RoomInfoDialog dialog = shown(room, RoomInfoDialog.class);
        View[] page = new View[1];
        assertTrue(idleUntil(() -> {
            // Every child fragment is checked; the last RoomInfoFragment found supplies the page.
            for (Fragment f : dialog.getChildFragmentManager().getFragments()) if (f instanceof RoomInfoFragment) page[0] = f.getView();
            // The fragment's view can still be null before it is created, so both null and the
            // caller's check keep the wait going.
            return page[0] != null && check.test(page[0]);
        }));
        return page[0];
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theOwnersLevelHelpOpensHerRoomsLevelPage() throws Exception {
        RoomActivity room = opened(InRoom.openOwnRoom("Level room"));
        View info = infoPage(room, page -> page.findViewById(R.id.lvTipIv).getVisibility() == View.VISIBLE);
        RoomActivityTest.touch(info.findViewById(R.id.lvTipIv));
        Intent page = shadowOf(room).getNextStartedActivity();
        assertEquals(HtmlWebViewX5Activity.class.getName(), page.getComponent().getClassName());
        // Reads the whole page behind HTML_URL as UTF-8; a new owner's room is expected at level 0
        // with score 0 of 10000.
        try (java.io.InputStream in = new java.net.URL(page.getStringExtra("HTML_URL")).openStream()) {
            String html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Level 0") && html.contains("Score 0 of 10000"));
        }
    }

    /** Taps a text row of the settings, writes the text in its editor and saves it. */
    private static void rewrite(RoomInfoSettingActivity settings, int row, String text) {
        tapRow(settings.findViewById(R.id.recycler_view), row);
        // The editor is built from the intent the row tap started.
        RoomTextEditActivity edit = Robolectric.buildActivity(RoomTextEditActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.edit)).setText(text);
        edit.findViewById(R.id.save).performClick();
        assertTrue(idleUntil(edit::isFinishing));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theNameNoticeAndLockTheOwnerSavesReachAGuest() {
        RoomActivity room = opened(InRoom.openOwnRoom("Settings room"));
        String roomId = RoomDataCenter.getInstance().getRoomId();
        RoomInfoSettingActivity settings = openSettings(room);
        // each save changes only what was written (the guest below sees both)
        rewrite(settings, NAME_ROW, "Harbor Lights");
        // Saving the name leaves the notice as it was, here still Welcome.
        assertEquals("Welcome", await(ChatRoomApi.getChatRoomInfo(roomId)).values().get(0).roomAnnouncement);
        rewrite(settings, NOTICE_ROW, "Tea at five");
        // The room screen's name view takes the new name without reopening.
        assertTrue(idleUntil(() -> "Harbor Lights".equals(((RoomNameView) room.findViewById(R.id.roomNameTv)).getText())));

        // the owner has no room lock yet: the lock offers one, whose confirm opens the props page selling it at that price
        InRoom.grantGold(300);
        tapLock(room);
        View offer = shown(room, BuyLockRoomServiceDialog.class).requireView();
        String price = String.valueOf(((TextView) offer.findViewById(R.id.priceTxt)).getText());
        String days = String.valueOf(((TextView) offer.findViewById(R.id.validTimeTxt)).getText());
        // The price read here is compared below with the props page's price.
        assertEquals("300", price);
        InRoom.tap(offer.findViewById(R.id.buyBtn));
        ActivityController<DressUpActivity> store =
                Robolectric.buildActivity(DressUpActivity.class, TestSession.awaitStart(DressUpActivity.class)).setup();
        PropDressFragment props = shown(store.get(), PropDressFragment.class);
        RecyclerView items = props.requireView().findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0));
        List<DressEntity> sold = ((PropDressAdapter) items.getAdapter()).getData();
        // The lock is found by name, since its position in the props list is not fixed.
        for (int i = 0; i < sold.size(); i++) if ("Room Lock".equals(sold.get(i).name)) tapRow(items, i);
        // The price text is trimmed before it is compared with the offer's.
        assertTrue(idleUntil(() -> String.valueOf(((TextView) props.requireView().findViewById(R.id.priceTv)).getText()).trim().equals(price)));
        assertEquals(days, String.valueOf(((TextView) props.requireView().findViewById(R.id.dayTv)).getText()));
        InRoom.tap(props.requireView().findViewById(R.id.buyTv));
        // the page asks to confirm the gold price
        InRoom.tap(shown(store.get(), CommonDialog.class).requireView().findViewById(R.id.confirmTv));
        assertTrue(idleUntil(() -> await(UserApi.getRechargeInfo("store")).values().get(0).gold == 0));
        // The store screen is torn down before the room menu is used again.
        store.pause().stop().destroy();
        tapLock(room);
        View pwd = shown(room, RoomSettingPwdInputDialog.class).requireView();
        ((VerificationCodeView) pwd.findViewById(R.id.codeEditView)).getEditText().setText("3850");
        InRoom.tap(pwd.findViewById(R.id.button));
        // privateSwitch turns to 1 once the backend holds the lock.
        assertTrue(idleUntil(() -> "1".equals(await(ChatRoomApi.queryAdmin(roomId)).values().get(0).privateSwitch)));
        // the owner leaves the screen (which closes the room) and opens the room again for guests
        leaveTheRoom();
        await(RoomApi.INSTANCE.openChatRoom());

        // Signs in again before the visit below.
        TestSession.signIn();
        // A bare Activity hosts the navigation; the room screen is built from the intent it
        // starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.nav2JoinRoom(host, TopLevelKt.toJson(new EventJoinRoom(roomId, "")));
        RoomActivity visit = opened(Robolectric.buildActivity(RoomActivity.class, shadowOf(host).getNextStartedActivity()).setup().get());
        // The locked room asks the joining user for its code.
        JoinRoomPwdInputDialog ask = shown(visit, JoinRoomPwdInputDialog.class);
        ((VerificationCodeView) ask.requireView().findViewById(R.id.codeEditView)).getEditText().setText("3850");
        InRoom.tap(ask.requireView().findViewById(R.id.button));
        // Waits until the guest is inside the same room and sees the name the owner saved.
        assertTrue(idleUntil(() -> CommonInfoProvider.isInChatRoom && roomId.equals(RoomDataCenter.getInstance().getRoomId())
                && "Harbor Lights".equals(((RoomNameView) visit.findViewById(R.id.roomNameTv)).getText())));
        // The guest's info page shows the notice in tag_text.
        infoPage(visit, page -> "Tea at five".contentEquals(((TextView) page.findViewById(R.id.tag_text)).getText()));
    }

    /** Taps the room menu's lock, once the menu knows the room is not locked yet. */
    private static void tapLock(RoomActivity room) {
        InRoom.tap(room.findViewById(R.id.iv_more));
        RecyclerView tools = shown(room, RoomAdminCustomMoreDialog.class).requireView().findViewById(R.id.recyclerView);
        RoomAdminCustomMoreAdapter menu = (RoomAdminCustomMoreAdapter) tools.getAdapter();
        // Called twice in the lock test, both times before the lock is set, so the menu must
        // report it closed first.
        assertTrue(idleUntil(() -> !menu.isRoomLockOpen()));
        for (int i = 0; i < menu.getData().size(); i++) {
            RoomToolSection tool = (RoomToolSection) menu.getData().get(i);
            // Header rows are skipped; only the tool whose id is 25 is tapped.
            if (!tool.isHeader && tool.getToolId() == 25) tapRow(tools, i);
        }
    }

    private static String rowText(RecyclerView rows, int position, int viewId) {
        // Laying out first binds the rows so a view holder exists for the position; an unbound row
        // yields null, which the idleUntil callers treat as not ready yet.
        InRoom.layOut(rows);
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(position);
        return row == null ? null : String.valueOf(((TextView) row.itemView.findViewById(viewId)).getText());
    }
}
