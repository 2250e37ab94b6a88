package com.bribemex.kisslive.room.redpacketv2.dialog;

import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.dialog;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.found;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.join;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.ownerRoom;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.runUntil;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.tap;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.signInWith;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.shows;
import static com.bribemex.kisslive.TestSession.SERVER;
import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.eventbus.EventJoinRoom;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.eventbus.AutoShowRedEnvelopeRain;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespUserGold;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.chatroom.module.ChatRedEnvelopeRainStreamerAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser;
import com.bribemex.kisslive.room.control.UpdateGoldSubscriber;
import com.bribemex.kisslive.ui.widget.RedEnvelopeRainLayout;
import com.bribemex.kisslive.ui.widget.dialog.RoomMsgInputDialogTest;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.model.RedEnvelopesEntity;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.activity.MainActivity;

import io.reactivex.observers.TestObserver;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.android.controller.ActivityController;

/** Red envelopes: one sent from the room's send panel (in gold) shows in the room's chat and tapping it takes a share; a world one rains in its room. */
@RunWith(RobolectricTestRunner.class)
public class VCRSendRedPacketDialogV2Test {

    /** Leaves the room and closes the room screens the test opened, so the next test's room hears no earlier screen. */
    @After
    public void leaveTheRoom() {
        new RoomActivityTest().leaveTheRoom();
        if (visit != null) visit.pause().stop().destroy();
        visit = null;
    }

    private ActivityController<RoomActivity> visit;

    static View find(View root, int id) {
        return found(root, v -> v.getId() == id);
    }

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
        tap(panel.findViewById(R.id.sendBtn));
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

    /** The signed-in user's gold as the backend answers it. */
    static long gold() {
        TestObserver<RespUserGold> asked = UserApi.updateUserGold().test();
        assertTrue(runUntil(() -> asked.valueCount() == 1));
        return Long.parseLong(asked.values().get(0).gold);
    }

    @Test
    public void aWorldEnvelopeRainsAndAGrabIsCounted() {
        String other = ownerRoom("Other room");
        List<String> heard = RoomMsgInputDialogTest.hears(SERVER.roomMembers(other).get(0), other);
        String roomId = ownerRoom("Rain room");
        SERVER.grant(SERVER.roomMembers(roomId).get(0), 1000, 0);
        assertEquals(1, await(ChatRoomApi.sendRedPacket(roomId, 1000, 10, "", true)).valueCount());

        // the other room sees the rain's streamer
        String[] json = new String[1];
        assertTrue(idleUntil(() -> (json[0] = heard.stream().filter(m -> m.contains("\"type\":272")).findFirst().orElse(null)) != null));
        ChatRedEnvelopeRainStreamerAttachment streamer = (ChatRedEnvelopeRainStreamerAttachment) new CustomAttachParser().parse(json[0]);
        assertEquals(roomId, streamer.roomId);
        // A tapped streamer keeps its rain for the room it leads to, as RoomStreamerView does (the streamer itself
        // shows only once its animation is downloaded, which the download service does not do here).
        MMKVUtil.getInstance().encodePrimitive("autoShowRedEnvelopeRain", GsonManager.parseBean2Json(
                new AutoShowRedEnvelopeRain(streamer.activityType, streamer.activityId, streamer.showTime, streamer.imgBg)));

        // the guest comes in the way the streamer leads; the rain falls once the room's chat is joined
        TestSession.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.nav2JoinRoom(host, GsonManager.getDefaultGson().toJson(new EventJoinRoom(roomId, "")));
        // the room's clock moves on only as runUntil moves it (frames every 16 ms), from the screen's start on
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        visit = Robolectric.buildActivity(RoomActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        RoomActivity room = visit.get();
        View screen = room.getWindow().getDecorView();
        View[] envelope = new View[1];
        assertTrue(runUntil(() -> (envelope[0] = found(screen, v -> v.getParent() instanceof RedEnvelopeRainLayout && v.isClickable())) != null));
        envelope[0].performClick();
        assertTrue(runUntil(() -> dialog(room, "RedEnvelopeRainResultDialog") != null));
        long got = RoomDataCenter.getInstance().getRedEnvelopeRainResult().get(0).rewardAmount;
        assertTrue(got > 0);
        assertEquals(got, gold());
    }
}
