package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.dialog;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.found;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.join;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.ownerRoom;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.runUntil;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.shows;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.tap;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.touch;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.signInWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.apis.UserExtendApi;
import com.bribemex.kisslive.net.bean.resp.RespGiftListEntity;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.net.bean.resp.RespPropList;
import com.bribemex.kisslive.net.bean.resp.RespRoomPopularity;
import com.bribemex.kisslive.net.bean.resp.RespSendBurst;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.activity.HtmlWebViewX5Activity;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.PayActivity;
import com.bribemex.kisslive.util.AppUtil;
import com.bribemex.kisslive.util.LocalMMKVUtilsKt;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

/** Sending a gift in a room: the gift panel pays from the wallet and the picked seated user receives it; a gift beyond the wallet offers a recharge. */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftDialogTest {

    @After
    public void leaveTheRoom() {
        new RoomActivityTest().leaveTheRoom();
    }

    /** The list of the panel's page on screen (the pages that slid aside are drawn off it). */
    static RecyclerView firstList(View root) {
        return (RecyclerView) found(root, v -> v instanceof RecyclerView && v.getId() == R.id.recyclerView && v.getGlobalVisibleRect(new Rect()));
    }

    /**
     * At a phone's size, a user picks by touch a seated user, a gift and an amount on the panel, and sends: the picked
     * user receives the picked gift that many times (10 x 10 diamonds; by default the host would get 1 x 1).
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGiftPickedOnThePanelGoesToThePickedSeat() {
        TestSession.signIn();
        String roomId = TestSession.await(AppApi.createChatRoom("", "Gift room", "hello")).values().get(0).chatRoomInfo.roomId;
        RespLogin seated = TestSession.register(TestSession.newPhone());
        String friend = seated.user.userId;
        TestSession.as(seated, () -> UserApi.updateSelfInfo("", "Odalys", "", "", "", "", ""));
        TestSession.await(ChatRoomApi.agreeApplyMic("2", roomId, friend, "", "")); // the owner seats a friend
        signInWith(200);
        TestSession.await(UserApi.updateSelfInfo("", "Gifter", "", "", "", "", ""));
        RoomActivity room = join(roomId).get();

        Screens.aMinuteLater(); // past the app's last taps, timed by a clock that starts again with each test
        tap(room.findViewById(R.id.iv_send_gift));
        assertTrue(runUntil(() -> dialog(room, "RoomGiftDialog") != null && priced(room, "10") != null
                && ((RecyclerView) dialog(room, "RoomGiftDialog").findViewById(R.id.onSeatUsersRv)).getChildCount() == 1));
        RoomGiftDialog gifts = (RoomGiftDialog) room.getSupportFragmentManager().findFragmentByTag("RoomGiftDialog");
        View panel = gifts.requireView();
        Screens.tap(((RecyclerView) panel.findViewById(R.id.onSeatUsersRv)).getChildAt(0));
        assertTrue(runUntil(() -> "1".contentEquals(((TextView) panel.findViewById(R.id.selectedTv)).getText())));
        Screens.tap(priced(room, "10"));
        assertTrue(runUntil(() -> "2".equals(gifts.getGiftId())));
        // the amount, typed: "Enter an amount" opens its field, where what she types reads whole before Submit, which takes
        // it, up to the panel's largest amount (188 here)
        for (String typed : new String[]{"150", "10"}) {
            Screens.aMinuteLater();
            Screens.tap(panel.findViewById(R.id.sendNumLayClick));
            assertTrue(runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                    && Screens.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Enter an amount") != null));
            Screens.tap(Screens.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Enter an amount"));
            assertTrue(runUntil(() -> gifts.getChildFragmentManager().findFragmentByTag("amount") != null
                    && ((DialogFragment) gifts.getChildFragmentManager().findFragmentByTag("amount")).getView() != null));
            View input = ((DialogFragment) gifts.getChildFragmentManager().findFragmentByTag("amount")).requireView();
            EditText field = input.findViewById(R.id.editTextMessage);
            Screens.tap(field);
            for (char digit : typed.toCharArray()) {
                field.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
                field.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + digit - '0'));
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(typed, field.getText().toString());
            // the typed digits, and the four that the field takes at most, lie inside the field on the screen, clear of Submit
            Rect fieldAt = new Rect(), submitAt = new Rect();
            assertTrue(field.getGlobalVisibleRect(fieldAt) && input.findViewById(R.id.submitTv).getGlobalVisibleRect(submitAt));
            int inside = field.getWidth() - field.getTotalPaddingLeft() - field.getTotalPaddingRight();
            assertTrue(field.getWidth() + "x" + field.getHeight() + " field", fieldAt.width() == field.getWidth() && fieldAt.height() == field.getHeight()
                    && field.getLayout().getLineWidth(0) <= inside && field.getPaint().measureText("9999") <= inside && field.getScrollX() == 0
                    && field.getLayout().getHeight() <= field.getHeight() - field.getTotalPaddingTop() - field.getTotalPaddingBottom()
                    && !Rect.intersects(fieldAt, submitAt));
            Screens.tap(input.findViewById(R.id.submitTv));
            assertTrue(runUntil(() -> typed.contentEquals(((TextView) panel.findViewById(R.id.sendNumTv)).getText())
                    && gifts.getChildFragmentManager().findFragmentByTag("amount") == null));
        }
        Screens.tap(panel.findViewById(R.id.sendIv));

        // the room hears the gift: its chat shows the gift's row, the sender's name, then Send and the picked user's; the
        // room's gift banner, which stays 3 s, shows it: the x and the count's two digits, each whole; and the Heart's
        // picture flies to the picked seat, seen whole in the room at each moment of its 800 ms flight (each 100 ms of the
        // room's clock) until it lands. Watched together from the send, as they come and go
        RecyclerView chat = room.findViewById(R.id.rv_chat_room_msg);
        ViewGroup flights = room.findViewById(R.id.giftRouteLayout);
        boolean[] seen = new boolean[4];
        List<String> flight = new ArrayList<>(), hidden = new ArrayList<>();
        assertTrue(runUntil(() -> {
            seen[0] |= IntStream.range(0, chat.getChildCount()).mapToObj(chat::getChildAt).anyMatch(row -> row.findViewById(R.id.giftTv) != null
                    && shows(row, "Gifter") && shows(row.findViewById(R.id.giftTv), "Odalys"));
            seen[1] |= found(room.findViewById(R.id.streamerLay), v -> v.getId() == R.id.continueLay
                    && ((ViewGroup) v).getChildCount() == 3 && IntStream.range(0, 3).allMatch(i -> whole(((ViewGroup) v).getChildAt(i)))) != null;
            if (sampleFlight(flights, flight, hidden)) seen[2] = true;
            else seen[3] |= seen[2];
            return UserAccountProvider.instance().getDiamond() == 100 && seen[0] && seen[1] && seen[3];
        }));
        assertTrue("the Heart's flight " + flight + ", hidden at " + hidden, flight.size() >= 6 && hidden.isEmpty());
        List<RespRoomPopularity.PopularityListEntity> received = TestSession.await(ChatRoomApi.getRoomPopularity(roomId, "", 0, 10)).values().get(0).popularityList;
        assertEquals(friend, received.get(0).userId);
        assertEquals("100", received.get(0).money);
    }

    /**
     * Whether a gift's picture flies in the room's flight layer now: if so, from its first laid-out frame on (in the turn
     * it was put there it has no size yet, as any view before its first layout), its place on the screen joins the flight,
     * and the hidden places too where it isn't seen whole within the layer.
     */
    public static boolean sampleFlight(ViewGroup flights, List<String> flight, List<String> hidden) {
        if (flights.getChildCount() == 0) return false;
        View picture = flights.getChildAt(0);
        if (!picture.isLaidOut()) return true;
        Rect at = new Rect();
        picture.getGlobalVisibleRect(at);
        flight.add(at.toShortString());
        if (!wholeInItsParent(picture)) hidden.add(at.toShortString());
        return true;
    }

    /**
     * Whether the view is shown whole on the screen, within the part of the screen where its parent shows (a view moved by
     * a fraction of a pixel covers one more pixel).
     */
    private static boolean wholeInItsParent(View view) {
        Rect at = new Rect(), parent = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(at) && ((View) view.getParent()).getGlobalVisibleRect(parent)
                && at.width() >= view.getWidth() && at.height() >= view.getHeight() && parent.contains(at);
    }

    /**
     * A user with a Rename Card and three Horns from the store opens the panel's Bag, which shows each item's count and
     * price, chooses the Horns and sends one to the picked seat: her count drops to 2 on the page and on the backend, and
     * the seated user's bag holds it. Ten, more than she holds, are refused as the backend answers, and she keeps two.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void aHornFromTheBagGoesToThePickedSeat() {
        TestSession.signIn();
        String roomId = TestSession.await(AppApi.createChatRoom("", "Gift room", "hello")).values().get(0).chatRoomInfo.roomId;
        RespLogin seated = TestSession.register(TestSession.newPhone());
        TestSession.await(ChatRoomApi.agreeApplyMic("2", roomId, seated.user.userId, "", "")); // the owner seats a friend
        signInWith(250);
        TestSession.await(UserApi.purchaseProps("p1", true)); // a Rename Card
        TestSession.await(UserApi.purchaseProps("p4:3", true)); // three Horns
        RoomActivity room = join(roomId).get();

        Screens.aMinuteLater();
        tap(room.findViewById(R.id.iv_send_gift));
        assertTrue(runUntil(() -> dialog(room, "RoomGiftDialog") != null && priced(room, "10") != null
                && ((RecyclerView) dialog(room, "RoomGiftDialog").findViewById(R.id.onSeatUsersRv)).getChildCount() == 1));
        View panel = dialog(room, "RoomGiftDialog");
        RecyclerView tabs = panel.findViewById(R.id.tabRecycler);
        assertTrue(runUntil(() -> tabs.getChildCount() == 4 && shows(tabs.getChildAt(0), "Bag")));
        // the panel's loading mark, beside the pages, is gone once they are there (the Bag's page has its own)
        ViewGroup pages = (ViewGroup) panel.findViewById(R.id.viewPager).getParent();
        assertTrue(IntStream.range(0, pages.getChildCount()).mapToObj(pages::getChildAt).noneMatch(v -> v.getId() == R.id.loadingView && v.isShown()));
        touch(tabs.getChildAt(0));
        // the pages slide to the Bag as the panel draws
        assertTrue(runUntil(() -> drawn(panel) && bagged(room, "50") && bagged(room, "100")));
        assertTrue(shows(priced(room, "50").findViewById(R.id.countTv), "3"));
        assertTrue(shows(priced(room, "100").findViewById(R.id.countTv), "1"));
        touch(((RecyclerView) panel.findViewById(R.id.onSeatUsersRv)).getChildAt(0));
        assertTrue(runUntil(() -> "1".contentEquals(((TextView) panel.findViewById(R.id.selectedTv)).getText())));
        touch(priced(room, "50"));
        assertTrue(runUntil(() -> priced(room, "50").findViewById(R.id.selectedView).isShown() && !priced(room, "100").findViewById(R.id.selectedView).isShown()));
        touch(panel.findViewById(R.id.sendIv));

        assertTrue(runUntil(() -> shows(priced(room, "50").findViewById(R.id.countTv), "2")));
        assertEquals(2, propNum(TestSession.await(UserExtendApi.getPropList("2")).values().get(0), "p4"));
        assertEquals(1, propNum(TestSession.as(seated, () -> UserExtendApi.getPropList("2")), "p4"));

        touch(panel.findViewById(R.id.sendNumLayClick));
        assertTrue(runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        touch(Screens.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "10"));
        assertTrue(runUntil(() -> "10".contentEquals(((TextView) panel.findViewById(R.id.sendNumTv)).getText())));
        touch(panel.findViewById(R.id.sendIv));
        assertTrue(runUntil(() -> ShadowToast.showedToast("not enough in the bag")));
        assertTrue(shows(priced(room, "50").findViewById(R.id.countTv), "2"));
        assertEquals(2, propNum(TestSession.await(UserExtendApi.getPropList("2")).values().get(0), "p4"));
    }

    /** The view draws a frame, as a phone's display does: a pager's scroll moves on as it draws. */
    private static boolean drawn(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** Whether the panel's page on screen is the Bag with a row at this price. */
    private static boolean bagged(RoomActivity room, String price) {
        View row = priced(room, price);
        return row != null && row.findViewById(R.id.countTv) != null;
    }

    /** How many of this item the bag holds. */
    public static int propNum(RespPropList bag, String amId) {
        return bag.propList.stream().filter(p -> amId.equals(p.amId)).mapToInt(p -> p.propNum).sum();
    }

    /** Whether the cell shows a picture and none of it is cut off by the views around it. */
    private static boolean whole(View cell) {
        Rect seen = new Rect();
        return ((ImageView) cell).getDrawable() != null && cell.getGlobalVisibleRect(seen) && seen.width() == cell.getWidth();
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void aGiftBeyondTheWalletOpensTheRecharge() {
        String roomId = ownerRoom("Gift room");
        signInWith(120);
        RoomActivity room = join(roomId).get();

        Screens.aMinuteLater(); // past the app's last taps, timed by a clock that starts again with each test
        tap(room.findViewById(R.id.iv_send_gift));
        assertTrue(runUntil(() -> priced(room, "500") != null));
        // More, at the end of the VIP row, touched where its word shows, opens the VIP page
        View vip = dialog(room, "RoomGiftDialog").findViewById(R.id.vipLay);
        assertTrue(runUntil(() -> vip.findViewById(R.id.vipArrow).hasOnClickListeners()));
        Screens.tap(Screens.text(vip, room.getString(R.string.more)));
        assertTrue(TestSession.awaitStart(HtmlWebViewX5Activity.class) != null);
        Screens.tap(priced(room, "500"));
        Screens.tap(dialog(room, "RoomGiftDialog").findViewById(R.id.sendIv));

        Intent recharge = TestSession.awaitStart(PayActivity.class);
        assertTrue(recharge != null && !recharge.getBooleanExtra("isGold", true));
        assertEquals(120, UserAccountProvider.instance().getDiamond());
    }

    /**
     * Hearts, sent by repeated taps, tapped three times and then another such gift picked, the Coin Star (gold), before
     * the taps went out: the three go out as Hearts, paid with her diamonds, though she holds no gold for the Coin Star.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void repeatTapsGoOutAsTheirGiftWhenAnotherIsPicked() {
        RoomActivity room = threeRepeatHeartsTapped();
        touch(priced(room, "50"));
        assertTrue(runUntil(() -> UserAccountProvider.instance().getDiamond() == 70));
        assertEquals(70, TestSession.await(UserApi.getRechargeInfo("store")).values().get(0).diamond);
    }

    /** As above, with the Bag's page turned to before the taps went out: the three go out as Hearts. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void repeatTapsGoOutAsTheirGiftWhenThePageTurns() {
        RoomActivity room = threeRepeatHeartsTapped();
        touch(((RecyclerView) dialog(room, "RoomGiftDialog").findViewById(R.id.tabRecycler)).getChildAt(0));
        assertTrue(runUntil(() -> UserAccountProvider.instance().getDiamond() == 70));
        assertEquals(70, TestSession.await(UserApi.getRechargeInfo("store")).values().get(0).diamond);
    }

    /**
     * Her room, with 100 diamonds and no gold, whose gift panel lists the gifts as the backend serves them, the Heart and
     * the Coin Star sent by repeated taps, once she has picked the Heart and tapped Send three times.
     */
    private static RoomActivity threeRepeatHeartsTapped() {
        String roomId = ownerRoom("Gift room");
        signInWith(100);
        // the main screen loads the system config, which holds the time between a repeat gift's sends
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(runUntil(() -> MMKVUtil.getInstance().decodePrimitive("gift_request_interval", Long.class) > 0));
        main.pause().stop().destroy();
        RespGiftListEntity list = TestSession.await(ChatRoomApi.getGiftListData("2", "")).values().get(0).getContent();
        list.getGiftInfoList().stream().filter(g -> "2".equals(g.getId()) || "5".equals(g.getId())).forEach(g -> g.setContinue("1"));
        list.setInsertTime(System.currentTimeMillis());
        MMKVUtil.getInstance().encodePrimitive(roomId + AppUtil.getAppLanguage(), GsonManager.getDefaultGson().toJson(list));
        RoomActivity room = join(roomId).get();
        Screens.aMinuteLater();
        tap(room.findViewById(R.id.iv_send_gift));
        assertTrue(runUntil(() -> priced(room, "10") != null && priced(room, "50") != null));
        touch(priced(room, "10"));
        for (int i = 0; i < 3; i++) touch(dialog(room, "RoomGiftDialog").findViewById(R.id.sendIv));
        return room;
    }

    /**
     * A gift's description: the Rose's line over the panel, whose View opens the gift's page; the Castle's banner, whose
     * Details tell its description.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void aGiftsDescriptionShowsAndOpens() {
        String roomId = ownerRoom("Gift room");
        signInWith(100);
        RoomActivity room = join(roomId).get();
        Screens.aMinuteLater();
        tap(room.findViewById(R.id.iv_send_gift));
        assertTrue(runUntil(() -> priced(room, "1") != null));
        View panel = dialog(room, "RoomGiftDialog");
        touch(priced(room, "2000"));
        assertTrue(runUntil(() -> panel.findViewById(R.id.show_gift_desc).isShown()));
        touch(panel.findViewById(R.id.show_gift_desc));
        assertTrue(runUntil(() -> shows(panel.findViewById(R.id.gift_desc_text), "The Castle crowns its sender")));
        touch(priced(room, "1"));
        assertTrue(runUntil(() -> panel.findViewById(R.id.descLay).isShown() && shows(panel.findViewById(R.id.descTv), "A rose tells")));
        touch(panel.findViewById(R.id.descRouteIv));
        Intent page = TestSession.awaitStart(HtmlWebViewX5Activity.class);
        assertTrue(page != null && page.getStringExtra("HTML_URL").endsWith("/static/gift_Rose.html"));
    }

    /**
     * The Lucky Box, a gold lucky box, sent from the panel opens the burst; its Send sends more boxes, and its settlement
     * tells what the burst won: the gold it cost and won moved on the app and on the backend alike. A burst whose winnings
     * reach the stand-in's standard (1500 gold: each box wins 500 one time in ten) shows the room's banner with her name
     * and what it won, in her room and in another member's; one under it (two boxes or one win at most 1000) shows none.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLuckyBoxSentWithGoldOpensTheBurst() {
        String roomId = ownerRoom("Gift room");
        String ownerId = TestSession.SERVER.roomMembers(roomId).get(0);
        RespLogin sender = Screens.signInWith(40000, 0);
        TestSession.await(UserApi.updateSelfInfo("", "Goldie", "", "", "", "", ""));
        // the main screen loads the client config, which holds the Lucky Box's
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(runUntil(() -> LocalMMKVUtilsKt.getLuckyBoxConfig() != null));
        main.pause().stop().destroy();
        RoomActivity room = join(roomId).get();
        List<View> banners = bannersOf(room);
        Screens.aMinuteLater();
        tap(room.findViewById(R.id.iv_send_gift));
        assertTrue(runUntil(() -> priced(room, "100") != null));
        View panel = dialog(room, "RoomGiftDialog");
        touch(priced(room, "100"));
        assertTrue(runUntil(() -> panel.findViewById(R.id.goldFooter).isShown()));
        String luckyBox = ((RoomGiftDialog) room.getSupportFragmentManager().findFragmentByTag("RoomGiftDialog")).getGiftId();
        touch(panel.findViewById(R.id.sendIv));
        assertTrue(runUntil(() -> dialog(room, "RoomBurstDialog") != null));
        // the burst gathers the touches of the config's window (1 s on the stand-in) into one send, timed by the wall
        // clock, and closes when its bar runs out
        touch(dialog(room, "RoomBurstDialog").findViewById(R.id.burst_gift_button));
        Screens.idleFor(1500);
        assertTrue(TestSession.await(UserApi.getRechargeInfo("store")).values().get(0).gold != 40000);
        assertTrue(runUntil(() -> dialog(room, "RoomBurstSettlementDialog") != null));
        View settlement = dialog(room, "RoomBurstSettlementDialog");
        assertTrue(shows(settlement, room.getString(R.string.burst_gold_won)));
        long won = Long.parseLong(((TextView) settlement.findViewById(R.id.burst_gift_settlement_golds)).getText().toString());
        long gold = TestSession.await(UserApi.getRechargeInfo("store")).values().get(0).gold, spent = 40000 + won - gold;
        assertTrue(won + " won, " + gold + " left", spent >= 200 && spent % 100 == 0); // two boxes at least: the one sent and the one Send sent
        assertEquals(gold, UserAccountProvider.instance().getGold());
        // under the standard: no banner
        assertTrue(won + " won", won < 1500 && banners.isEmpty());

        // 188 boxes in one send, the panel's largest amount, reach it (fewer than three wins of 188 come once in a million
        // bursts): her room shows the banner with her name and the burst's winnings, which its settlement shows too. The
        // panel closed as the burst opened
        assertTrue(runUntil(() -> dialog(room, "RoomBurstSettlementDialog") == null && dialog(room, "RoomBurstDialog") == null));
        Screens.aMinuteLater();
        touch(room.findViewById(R.id.iv_send_gift));
        assertTrue(runUntil(() -> priced(room, "100") != null));
        View again = dialog(room, "RoomGiftDialog");
        touch(priced(room, "100"));
        assertTrue(runUntil(() -> again.findViewById(R.id.sendNumLayClick).isShown()));
        touch(again.findViewById(R.id.sendNumLayClick));
        assertTrue(runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && Screens.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "188") != null));
        touch(Screens.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "188"));
        assertTrue(runUntil(() -> "188".contentEquals(((TextView) again.findViewById(R.id.sendNumTv)).getText())));
        touch(again.findViewById(R.id.sendIv));
        assertTrue(runUntil(() -> dialog(room, "RoomBurstDialog") != null));
        Screens.idleFor(1500);
        assertTrue(runUntil(() -> !banners.isEmpty()));
        assertTrue(runUntil(() -> dialog(room, "RoomBurstSettlementDialog") != null));
        long burst = Long.parseLong(((TextView) dialog(room, "RoomBurstSettlementDialog").findViewById(R.id.burst_gift_settlement_golds)).getText().toString());
        assertTrue(burst + " won", burst >= 1500);
        assertEquals(1, banners.size());
        assertTrue(reads(banners.get(0), "Goldie", burst));

        // another member's room: her burst of one box shows no banner, and her next of 188 boxes shows hers
        new RoomActivityTest().leaveTheRoom();
        Screens.signInWith(0, 0);
        RoomActivity theirs = join(roomId).get();
        List<View> seen = bannersOf(theirs);
        TestSession.as(sender, () -> ChatRoomApi.sendBurst(roomId, luckyBox, 1, true, ownerId, 1));
        RespSendBurst over = TestSession.as(sender, () -> ChatRoomApi.sendBurst(roomId, luckyBox, 1, true, ownerId, 188));
        assertTrue(over.totalGoldsGain + " won", over.totalGoldsGain >= 1500);
        assertTrue(runUntil(() -> !seen.isEmpty()));
        assertTrue(reads(seen.get(0), "Goldie", over.totalGoldsGain));
    }

    /** The standard's banners that the room shows from now on, each as it is put on screen. */
    private static List<View> bannersOf(RoomActivity room) {
        List<View> banners = new ArrayList<>();
        ((ViewGroup) room.findViewById(R.id.layout_burst_golds_reaches_the_standard_container)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        banners.add(child);
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        return banners;
    }

    /** Whether the banner, still in the room, shows whole her name's line and the gold won. */
    private static boolean reads(View banner, String name, long won) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView who = banner.findViewById(R.id.burst_gold_reaches_the_standard_text), gold = banner.findViewById(R.id.burst_gold_reaches_the_standard_golds);
        return banner.isShown() && (name + " reached the gold target!").contentEquals(who.getText()) && wholeLine(who)
                && (won + " Gold").contentEquals(gold.getText()) && wholeLine(gold);
    }

    /** Whether the text shows on one line, all of it on the screen. */
    private static boolean wholeLine(TextView text) {
        Rect seen = new Rect();
        return text.getLayout() != null && text.getLayout().getLineCount() == 1 && text.getGlobalVisibleRect(seen)
                && seen.width() == text.getWidth() && seen.height() == text.getHeight() && text.getLayout().getLineWidth(0) <= text.getWidth();
    }

    /**
     * The panel opens on the Rose, which nobody has sent, whose crown offers its empty ranking; the Heart, which four
     * more users send this week (5, 4, 3 and 2), shows its top sender there instead, and a touch at that place opens the
     * Heart's ranking: the top sender, its About, and for her, not on it, Send gifts with the
     * Hearts that take her past the top; sent, she stands first. Last week lists no one; About opens the stand-in's page.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCrownOpensTheChosenGiftsRanking() throws Exception {
        RespLogin owner = TestSession.signIn();
        String roomId = TestSession.await(AppApi.createChatRoom("", "Gift room", "hello")).values().get(0).chatRoomInfo.roomId;
        for (int n = 5; n >= 2; n--) {
            int hearts = n;
            RespLogin sender = TestSession.register(TestSession.newPhone());
            TestSession.SERVER.grant(sender.user.userId, 0, 100);
            TestSession.as(sender, () -> ChatRoomApi.sendGifts(roomId, "2", owner.user.userId, hearts, 1));
        }
        // the stand-in's week holds the Hearts of the run's other tests too
        long top = Long.parseLong(TestSession.await(RoomApi.INSTANCE.getGiftRanking("2", "1")).values().get(0).userInfo.get(0).giftNum);
        String me = signInWith(10 * (top + 1) + 100).user.userId;
        RoomActivity room = join(roomId).get();
        Screens.aMinuteLater();
        tap(room.findViewById(R.id.iv_send_gift));
        assertTrue(runUntil(() -> priced(room, "10") != null));
        View panel = dialog(room, "RoomGiftDialog");
        assertTrue(runUntil(() -> panel.findViewById(R.id.crownEmptyAvatar).isShown()));
        touch(priced(room, "10"));
        assertTrue(runUntil(() -> panel.findViewById(R.id.crownAvatar).isShown()));
        touch(panel.findViewById(R.id.crownAvatar));
        assertTrue(runUntil(() -> dialog(room, "GiftRankingDialog") != null));
        assertEquals("2", room.getSupportFragmentManager().findFragmentByTag("GiftRankingDialog").requireArguments().getString("giftId"));
        View ranking = dialog(room, "GiftRankingDialog");
        assertTrue(runUntil(() -> ranking.findViewById(R.id.navIv).isShown() && reads(ranking, R.id.firstDiamondTv, String.valueOf(top))
                && found(ranking, v -> v.getId() == R.id.rushButton) != null));

        touch(found(ranking, v -> v.getId() == R.id.rushButton));
        assertTrue(runUntil(() -> nested(room.getSupportFragmentManager(), "rush") != null));
        View tip = nested(room.getSupportFragmentManager(), "rush");
        assertTrue(shows(tip, (top + 1) + " gifts to the top"));
        touch(tip.findViewById(R.id.confirmTv));
        assertTrue(runUntil(() -> reads(ranking, R.id.firstDiamondTv, String.valueOf(top + 1)) && reads(ranking, R.id.myRanking, "1")
                && found(ranking, v -> v.getId() == R.id.rushButton) == null));
        assertEquals(me, TestSession.await(RoomApi.INSTANCE.getGiftRanking("2", "1")).values().get(0).userInfo.get(0).userId);
        assertEquals(100, UserAccountProvider.instance().getDiamond());

        // the week tabs stand side by side, This week marked as chosen; a touch on Last week moves the mark to it
        TextView thisWeek = ranking.findViewById(R.id.thisWeekButton), lastWeek = ranking.findViewById(R.id.lastWeekButton);
        assertEquals(thisWeek.getTop(), lastWeek.getTop());
        assertTrue(thisWeek.getRight() <= lastWeek.getLeft());
        assertTrue(chosen(thisWeek) && !chosen(lastWeek));
        touch(lastWeek);
        ViewPager pages = ranking.findViewById(R.id.viewPager);
        assertTrue(runUntil(() -> drawn(ranking) && pages.getScrollX() == pages.getWidth()));
        assertTrue(chosen(lastWeek) && !chosen(thisWeek));
        assertTrue(TestSession.await(RoomApi.INSTANCE.getGiftRanking("2", "2")).values().get(0).userInfo.isEmpty());
        assertTrue(IntStream.range(0, pages.getChildCount()).mapToObj(pages::getChildAt).filter(p -> p.getLeft() == pages.getScrollX())
                .allMatch(p -> p.findViewById(R.id.body).getVisibility() == View.GONE && ((RecyclerView) p.findViewById(R.id.recycler)).getChildCount() == 0));
        touch(thisWeek);
        assertTrue(runUntil(() -> drawn(ranking) && pages.getScrollX() == 0));
        assertTrue(chosen(thisWeek) && !chosen(lastWeek));

        touch(ranking.findViewById(R.id.navIv));
        assertTrue(runUntil(() -> found(ranking, v -> v instanceof WebView) != null));
        String page = shadowOf((WebView) found(ranking, v -> v instanceof WebView)).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/static/gift_ranking_Heart.html"));
        HttpURLConnection served = (HttpURLConnection) new URL(page).openConnection();
        assertEquals(200, served.getResponseCode());
        assertTrue(new String(served.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("gift_ranking_Heart"));
    }

    /** Whether the week tab is drawn as the chosen one: white words on the purple pill. */
    private static boolean chosen(TextView tab) {
        Bitmap drawn = Bitmap.createBitmap(tab.getWidth(), tab.getHeight(), Bitmap.Config.ARGB_8888);
        tab.draw(new Canvas(drawn));
        return tab.isSelected() && tab.getCurrentTextColor() == Color.WHITE && drawn.getPixel(tab.getWidth() / 2, 2) == Color.parseColor("#7B5CFA");
    }

    /** Whether a shown text view of this id under root reads this text. */
    private static boolean reads(View root, int id, String text) {
        return found(root, v -> v.getId() == id && text.contentEquals(((TextView) v).getText())) != null;
    }

    /** The dialog shown under this tag by the screen or any fragment in it (a page's own dialogs too), once it is there. */
    private static View nested(FragmentManager fragments, String tag) {
        Fragment f = fragments.findFragmentByTag(tag);
        if (f instanceof DialogFragment && f.getView() != null) return f.getView();
        for (Fragment inner : fragments.getFragments()) {
            View v = inner.isAdded() ? nested(inner.getChildFragmentManager(), tag) : null;
            if (v != null) return v;
        }
        return null;
    }

    /**
     * With 60 gold, the Lucky Box (100 gold) sent from the panel opens the burst, whose first send finds too little
     * gold: the burst closes onto the gold top-up, and the room goes on past the 2 s at which the burst shows its count.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void aLuckyBoxBeyondTheGoldOpensTheTopUp() {
        String roomId = ownerRoom("Gift room");
        Screens.signInWith(60, 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(runUntil(() -> LocalMMKVUtilsKt.getLuckyBoxConfig() != null));
        main.pause().stop().destroy();
        RoomActivity room = join(roomId).get();
        Screens.aMinuteLater();
        tap(room.findViewById(R.id.iv_send_gift));
        assertTrue(runUntil(() -> priced(room, "100") != null));
        View panel = dialog(room, "RoomGiftDialog");
        touch(priced(room, "100"));
        assertTrue(runUntil(() -> panel.findViewById(R.id.goldFooter).isShown()));
        touch(panel.findViewById(R.id.sendIv));
        assertTrue(runUntil(() -> dialog(room, "RoomBurstDialog") != null));
        Intent topUp = TestSession.awaitStart(PayActivity.class);
        assertTrue(topUp != null && topUp.getBooleanExtra("isGold", false));
        Screens.idleFor(2500);
        assertTrue(dialog(room, "RoomBurstDialog") == null && !room.isFinishing());
        assertEquals(60, TestSession.await(UserApi.getRechargeInfo("store")).values().get(0).gold);
    }

    /**
     * The burst open as the room goes to the background and comes back: the burst goes on, closes when its bar runs out
     * and then shows its settlement.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void aBurstGoesOnAfterTheRoomComesBackFromTheBackground() {
        String roomId = ownerRoom("Gift room");
        Screens.signInWith(40000, 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(runUntil(() -> LocalMMKVUtilsKt.getLuckyBoxConfig() != null));
        main.pause().stop().destroy();
        ActivityController<RoomActivity> screen = join(roomId);
        RoomActivity room = screen.get();
        Screens.aMinuteLater();
        tap(room.findViewById(R.id.iv_send_gift));
        assertTrue(runUntil(() -> priced(room, "100") != null));
        View panel = dialog(room, "RoomGiftDialog");
        touch(priced(room, "100"));
        assertTrue(runUntil(() -> panel.findViewById(R.id.goldFooter).isShown()));
        touch(panel.findViewById(R.id.sendIv));
        assertTrue(runUntil(() -> dialog(room, "RoomBurstDialog") != null));
        // past the burst's own first touch
        Screens.idleFor(500);
        screen.pause().stop();
        screen.start().resume();
        assertTrue(dialog(room, "RoomBurstDialog") != null && dialog(room, "RoomBurstSettlementDialog") == null);
        assertTrue(runUntil(() -> dialog(room, "RoomBurstDialog") == null && dialog(room, "RoomBurstSettlementDialog") != null));
    }

    /** The gift panel's row that shows this price, once the panel lists its gifts. */
    private static View priced(RoomActivity room, String price) {
        View panel = dialog(room, "RoomGiftDialog");
        RecyclerView list = panel == null ? null : firstList(panel);
        if (list == null) return null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (price.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.giftPriceTv)).getText())) return list.getChildAt(i);
        }
        return null;
    }
}
