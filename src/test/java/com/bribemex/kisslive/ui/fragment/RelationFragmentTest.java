/*
 * Robolectric tests that buy relation cards on the store's relation page, answer CP invites in the
 * chat, and check the CP views on a profile and between room seats, all against the test backend
 * in TestSession. Each test registers its users, grants gold, then signs in through login, which
 * switches the app's network session and cached account; calls made after a login run as that
 * user, so the order of the login calls decides who acts. Purchases go through chooseCard, picker
 * results are fed back with Robolectric's receiveResult, dialogs are reached by tag through shown,
 * and outcomes are read back from the backend as relation info and gold. Invites are caught by a
 * second IM client from invites, which must be listening before the invite is sent.
 */
package com.bribemex.kisslive.ui.fragment;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RelationInfo;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.ui.activity.DressUpActivity;
import com.bribemex.kisslive.ui.activity.FriendsActivity;
import com.bribemex.kisslive.ui.activity.P2PMessageActivity;
import com.bribemex.kisslive.ui.activity.ProfileActivity;
import com.bribemex.kisslive.net.apis.RelationApi;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.opensource.svgaplayer.SVGAImageView;
import com.bribemex.kisslive.ui.activity.SelectRelationUserActivity;
import com.bribemex.kisslive.util.RestartUtils;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;
import com.alibaba.fastjson.JSON;
import com.tencent.imsdk.v2.TimServer;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A CP card bought in the store invites a friend; the friend accepts from the invite in the chat, and the two are a CP. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class RelationFragmentTest {

    /**
     * Reuses RoomActivityTest's teardown after every test, including those that open no room.
     */
    @After
    public void leaveTheRoom() {
        // A fresh RoomActivityTest instance works here because its teardown keeps no state of its
        // own that this class needs.
        new RoomActivityTest().leaveTheRoom();
    }

    @Test
    public void aCpInviteBoughtInTheStoreIsAcceptedInTheChat() {
        // B is only registered here; A gets 5000 gold, so the CP card's 1000 leaves the 4000
        // checked below.
        String phoneA = TestSession.newPhone(), phoneB = TestSession.newPhone();
        RespLogin b = TestSession.register(phoneB);
        TestSession.SERVER.grant(TestSession.register(phoneA).user.userId, 5000, 0);
        RespLogin a = login(phoneA);
        // The CP card (1000 gold) from the store's relation page, sent to B as picked from the friend list.
        DressUpActivity store = openStore();
        RelationFragment page = chooseCard(store, 1);
        // Tapping buy started FriendsActivity for a result, so the friend pick is answered by
        // handing that intent back with B's id, name and avatar.
        Intent pick = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(FriendsActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(store).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("userId", b.user.userId)
                .putExtra("userName", "Amira").putExtra("userHead", "b.png"));
        shown(page.getChildFragmentManager(), "RelationOperateDialog").findViewById(R.id.sendRelationInvite).performClick();
        // The dialog closing is taken as the sign that the invite request finished.
        assertTrue(idleUntil(() -> page.getChildFragmentManager().findFragmentByTag("RelationOperateDialog") == null));
        // 5000 granted minus the 1000 card gives 4000.
        assertEquals(4000, await(UserApi.getRechargeInfo("store")).values().get(0).gold);

        // B gets the invite in the chat with A and accepts it there.
        login(phoneB);
        // The IM login that follows the app login completes later, so the chat is not built until
        // the IM client reports B as its user; otherwise the invite message would not reach it.
        assertTrue(idleUntil(() -> b.user.userId.equals(V2TIMManager.getInstance().getLoginUser())));
        P2PMessageActivity chat = Robolectric.buildActivity(P2PMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class).putExtra("account", a.user.userId)).setup().get();
        // A one-slot array lets the lambda hand back the view it found.
        View[] check = new View[1];
        assertTrue(idleUntil(() -> (check[0] = find(chat.findViewById(R.id.recyclerView), R.id.relationInviteOperate)) != null
                && check[0].getVisibility() == View.VISIBLE));
        // The invite row's button opens the operate dialog in the chat activity's own fragment
        // manager, not in a fragment's.
        check[0].performClick();
        shown(chat.getSupportFragmentManager(), "RelationOperateDialog").findViewById(R.id.acceptRelation).performClick();
        assertTrue(idleUntil(() -> chat.getSupportFragmentManager().findFragmentByTag("RelationOperateDialog") == null));

        // Back to A's session so the relation info is read from A's side: one CP, and that CP is
        // B.
        login(phoneA);
        RelationInfo info = await(UserApi.getRelationInfo()).values().get(0);
        assertEquals(1, info.cpRelationInfo.size());
        assertEquals(b.user.userId, info.cpRelationInfo.get(0).getUserId());

        // B's profile, its honours: a touch on the middle of the CP block opens the certificate, a card on a ground that
        // covers the screen; a touch on that ground above the card closes it, and so does its Close.
        RestartUtils.getInstance().setAppStatus(2);
        // Built without an application context, unlike the chat and store activities; the USER_ID
        // extra makes this B's profile.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("USER_ID", b.user.userId)).setup().get();
        ProfileHonorFragment[] honours = new ProfileHonorFragment[1];
        // The honours fragment is searched for on each pass; a level text starting with "Lv" shows
        // its data has been bound, not just its layout inflated.
        assertTrue(idleUntil(() -> {
            for (Fragment f : profile.getSupportFragmentManager().getFragments()) if (f instanceof ProfileHonorFragment) honours[0] = (ProfileHonorFragment) f;
            return honours[0] != null && honours[0].getView() != null
                    && ((TextView) honours[0].requireView().findViewById(R.id.levelTv)).getText().toString().startsWith("Lv");
        }));
        View cp = honours[0].requireView().findViewById(R.id.CPBgIv);
        Screens.tap(cp);
        View certificate = shown(honours[0].getChildFragmentManager(), "CP证书");
        View ground = certificate.findViewById(R.id.root);
        // Equal heights show the dialog's ground fills the whole window.
        assertEquals(ground.getRootView().getHeight(), ground.getHeight());
        // A point 40 pixels from the top at mid-width lands on the ground above the card, not on
        // the card.
        Screens.tapAt(ground.getRootView(), ground.getWidth() / 2f, 40);
        assertTrue(idleUntil(() -> honours[0].getChildFragmentManager().findFragmentByTag("CP证书") == null));
        // Time is moved on before the second tap on the same block.
        Screens.aMinuteLater();
        Screens.tap(cp);
        Screens.tap(shown(honours[0].getChildFragmentManager(), "CP证书").findViewById(R.id.close));
        assertTrue(idleUntil(() -> honours[0].getChildFragmentManager().findFragmentByTag("CP证书") == null));
    }

    @Test
    public void aCpCardGoesToAFriendWhoHasNoAvatar() {
        // The friend B is registered under a second new phone; only this user is granted gold and
        // signed in.
        String phone = TestSession.newPhone();
        RespLogin b = TestSession.register(TestSession.newPhone());
        TestSession.SERVER.grant(TestSession.register(phone).user.userId, 5000, 0);
        login(phone);
        DressUpActivity store = openStore();
        RelationFragment page = chooseCard(store, 1);
        Intent pick = shadowOf(store).getNextStartedActivityForResult().intent;
        // An empty userHead stands for a friend with no avatar; the invite and the 1000-gold
        // charge still go through.
        shadowOf(store).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("userId", b.user.userId)
                .putExtra("userName", "Amira").putExtra("userHead", ""));
        shown(page.getChildFragmentManager(), "RelationOperateDialog").findViewById(R.id.sendRelationInvite).performClick();
        assertTrue(idleUntil(() -> page.getChildFragmentManager().findFragmentByTag("RelationOperateDialog") == null));
        assertEquals(4000, await(UserApi.getRechargeInfo("store")).values().get(0).gold);
    }

    @Test
    public void aDismissCardEndsTheCp() {
        // Here the CP is made through the API instead of the screens, so the test can go straight
        // to the dismiss card.
        String phoneA = TestSession.newPhone(), phoneB = TestSession.newPhone();
        RespLogin b = TestSession.register(phoneB);
        // The listener is attached before the invite is sent so the message cannot arrive unheard.
        List<String> invites = invites(b);
        TestSession.SERVER.grant(TestSession.register(phoneA).user.userId, 5000, 0);
        login(phoneA);
        // Sending the invite takes 1000 of A's 5000 gold, which is why 3500 remains after the 500
        // dismiss card.
        await(RelationApi.INSTANCE.sendRelationInvite("rel_cp", b.user.userId));
        assertTrue(idleUntil(() -> !invites.isEmpty()));
        login(phoneB);
        // B gets a name and avatar before answering, so the picker later has a named row for the
        // CP.
        await(UserApi.updateSelfInfo("b.png", "Amira", null, null, null, null, null));
        // B answers the invite caught by the listener with "1"; the call must report no errors for
        // the CP to exist.
        assertEquals(0, await(RelationApi.INSTANCE.operateRelationInvite(invites.get(0), "1")).errorCount());
        login(phoneA);

        // The dismiss card (500 gold), for the CP picked on the relation picker.
        DressUpActivity store = openStore();
        // Position 2 is the dismiss card; its buy starts the relation picker instead of the friend
        // list.
        RelationFragment page = chooseCard(store, 2);
        Intent pick = shadowOf(store).getNextStartedActivityForResult().intent;
        // The picker is built from the very intent the store started, so its result can be handed
        // back to the store unchanged.
        SelectRelationUserActivity select = Robolectric.buildActivity(SelectRelationUserActivity.class, pick).setup().get();
        View[] row = new View[1];
        // The list lives inside a ViewPager, so it is found by a tree search and waited for until
        // it has at least one row.
        assertTrue(idleUntil(() -> (row[0] = find(select.findViewById(R.id.viewPager), R.id.recyclerView)) != null
                && ((RecyclerView) row[0]).getChildCount() > 0));
        // a search for a name that matches nobody shows no row, and clearing it shows them again
        View list = (View) row[0].getParent();
        Screens.tap(list.findViewById(R.id.et));
        ((TextView) list.findViewById(R.id.et)).setText("Nobody");
        // With no match the row stays attached but is laid out with height 0, and the empty text
        // shows.
        assertTrue(idleUntil(() -> ((RecyclerView) row[0]).getChildAt(0).getHeight() == 0 && list.findViewById(R.id.emptyTv).isShown()));
        // The del button clears the search, which brings the rows back and hides the empty text.
        Screens.tap(list.findViewById(R.id.del));
        assertTrue(idleUntil(() -> ((RecyclerView) row[0]).getChildAt(0).getHeight() > 0 && !list.findViewById(R.id.emptyTv).isShown()));
        ((RecyclerView) row[0]).getChildAt(0).performClick();
        // Tapping a row must finish the picker with RESULT_OK; its result intent is then forwarded
        // to the store.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(store).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        shown(page.getChildFragmentManager(), "RelationFinishDialog").findViewById(R.id.relationFinishBtn).performClick();
        assertTrue(idleUntil(() -> page.getChildFragmentManager().findFragmentByTag("RelationFinishDialog") == null));

        // The CP is gone and 5000 - 1000 - 500 = 3500 gold is left.
        assertTrue(await(UserApi.getRelationInfo()).values().get(0).cpRelationInfo.isEmpty());
        assertEquals(3500, await(UserApi.getRechargeInfo("store")).values().get(0).gold);
    }

    @Test
    public void anExpansionCardOpensOneMoreRelationCell() {
        String phone = TestSession.newPhone();
        // 1000 gold is granted; Brother and Sister are only selected, so only the expansion card
        // is paid for.
        TestSession.SERVER.grant(TestSession.register(phone).user.userId, 1000, 0);
        login(phone);
        // Brother and then Sister (both 200) before the expansion card: each shows the Chosen mark on its card only.
        RelationFragment page = chooseCard(openStore(), 4, 5, 3);
        shown(page.getChildFragmentManager(), "RelationExpandDialog").findViewById(R.id.sendRelationInvite).performClick();
        assertTrue(idleUntil(() -> page.getChildFragmentManager().findFragmentByTag("RelationExpandDialog") == null));
        // The expansion dialog's confirm reuses the sendRelationInvite id; after it the backend
        // reports 4 friend cells.
        assertEquals(4, await(UserApi.getRelationInfo()).values().get(0).friendCellSize);
        // From 1000 gold, 700 remain, so the expansion card is expected to cost 300 and the
        // earlier selections nothing.
        assertEquals(700, await(UserApi.getRechargeInfo("store")).values().get(0).gold);
    }

    /**
     * The room owner and her CP on seats 1 and 2: the connector between their seats shows, its touch opens the relation
     * dialog with both names, and it goes when the CP leaves her seat.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void aCpSeatedSideBySideShowsTheConnectorThatOpensTheRelationDialog() {
        RespLogin b = TestSession.register(TestSession.newPhone());
        // B has an empty avatar and the name Amira, the name the relation dialog must show.
        TestSession.as(b, () -> UserApi.updateSelfInfo("", "Amira", null, null, null, null, null));
        List<String> invites = invites(b);
        // This phone's user opens a room and owns it; its id and room id come from the app state
        // that opening leaves.
        RoomActivity room = RoomActivityTest.openOwnRoom();
        String me = UserAccountProvider.instance().getUserId(), roomId = RoomDataCenter.getInstance().getRoomId();
        TestSession.SERVER.grant(me, 1000, 0);
        // The 1000 granted above pays for the CP invite.
        await(RelationApi.INSTANCE.sendRelationInvite("rel_cp", b.user.userId));
        assertTrue(idleUntil(() -> !invites.isEmpty()));
        TestSession.as(b, () -> RelationApi.INSTANCE.operateRelationInvite(invites.get(0), "1"));

        // The owner takes seat 1 and B, after joining, seat 2, so the two CP members sit side by
        // side.
        await(ChatRoomApi.agreeApplyMic("1", roomId, me, "", ""));
        TestSession.as(b, () -> RoomApi.INSTANCE.joinChatRoom(roomId, ""));
        await(ChatRoomApi.agreeApplyMic("2", roomId, b.user.userId, "", ""));
        View[] link = new View[1];
        // runUntil is used instead of idleUntil for room screens, and the connector found is kept
        // for the touch.
        assertTrue(RoomActivityTest.runUntil(() -> (link[0] = connector(room)) != null));
        RoomActivityTest.touch(link[0]);
        // The dialog is looked up again on each check since it may not exist on the first passes.
        assertTrue(RoomActivityTest.runUntil(() -> RoomActivityTest.dialog(room, "RelationDialog") != null
                && RoomActivityTest.shows(RoomActivityTest.dialog(room, "RelationDialog"), "Amira")
                && RoomActivityTest.shows(RoomActivityTest.dialog(room, "RelationDialog"), UserAccountProvider.instance().getNickName())));

        // B's own session leaves seat 2; the connector must then disappear.
        TestSession.as(b, () -> ChatRoomApi.cancelMic("2", roomId));
        assertTrue(RoomActivityTest.runUntil(() -> connector(room) == null));
    }

    /**
     * On a fresh start, with no room themes kept yet (the app's start drops them when they changed), the room's theme
     * answers after its seat queue: a user entering a room where the owner and her CP sit on seats 1 and 2 sees their
     * connector at once.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aUserEnteringOnAFreshStartSeesTheConnectorOfTwoSeatedNeighbours() {
        // B's listener is attached before the owner signs in and sends the invite.
        RespLogin b = TestSession.register(TestSession.newPhone());
        List<String> invites = invites(b);
        RespLogin owner = TestSession.signIn();
        // The owner creates the room through the API, and opens it at 299 after the CP is formed,
        // without a RoomActivity.
        String roomId = await(AppApi.createChatRoom("", "Couples", "hello")).values().get(0).chatRoomInfo.roomId;
        TestSession.SERVER.grant(owner.user.userId, 1000, 0);
        await(RelationApi.INSTANCE.sendRelationInvite("rel_cp", b.user.userId));
        assertTrue(idleUntil(() -> !invites.isEmpty()));
        TestSession.as(b, () -> RelationApi.INSTANCE.operateRelationInvite(invites.get(0), "1"));
        await(RoomApi.INSTANCE.openChatRoom());
        await(ChatRoomApi.agreeApplyMic("1", roomId, owner.user.userId, "", ""));
        TestSession.as(b, () -> RoomApi.INSTANCE.joinChatRoom(roomId, ""));
        await(ChatRoomApi.agreeApplyMic("2", roomId, b.user.userId, "", ""));

        // A fresh user signs in, who is neither the owner nor the CP, and enters the room as a
        // visitor.
        TestSession.signIn();
        // Stored room themes are cleared to stand for the fresh start described above, so the
        // theme answer comes after the seat queue.
        MMKVUtil.getInstance().encodePrimitive("room_theme_content", "");
        // The connector must show without any seat change after entering, from the seats already
        // taken.
        RoomActivity room = RoomActivityTest.join(roomId).get();
        assertTrue(RoomActivityTest.runUntil(() -> connector(room) != null));
    }

    /** The relation connector shown between two seats of the room, or null. */
    private static View connector(RoomActivity room) {
        // The connector is taken to be an SVGA view that is a direct child of the seat layout; one
        // nested deeper does not count.
        ViewGroup seats = room.findViewById(R.id.seatViewRootLay);
        return RoomActivityTest.found(seats, v -> v instanceof SVGAImageView && v.getParent() == seats);
    }

    /** The relation invites the user's chat receives. */
    private static List<String> invites(RespLogin who) {
        // Each caught message appends to this list, which the tests read inside idleUntil while it
        // fills.
        List<String> invites = new ArrayList<>();
        // A separate peer IM client logs in as the user, so invites are caught while another user
        // holds the app's own session.
        TimServer.loginPeer(who.user.userId, who.user.tencentImUserSig).messageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                // Each new message is read as a custom element holding UTF-8 JSON, and the
                // inviteId under data is kept.
                invites.add(JSON.parseObject(new String(msg.getCustomElem().getData(), StandardCharsets.UTF_8)).getJSONObject("data").getString("inviteId"));
            }
        });
        return invites;
    }

    /**
     * The relation tab is picked through the defaultFlagDressUp extra, so the relation page opens
     * first.
     */
    private static DressUpActivity openStore() {
        return Robolectric.buildActivity(DressUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DressUpActivity.class).putExtra("defaultFlagDressUp", "relation")).setup().get();
    }

    /** Selects the relation cards at positions in turn on the store's relation page and taps buy on the last. */
    private static RelationFragment chooseCard(DressUpActivity store, int... positions) {
        // A one-slot array carries the page found inside the lambda out to the rest of the method.
        RelationFragment[] page = new RelationFragment[1];
        assertTrue(idleUntil(() -> {
            for (Fragment f : store.getSupportFragmentManager().getFragments()) if (f instanceof RelationFragment) page[0] = (RelationFragment) f;
            // Waiting for more than 5 rows makes sure positions up to 5 can be tapped.
            return page[0] != null && page[0].getView() != null
                    && ((RecyclerView) page[0].requireView().findViewById(R.id.recyclerView)).getChildCount() > 5;
        }));
        View view = page[0].requireView();
        RecyclerView cards = view.findViewById(R.id.recyclerView);
        // The Friend card first, then the chosen ones: the Buy panel reads the chosen card's price, each row its own,
        // and the chosen card alone shows its Chosen mark.
        int[] taps = new int[positions.length + 1];
        // Slot 0 stays 0, so the Friend card is tapped first; for chooseCard(store, 4, 5, 3) the
        // taps are 0, 4, 5, 3.
        System.arraycopy(positions, 0, taps, 1, positions.length);
        for (int at : taps) {
            // The price is read from the row before the tap, then the Buy panel must show the same
            // text, trimmed.
            String price = rowPrice(cards, at);
            // Time is moved on before each tap, so each one counts as a separate tap.
            Screens.aMinuteLater();
            Screens.tap(cards.getChildAt(at));
            assertTrue(idleUntil(() -> view.findViewById(R.id.operateLayout).getVisibility() == View.VISIBLE
                    && ((TextView) view.findViewById(R.id.operateLayout).findViewById(R.id.priceTv)).getText().toString().trim().equals(price)));
            // A card counts as marked only when its mark is selected and drawn with a background
            // of positive width; every other card must show neither.
            assertTrue("card " + at + " alone shows the Chosen mark", idleUntil(() -> {
                for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
                    RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(i);
                    // A position without a bound holder fails this pass, so the check waits for
                    // all rows to be laid out.
                    if (card == null) return false;
                    View mark = card.itemView.findViewById(R.id.selectView);
                    boolean drawn = mark.isShown() && mark.getBackground() != null && mark.getBackground().getCurrent().getIntrinsicWidth() > 0;
                    if (mark.isSelected() != (i == at) || drawn != (i == at)) return false;
                }
                return true;
            }));
        }
        // The Friend card's own row price is still 100 after the later cards were chosen.
        assertEquals("100", rowPrice(cards, 0));
        Screens.aMinuteLater();
        // Buy acts on the last card chosen; what it opens differs by card, so the caller handles
        // it.
        Screens.tap(view.findViewById(R.id.buyTv));
        return page[0];
    }

    private static String rowPrice(RecyclerView cards, int position) {
        // Rows are reached by child index, which matches the adapter position only while the list
        // is not scrolled.
        return ((TextView) cards.getChildAt(position).findViewById(R.id.priceTv)).getText().toString();
    }

    /** Signs in with the phone as the app's login does: session, cached user, and the relation info it carries. */
    private static RespLogin login(String phone) {
        // Logging out first clears the previous user's cached account before the new one is saved.
        UserAccountProvider.instance().logout();
        // A fresh login returns the user and token; every user in these tests signs in with the
        // password "secret1".
        RespLogin login = await(AppApi.phoneLogin("20", phone, "secret1", null)).values().get(0);
        NetInfoProvider.setUserId(login.user.userId);
        NetInfoProvider.setHttpToken(login.tk);
        // Saving the user is what the app's login does; the IM login that follows is waited for by
        // the first test.
        UserAccountProvider.instance().save("test sign-in", login.user, true);
        // The relation info returned with the login is cached as the app does, so the relation
        // screens start from it.
        CommonInfoProvider.saveRelationInfo(login.relationInfo);
        return login;
    }

    private static View shown(FragmentManager fragments, String tag) {
        // Both a fragment and its view are waited for, since a dialog can be added before its view
        // exists.
        assertTrue(idleUntil(() -> fragments.findFragmentByTag(tag) != null && fragments.findFragmentByTag(tag).getView() != null));
        // The cast holds only for dialogs; every tag passed here names a DialogFragment.
        return ((DialogFragment) fragments.findFragmentByTag(tag)).requireView();
    }

    private static View find(View view, int id) {
        // A null view, such as a list not yet inflated, gives null so callers can keep waiting.
        if (view == null) return null;
        // Depth-first, checking a view before its children: the first match in layout order is
        // returned.
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
