package com.bribemex.kisslive.room.turn_off_sound_anim;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.model.RoomConfigEntity;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.net.download.AnimationDownloader;
import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment;
import com.bribemex.kisslive.nim.chatroom.module.VCRTurnOffSoundAnimConfig;
import com.bribemex.kisslive.room.OwnRoom;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.data.RoomDataQueueCenter;
import com.bribemex.kisslive.room.menu.VCRMoreMenuManage;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.widget.dialog.RoomAdminCustomMoreDialog;
import com.bribemex.kisslive.ui.widget.dialog.RoomConfigDialog;
import com.bribemex.kisslive.ui.widget.dialog.RoomGiftDialogTest;
import com.bribemex.kisslive.room.ui.widget.RoomAnimView;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Room look, effects: the owner turns gift and car animations off for the whole room from the room's more-menu, and gifts on
 * again; in Party mode she turns car animations off and a gift tier on for her guests, and her gifts play in a guest's room as
 * those and the guest's own switch let them; a guest turns her own off.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTurnoffSoundAnimDialogTest {
    private static final int EFFECTS_TOOL = 23;
    private static final String HEART = "2", CASTLE = "4";

    @After
    public void leaveRoom() {
        OwnRoom.closeAll();
    }

    @Test
    public void theOwnerTurnsGiftAnimationsOffAndOnAgainForTheRoom() {
        RoomActivity room = InRoom.openOwnRoom("Quiet room");
        String roomId = RoomDataCenter.getInstance().getRoomId();
        InRoom.tapTool(room, EFFECTS_TOOL);
        View dialog = shown(room, RoomTurnoffSoundAnimDialog.class).requireView();
        tap(dialog.findViewById(R.id.tabRoomConfig));
        CompoundButton gifts = dialog.findViewById(R.id.playGiftAnimationSwitch);
        assertTrue("the room's effects load, gift animations on", idleUntil(() -> gifts.isShown() && gifts.isChecked()));

        // the tabs stand above the switches; each switch reads what it turns off: gift and car animations go off, the rest stay on
        assertTrue(dialog.findViewById(R.id.tabLayout).getBottom() <= dialog.findViewById(R.id.configLayout).getTop());
        CompoundButton cars = dialog.findViewById(R.id.playVehicleAnimationSwitch);
        assertEquals(List.of("Gift animations", "Car animations"), List.of(word(gifts), word(cars)));
        tap(gifts);
        tap(cars);
        assertTrue(idleUntil(() -> await(ChatRoomApi.chatRoomGetEffectConfig(roomId)).values().get(0).effectConfig.mountAnimationSwitch == 0));
        VCRTurnOffSoundAnimConfig c = await(ChatRoomApi.chatRoomGetEffectConfig(roomId)).values().get(0).effectConfig;
        assertEquals("just those two are off", List.of(0, 0, 1, 1, 1, 1, 1, 1, 1), List.of(c.giftAnimationSwitch, c.mountAnimationSwitch,
                c.avatarFrameAnimationSwitch, c.relationAnimationSwitch, c.floatingScreenAnimationSwitch, c.fullScreenGiftFallAnimationSwitch,
                c.rocketAnimationSwitch, c.giftSoundSwitch, c.mountSoundSwitch));

        // opened again, the room tab hides its switches until the room's values come, then shows gifts off; a tap turns them on
        shown(room, RoomTurnoffSoundAnimDialog.class).dismissAllowingStateLoss();
        InRoom.tapTool(room, EFFECTS_TOOL);
        View again = shown(room, RoomTurnoffSoundAnimDialog.class).requireView();
        CompoundButton roomGifts = again.findViewById(R.id.playGiftAnimationSwitch);
        again.findViewById(R.id.tabRoomConfig).performClick();
        assertFalse(roomGifts.isShown());
        assertTrue(idleUntil(() -> roomGifts.isShown() && !roomGifts.isChecked()));
        tap(roomGifts);
        assertTrue(idleUntil(() -> await(ChatRoomApi.chatRoomGetEffectConfig(roomId)).values().get(0).effectConfig.giftAnimationSwitch == 1));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOwnerChoosesPartyModeAndHerGuestsReadIt() {
        OwnRoom own = open();
        RespLogin owner = own.owner;
        RoomActivity room = own.screen;
        String roomId = own.roomId();
        View dialog = fromMore(room, "Party mode", RoomConfigDialog.class);
        CompoundButton gifts = dialog.findViewById(R.id.giftLimitSwitch), cars = dialog.findViewById(R.id.mountLimitSwitch);
        CompoundButton[] tiers = {dialog.findViewById(R.id.limit1Switch), dialog.findViewById(R.id.limit2Switch), dialog.findViewById(R.id.limit3Switch)};
        // the room's config comes with its queue: every gift and car animation plays, no tier is chosen
        assertTrue(idleUntil(() -> gifts.isChecked() && cars.isChecked()));
        assertEquals(List.of(false, false, false), checked(tiers));

        // each switch reads its own word beside it, one row under the other
        List<String> words = new ArrayList<>();
        View above = null;
        for (CompoundButton s : new CompoundButton[] {gifts, tiers[0], tiers[1], tiers[2], cars}) {
            View row = (View) s.getParent(), word = ((ViewGroup) row).getChildAt(0);
            words.add(word(s));
            assertTrue(word.isShown() && word.getRight() <= s.getLeft() && word.getTop() < s.getBottom() && s.getTop() < word.getBottom());
            assertTrue(above == null || above.getBottom() <= row.getTop());
            above = row;
        }
        assertEquals(List.of("Gift animations", "Costs 10000 gold", "Costs 5000 gold", "Costs 1000 gold", "Car animations"), words);

        // she turns car animations off and chooses the 1000 gold tier: the stand-in keeps both
        RoomActivityTest.touch(cars);
        assertTrue(idleUntil(() -> "1".equals(kept(roomId).mountLimit)));
        RoomActivityTest.touch(tiers[2]);
        assertTrue(idleUntil(() -> kept(roomId).animLimitNum == 1000));

        // opened again, the dialog reads what she chose
        shown(room, RoomConfigDialog.class).dismissAllowingStateLoss();
        View again = fromMore(room, "Party mode", RoomConfigDialog.class);
        CompoundButton[] tiersAgain = {again.findViewById(R.id.limit1Switch), again.findViewById(R.id.limit2Switch), again.findViewById(R.id.limit3Switch)};
        assertEquals(List.of(false, false, true), checked(tiersAgain));
        assertTrue(((CompoundButton) again.findViewById(R.id.giftLimitSwitch)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.mountLimitSwitch)).isChecked());

        // a guest's app reads them on entering, and her room follows when the owner turns car animations on again
        shown(room, RoomConfigDialog.class).dismissAllowingStateLoss();
        visitAsGuest(roomId);
        assertTrue(idleUntil(() -> RoomDataCenter.getInstance().getConfig() != null && "1".equals(RoomDataCenter.getInstance().getConfig().mountLimit)
                && RoomDataCenter.getInstance().getConfig().animLimitNum == 1000));
        partyMode(owner, 1000, "2");
        assertTrue(idleUntil(() -> "2".equals(RoomDataCenter.getInstance().getConfig().mountLimit)));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOwnersGiftsPlayInAGuestsRoomAsPartyModeAndTheGuestLetThem() {
        OwnRoom own = open();
        RespLogin owner = own.owner;
        RoomActivity at = visitAsGuest(own.roomId());
        TestSession.SERVER.grant(owner.user.userId, 0, 100000);
        // her phone holds the Castle's animation, which her gift panel fetches when she picks it (by FileDownloader, whose
        // service runs in the app's process here); one not yet held is fetched on the gift and plays from the next one
        TestSession.bindDownloads();
        AnimationDownloader.getInstance().addToDownloadList("gift_castle", TestSession.SERVER.baseUrl() + "/static/gift_castle.svga.zip");
        assertTrue(idleUntil(() -> AnimationDownloader.checkDownloadMerge("gift_castle")));

        // a Heart (10 gold) has no animation: it only flies to the owner's place
        assertEquals(List.of(false, true), plays(at, owner, HEART, false));
        // the Castle (2000) only flies too, under a 5000 gold tier, and over the 1000 gold tier with Gift animations off
        partyMode(owner, 5000, "2");
        assertEquals(List.of(false, true), plays(at, owner, CASTLE, false));
        partyMode(owner, 1000, "1");
        assertEquals(List.of(false, true), plays(at, owner, CASTLE, false));

        // over the 1000 gold tier with Gift animations on, a guest who turned her own gift animations off sees neither;
        // her phone holds the Castle's picture from its flights, so a flight would show as the room takes the gift
        partyMode(owner, 1000, "2");
        CompoundButton mine = ownGiftSwitch(at);
        assertTrue(mine.isChecked());
        RoomActivityTest.touch(mine);
        assertFalse(mine.isChecked());
        shown(at, RoomTurnoffSoundAnimDialog.class).dismissAllowingStateLoss();
        assertEquals(List.of(false, false), plays(at, owner, CASTLE, true));

        // with hers on again, the Castle plays its full animation, not its flight
        CompoundButton again = ownGiftSwitch(at);
        assertFalse(again.isChecked());
        RoomActivityTest.touch(again);
        assertTrue(again.isChecked());
        shown(at, RoomTurnoffSoundAnimDialog.class).dismissAllowingStateLoss();
        assertEquals(List.of(true, false), plays(at, owner, CASTLE, false));
        // the placeholder shows over the whole room
        View castle = ((ViewGroup) at.findViewById(R.id.layout_anim_container)).getChildAt(0), window = at.getWindow().getDecorView();
        Rect place = new Rect();
        assertTrue(idleUntil(() -> castle.getGlobalVisibleRect(place) && place.width() == window.getWidth() && place.height() == window.getHeight()));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGuestTurnsHerOwnCarAnimationsOff() {
        RoomActivity room = visitAsGuest(open().roomId());
        View dialog = fromMore(room, "Sound and animation", RoomTurnoffSoundAnimDialog.class);
        // she has no tab bar: the switches are her own
        assertFalse(dialog.findViewById(R.id.tabLayout).isShown());
        CompoundButton cars = dialog.findViewById(R.id.playVehicleAnimationSwitch);
        assertTrue(idleUntil(() -> cars.isShown() && cars.isChecked()));
        assertEquals("Car animations", word(cars));
        RoomActivityTest.touch(cars);
        assertFalse(cars.isChecked());

        shown(room, RoomTurnoffSoundAnimDialog.class).dismissAllowingStateLoss();
        View again = fromMore(room, "Sound and animation", RoomTurnoffSoundAnimDialog.class);
        assertFalse(((CompoundButton) again.findViewById(R.id.playVehicleAnimationSwitch)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.playGiftAnimationSwitch)).isChecked());
    }

    /**
     * The owner sends herself one gift from her phone; what this room shows for it: its full animation (the placeholder,
     * in the room's animation player), its flight to her place. Each is taken as it is put on screen (a flight can come
     * and go within one turn of the looper, whose clock its frames move on). Watched until the room has written the gift
     * in its chat, which it does after taking it, and either shows, unless heard is enough.
     */
    private static List<Boolean> plays(RoomActivity room, RespLogin owner, String giftId, boolean heard) {
        ViewGroup player = room.findViewById(R.id.layout_anim_container), flights = room.findViewById(R.id.giftRouteLayout);
        RoomAnimView anims = (RoomAnimView) player.getParent().getParent();
        // the room has joined its chat, and what it played before has ended
        assertTrue(idleUntil(() -> RoomDataCenter.getInstance().getJoinIMChatRoomSuccess() && player.getChildCount() == 0
                && flights.getChildCount() == 0 && !anims.isShowingGift()));
        long rows = giftRows();
        boolean[] seen = new boolean[2];
        List<String> flight = new ArrayList<>(), hidden = new ArrayList<>();
        player.setOnHierarchyChangeListener(shows(seen, 0));
        flights.setOnHierarchyChangeListener(shows(seen, 1));
        // the room's frames come one each 16 ms of its clock, which each turn of the wait moves on by one: a flight is
        // watched along its way, whole on the screen within the room at each frame, until it lands
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        try {
            TestSession.as(owner, () -> ChatRoomApi.sendGifts(RoomDataCenter.getInstance().getRoomId(), giftId, owner.user.userId, 1, 1));
            assertTrue(idleUntil(() -> {
                RoomGiftDialogTest.sampleFlight(flights, flight, hidden);
                return giftRows() > rows && (seen[0] || seen[1] && flights.getChildCount() == 0 || heard && !anims.isShowingGift());
            }));
        } finally {
            player.setOnHierarchyChangeListener(null);
            flights.setOnHierarchyChangeListener(null);
        }
        assertTrue("a flight over its 800 ms " + flight + ", hidden at " + hidden, !seen[1] || flight.size() >= 40 && hidden.isEmpty());
        return List.of(seen[0], seen[1]);
    }

    /** The gift rows in the room's chat. */
    private static long giftRows() {
        return RoomDataQueueCenter.getInstance().getRoomMessageList().stream().filter(m -> m.getAttachment() instanceof GiftAttachment).count();
    }

    /** Marks seen[which] when a view is put into the group. */
    private static ViewGroup.OnHierarchyChangeListener shows(boolean[] seen, int which) {
        return new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                seen[which] = true;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        };
    }

    /**
     * The owner's phone saves her room's gift tier and Gift animations ("1" off), car animations on (only the request's
     * sign-in is hers, the app's IM stays the guest's); the guest's room reads them.
     */
    private static void partyMode(RespLogin owner, int tier, String gifts) {
        String roomId = RoomDataCenter.getInstance().getRoomId();
        TestSession.as(owner, () -> ChatRoomApi.roomUpdateConfig(roomId,
                "{\"animLimitNum\":" + tier + ",\"animLimit\":\"" + gifts + "\",\"mountLimit\":\"2\"}"));
        assertTrue(idleUntil(() -> RoomDataCenter.getInstance().getConfig().animLimitNum == tier
                && gifts.equals(RoomDataCenter.getInstance().getConfig().animLimit)));
    }

    /** The gift animations switch of her own "Sound and animation", opened from More, once it shows. */
    private static CompoundButton ownGiftSwitch(RoomActivity room) {
        View dialog = fromMore(room, "Sound and animation", RoomTurnoffSoundAnimDialog.class);
        CompoundButton gifts = dialog.findViewById(R.id.playGiftAnimationSwitch);
        assertTrue(idleUntil(gifts::isShown));
        return gifts;
    }

    /** A new user makes a room and opens it, after the main screen has kept the startup config (PresenterMain). */
    private static OwnRoom open() {
        TestSession.signIn();
        VCRMoreMenuManage.INSTANCE.requestSystemConfigSuccess(await(AppApi.getSystemConfig()).values().get(0));
        return OwnRoom.open("Party room");
    }

    /** The owner leaves her room, and a new user on this phone visits it. */
    private static RoomActivity visitAsGuest(String roomId) {
        RoomDataCenter.getInstance().getController().exitRoomWithoutApi();
        OwnRoom.closeAll();
        TestSession.signIn();
        return OwnRoom.visit(roomId);
    }

    /** Touches More, then the tool that reads this word; returns the dialog it opens. */
    private static View fromMore(RoomActivity room, String tool, Class<? extends androidx.fragment.app.Fragment> type) {
        assertTrue(idleUntil(() -> room.findViewById(R.id.iv_more) != null && room.findViewById(R.id.iv_more).isShown()));
        RoomActivityTest.touch(room.findViewById(R.id.iv_more));
        View more = shown(room, RoomAdminCustomMoreDialog.class).requireView();
        assertTrue(tool + " is in More", idleUntil(() -> Screens.text(more, tool) != null));
        // More binds its rows again when the room's lock state comes from the backend: a row touched before that is laid
        // out has no place in the list, and its touch does nothing
        RoomActivityTest.touchText(more, tool);
        return shown(room, type).requireView();
    }

    /** The room's Party mode as the stand-in sends it in the room's queue. */
    private static RoomConfigEntity kept(String roomId) {
        return new Gson().fromJson(TestSession.SERVER.roomQueue(roomId).get("chatRoomConfig"), RoomConfigEntity.class);
    }

    private static List<Boolean> checked(CompoundButton... switches) {
        List<Boolean> out = new ArrayList<>();
        for (CompoundButton s : switches) out.add(s.isChecked());
        return out;
    }

    private static String word(View view) {
        return String.valueOf(((TextView) ((ViewGroup) view.getParent()).getChildAt(0)).getText());
    }
}
