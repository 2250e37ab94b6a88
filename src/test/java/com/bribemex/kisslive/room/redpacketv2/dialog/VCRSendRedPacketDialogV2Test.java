package com.bribemex.kisslive.room.redpacketv2.dialog;

import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.dialog;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.found;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.join;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.openOwnRoom;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.ownerRoom;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.runUntil;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.tap;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.touch;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.signInWith;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.shows;
import static com.bribemex.kisslive.TestSession.SERVER;
import static com.bribemex.kisslive.TestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.eventbus.EventJoinRoom;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.net.bean.resp.RespUserGold;
import com.bribemex.kisslive.room.control.UpdateGoldSubscriber;
import com.bribemex.kisslive.ui.widget.RedEnvelopeRainLayout;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.model.RedEnvelopesEntity;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.activity.MainActivity;

import io.reactivex.observers.TestObserver;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/**
 * Red envelopes: one sent from the room's send panel (in gold) shows in the room, and another user's tap on its Open
 * button takes a share; a world one rains in its room, and its streamer in the other rooms leads there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class VCRSendRedPacketDialogV2Test {

    /** Leaves the room and closes the room screens the test opened, so the next test's room hears no earlier screen. */
    @After
    public void leaveTheRoom() {
        new RoomActivityTest().leaveTheRoom();
    }

    static View find(View root, int id) {
        return found(root, v -> v.getId() == id);
    }

    /** At a phone's size the panel's World and Room tabs and its Send button are touched where they show. */
    @Test
    public void anEnvelopeIsSentAndAShareTaken() {
        String roomId = ownerRoom("Red room");
        String me = signInWith(0).user.userId;
        // a gold purchase, whose balance the app asks for as it does after any purchase
        SERVER.grant(me, 1000, 0);
        UserApi.updateUserGold().subscribe(new UpdateGoldSubscriber());
        assertTrue(runUntil(() -> UserAccountProvider.instance().getGold() == 1000));
        // the main screen loads the client config, which holds the red envelope options
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(runUntil(() -> CommonInfoProvider.redEnvelopesInfo != null));
        main.pause().stop().destroy();
        RoomActivity room = join(roomId).get();

        RoomDataCenter.getInstance().getController().showSendRedPacketDialog();
        assertTrue(runUntil(() -> dialog(room, "VCRSendRedPacketDialogV2") != null));
        View panel = dialog(room, "VCRSendRedPacketDialogV2");
        assertTrue(shows(panel, "1000"));
        assertTrue(shows(panel, "1 min")); // the countdown choices read their names in the app's language
        Screens.tap(panel.findViewById(R.id.tabWorldTxt));
        assertTrue(runUntil(() -> panel.findViewById(R.id.worldOptionView).isShown() && !panel.findViewById(R.id.roomOptionView).isShown()));
        Screens.tap(panel.findViewById(R.id.tabRoomTxt));
        assertTrue(runUntil(() -> panel.findViewById(R.id.roomOptionView).isShown()));
        Screens.idleFor(600); // Send ignores a tap within half a second of the last
        Screens.tap(panel.findViewById(R.id.sendBtn));
        View screen = room.getWindow().getDecorView();
        assertTrue(runUntil(() -> RoomDataCenter.getInstance().getRedEnvelopesList().size() == 1
                && find(screen, R.id.redPacketCoinsGoldLayout) != null));
        RedEnvelopesEntity envelope = RoomDataCenter.getInstance().getRedEnvelopesList().get(0);

        tap(find(screen, R.id.redPacketCoinsGoldLayout));
        assertTrue(runUntil(() -> dialog(room, "SingleRedPacketDialogV2") != null));
        tap(dialog(room, "SingleRedPacketDialogV2").findViewById(R.id.bodyLayout));
        assertTrue(runUntil(() -> envelope.result != null && envelope.result.diamond > 0));
        // the 100 gold sent came out of the gold the panel showed, and the share taken went back into it
        assertEquals(900 + envelope.result.diamond, gold());
    }

    /** Send goes out a second after its tap: a tab touched in that second leaves it a world envelope, which rains. */
    @Test
    public void aWorldEnvelopeStaysWorldWhenTheRoomTabIsTouchedBeforeItGoes() {
        String roomId = ownerRoom("Jade Hall");
        String me = signInWith(0).user.userId;
        SERVER.grant(me, 1000, 0);
        UserApi.updateUserGold().subscribe(new UpdateGoldSubscriber());
        assertTrue(runUntil(() -> UserAccountProvider.instance().getGold() == 1000));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(runUntil(() -> CommonInfoProvider.redEnvelopesInfo != null));
        main.pause().stop().destroy();
        RoomActivity room = join(roomId).get();
        assertTrue(runUntil(() -> RoomDataCenter.getInstance().getJoinIMChatRoomSuccess()));

        RoomDataCenter.getInstance().getController().showSendRedPacketDialog();
        assertTrue(runUntil(() -> dialog(room, "VCRSendRedPacketDialogV2") != null));
        View panel = dialog(room, "VCRSendRedPacketDialogV2");
        Screens.tap(panel.findViewById(R.id.tabWorldTxt));
        assertTrue(runUntil(() -> panel.findViewById(R.id.worldOptionView).isShown()));
        Screens.idleFor(600); // Send ignores a tap within half a second of the last
        Screens.tap(panel.findViewById(R.id.sendBtn)); // the world panel's first choice: 1000 gold in 10 shares
        Screens.tap(panel.findViewById(R.id.tabRoomTxt));
        View screen = room.getWindow().getDecorView();
        assertTrue(runUntil(() -> found(screen, v -> v.getParent() instanceof RedEnvelopeRainLayout && v.isClickable()) != null));
    }

    @Test
    public void anotherUserOpensAnEnvelopeFromItsOpenButton() {
        String roomId = ownerRoom("Copper Loft");
        RespLogin sender = TestSession.signIn();
        SERVER.grant(sender.user.userId, 500, 0);
        TestSession.signIn();
        RoomActivity room = join(roomId).get();
        assertTrue(runUntil(() -> RoomDataCenter.getInstance().getJoinIMChatRoomSuccess()));
        TestSession.as(sender, () -> ChatRoomApi.sendRedPacket(roomId, 500, 5, "", false));
        View screen = room.getWindow().getDecorView();
        assertTrue(runUntil(() -> find(screen, R.id.redPacketCoinsGoldLayout) != null));
        tap(find(screen, R.id.redPacketCoinsGoldLayout));
        assertTrue(runUntil(() -> dialog(room, "SingleRedPacketDialogV2") != null));
        View envelope = dialog(room, "SingleRedPacketDialogV2");
        TextView open = envelope.findViewById(R.id.functionBtn), share = envelope.findViewById(R.id.goldTxt);
        assertEquals("500", share.getText().toString());
        assertEquals(room.getString(R.string.open), open.getText().toString());
        touch(open);
        assertTrue(runUntil(() -> share.getText().toString().startsWith("+")));
        long got = Long.parseLong(share.getText().toString().substring(1));
        assertEquals(got, gold());
        // a second tap shows who took a share, and takes nothing more
        touch(open);
        assertTrue(runUntil(() -> dialog(room, "RedPacketWinnerListDialog") != null));
        assertEquals(got, gold());
    }

    /** Once every share is taken, the winner list marks the luckiest (the largest share) with its Luckiest mark. */
    @Test
    public void theWinnerListMarksTheLuckiest() {
        String roomId = ownerRoom("Amber Loft");
        RespLogin sender = TestSession.signIn();
        SERVER.grant(sender.user.userId, 500, 0);
        RespLogin first = TestSession.register(TestSession.newPhone());
        TestSession.signIn();
        RoomActivity room = join(roomId).get();
        assertTrue(runUntil(() -> RoomDataCenter.getInstance().getJoinIMChatRoomSuccess()));
        TestSession.as(sender, () -> ChatRoomApi.sendRedPacket(roomId, 500, 2, "", false));
        View screen = room.getWindow().getDecorView();
        assertTrue(runUntil(() -> find(screen, R.id.redPacketCoinsGoldLayout) != null));
        String envelopeId = RoomDataCenter.getInstance().getRedEnvelopesList().get(0).redEnvelopesId;
        TestSession.as(first, () -> ChatRoomApi.receiveEnvelopes(roomId, envelopeId));
        tap(find(screen, R.id.redPacketCoinsGoldLayout));
        assertTrue(runUntil(() -> dialog(room, "SingleRedPacketDialogV2") != null));
        View envelope = dialog(room, "SingleRedPacketDialogV2");
        TextView open = envelope.findViewById(R.id.functionBtn), share = envelope.findViewById(R.id.goldTxt);
        touch(open);
        assertTrue(runUntil(() -> share.getText().toString().startsWith("+")));
        touch(open);
        assertTrue(runUntil(() -> dialog(room, "RedPacketWinnerListDialog") != null));
        RecyclerView winners = dialog(room, "RedPacketWinnerListDialog").findViewById(R.id.recyclerView);
        assertTrue(runUntil(() -> winners.getChildCount() == 2));
        int best = 0;
        for (int i = 0; i < 2; i++) best = Math.max(best, Integer.parseInt(((TextView) winners.getChildAt(i).findViewById(R.id.goldTxt)).getText().toString()));
        for (int i = 0; i < 2; i++) {
            View row = winners.getChildAt(i);
            ImageView mark = row.findViewById(R.id.luckyStarMarkImg);
            assertEquals(best == Integer.parseInt(((TextView) row.findViewById(R.id.goldTxt)).getText().toString()),
                    mark.isShown() && mark.getDrawable() != null);
        }
    }

    /** The signed-in user's gold as the backend answers it. */
    static long gold() {
        TestObserver<RespUserGold> asked = UserApi.updateUserGold().test();
        assertTrue(runUntil(() -> asked.valueCount() == 1));
        return Long.parseLong(asked.values().get(0).gold);
    }

    /** Catches the room joins the app asks for (the home screen takes the user there). */
    public static final class Joins {
        EventJoinRoom asked;

        @Subscribe
        public void on(EventJoinRoom join) {
            asked = join;
        }
    }

    @Test
    public void aWorldEnvelopesStreamerLeadsToItsRain() {
        String hall = ownerRoom("Slate Hall");
        RespLogin sender = TestSession.signIn();
        String court = await(AppApi.createChatRoom("", "Ember Court", "hi")).values().get(0).chatRoomInfo.roomId;
        SERVER.grant(sender.user.userId, 1000, 0);
        TestSession.signIn();
        followTheRain(join(hall).get(), sender, court);
    }

    @Test
    public void anOwnerFollowsTheStreamerFromTheirRoomToItsRain() {
        RespLogin sender = TestSession.signIn();
        String court = await(AppApi.createChatRoom("", "Birch Court", "hi")).values().get(0).chatRoomInfo.roomId;
        SERVER.grant(sender.user.userId, 1000, 0);
        RoomActivity own = openOwnRoom();
        followTheRain(own, sender, court);
        // the owner's own room screen, left behind, still shows the room's summary
        assertTrue(shows(own.getWindow().getDecorView(), own.getString(R.string.this_time_score)));
    }

    /**
     * From this room screen the signed-in user taps the streamer of the sender's world envelope, goes to its room
     * (court) as the app does, and grabs from the rain there: the share taken is added to the user's gold.
     */
    private static void followTheRain(RoomActivity from, RespLogin sender, String court) {
        // the streamer's animation is downloaded by FileDownloader, whose service runs in the app's process here
        TestSession.bindDownloads();
        assertTrue(runUntil(() -> RoomDataCenter.getInstance().getJoinIMChatRoomSuccess()));
        TestSession.as(sender, () -> ChatRoomApi.sendRedPacket(court, 1000, 10, "", true));

        // the streamer shows once its animation is downloaded, and stays while it slides across, large enough to
        // touch: a touch where it is, in the middle of its slide, asks whether to go to the sender's room
        View[] streamer = new View[1];
        assertTrue(runUntil(() -> (streamer[0] = find(from.getWindow().getDecorView(), R.id.svgaView2)) != null
                && streamer[0].hasOnClickListeners()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(streamer[0].getHeight() >= 48 * from.getResources().getDisplayMetrics().density);
        Screens.tap(streamer[0]);
        assertTrue(runUntil(() -> dialog(from, "streamerInRoom") != null));
        Joins joins = new Joins();
        EventBus.getDefault().register(joins);
        tap(dialog(from, "streamerInRoom").findViewById(R.id.confirmTv));
        EventBus.getDefault().unregister(joins);
        assertEquals(court, joins.asked.roomId);

        // there the rain falls once the room's chat is joined, and a grab is counted
        RoomActivity room = join(court).get();
        View screen = room.getWindow().getDecorView();
        View[] envelope = new View[1];
        assertTrue(runUntil(() -> (envelope[0] = found(screen, v -> v.getParent() instanceof RedEnvelopeRainLayout && v.isClickable())) != null));
        envelope[0].performClick();
        assertTrue(runUntil(() -> dialog(room, "RedEnvelopeRainResultDialog") != null));
        long got = RoomDataCenter.getInstance().getRedEnvelopeRainResult().get(0).rewardAmount;
        assertTrue(got > 0);
        assertEquals(got, gold());
    }

    @Test
    public void theSendersRoomSeesItsRain() {
        RespLogin sender = TestSession.signIn();
        String court = await(AppApi.createChatRoom("", "Ash Court", "hi")).values().get(0).chatRoomInfo.roomId;
        SERVER.grant(sender.user.userId, 1200, 0);
        TestSession.signIn();
        View screen = join(court).get().getWindow().getDecorView();
        assertTrue(runUntil(() -> RoomDataCenter.getInstance().getJoinIMChatRoomSuccess()));
        TestSession.as(sender, () -> ChatRoomApi.sendRedPacket(court, 1200, 12, "", true));
        assertTrue(runUntil(() -> found(screen, v -> v.getParent() instanceof RedEnvelopeRainLayout && v.isClickable()) != null));
    }
}
