package com.bribemex.kisslive.room.ui.activity;

import static com.bribemex.kisslive.TestSession.SERVER;
import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.eventbus.EventJoinRTCChannelSuccess;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.eventbus.EventJoinRoom;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.net.util.TouchUtil;
import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespDominoJoinRoom;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.menu.VCRMoreMenuManage;
import com.bribemex.kisslive.room.ui.widget.RoomThemeSeatViewTest;
import com.bribemex.kisslive.ui.activity.RoomHangUpActivity;
import com.bribemex.kisslive.ui.adapter.RoomAdminCustomMoreAdapter;
import com.bribemex.kisslive.ui.adapter.RoomPlayingGameAdapter;
import com.bribemex.kisslive.ui.view.RoomNameView;
import com.bribemex.kisslive.ui.view.floatingview.FloatingView;
import com.elnedex.yuebaobao.net.apis.SudGameApi;
import com.tencent.imsdk.v2.TimServer;
import com.tencent.imsdk.v2.TimSession;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tuo.customview.VerificationCodeView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

/** Entering a room: the room screen verifies, joins the room on the backend and its chat, and reads its seats. */
@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest {

    /**
     * Runs the main looper, letting its clock move on, until the condition holds or 15 seconds pass. Frames come every
     * 16 ms of that clock (the room's endless animations would otherwise move the clock on by themselves).
     */
    public static boolean runUntil(BooleanSupplier condition) {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        return idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static long lastTap;

    /**
     * Taps the view a second after whatever happened before, as a person would: the app ignores quick repeated taps,
     * timed by the wall clock and by the looper's clock (which starts again with each test, so it is first moved past
     * the taps of earlier tests).
     */
    public static void tap(View view) {
        afterLastTap();
        assertTrue(view.performClick());
    }

    /**
     * A finger's tap at the middle of the view through its window (Screens.tap), a second after whatever happened
     * before, as tap does: the touch goes to whatever view takes it there.
     */
    public static void touch(View view) {
        afterLastTap();
        Screens.tap(view);
    }

    /**
     * As touch, on the view under root that reads this text as the finger comes down: what the looper holds by then (an
     * answer that binds a list's rows again) is shown first, as the screen would show it.
     */
    public static void touchText(View root, String text) {
        afterLastTap();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Screens.tap(Screens.text(root, text));
    }

    private static void afterLastTap() {
        long behind = lastTap - SystemClock.uptimeMillis();
        if (behind > 0) ShadowSystemClock.advanceBy(Duration.ofMillis(behind));
        try { // the app's guard against fast touches (TouchUtil) keeps the times of earlier tests, whose clocks ran further
            Field hits = TouchUtil.class.getDeclaredField("hits");
            hits.setAccessible(true);
            long[] times = (long[]) hits.get(TouchUtil.INSTANCE);
            for (int i = 0; i < times.length; i++) if (times[i] > SystemClock.uptimeMillis()) times[i] = 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        lastTap = SystemClock.uptimeMillis();
    }

    /** A new account holding these diamonds, signed in the way the phone login screen does. */
    public static RespLogin signInWith(long diamonds) {
        String phone = TestSession.newPhone();
        SERVER.grant(TestSession.register(phone).user.userId, 0, diamonds);
        RespLogin login = await(AppApi.phoneLogin("20", phone, "secret1", null)).values().get(0);
        NetInfoProvider.setUserId(login.user.userId);
        NetInfoProvider.setHttpToken(login.tk);
        UserAccountProvider.instance().save("phone login", login.user, true);
        return login;
    }

    /** Signs in a new owner and creates their room (as the create screen does); returns its id. */
    public static String ownerRoom(String name) {
        TestSession.signIn();
        return await(AppApi.createChatRoom("", name, "hello")).values().get(0).chatRoomInfo.roomId;
    }

    private static ActivityController<RoomActivity> started(Intent intent) {
        // a room screen that finished as the user left its room for this one is gone, as on a phone
        for (ActivityController<RoomActivity> screen : SCREENS) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        ActivityController<RoomActivity> screen = Robolectric.buildActivity(RoomActivity.class, intent).setup();
        SCREENS.add(screen);
        return screen;
    }

    private static final List<ActivityController<RoomActivity>> SCREENS = new ArrayList<>();

    /** Leaves the room a test is still in and closes its room screens, so the next test starts outside any room. */
    @After
    public void leaveTheRoom() {
        if (CommonInfoProvider.isInChatRoom) RoomDataCenter.getInstance().getController().exitRoom();
        for (ActivityController<RoomActivity> screen : SCREENS) if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        SCREENS.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Joins the room the way the room lists do, and waits until the room is entered. */
    public static ActivityController<RoomActivity> join(String roomId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.nav2JoinRoom(host, GsonManager.getDefaultGson().toJson(new EventJoinRoom(roomId, "")));
        return entered(started(shadowOf(host).getNextStartedActivity()), roomId);
    }

    private static ActivityController<RoomActivity> entered(ActivityController<RoomActivity> screen, String roomId) {
        assertTrue(runUntil(() -> CommonInfoProvider.isInChatRoom && roomId.equals(RoomDataCenter.getInstance().getRoomId())
                && screen.get().findViewById(R.id.seatViewRootLay) != null));
        return screen;
    }

    /** Signs in a new owner, creates their room and opens it as the app opens one's own room. */
    public static RoomActivity openOwnRoom() {
        String roomId = ownerRoom("My room");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.nav2OpenRoom(host);
        return entered(started(shadowOf(host).getNextStartedActivity()), roomId).get();
    }

    /** The view of the dialog shown under this tag, once it is there. */
    public static View dialog(FragmentActivity screen, String tag) {
        Fragment f = screen.getSupportFragmentManager().findFragmentByTag(tag);
        return f instanceof DialogFragment && f.getView() != null ? f.getView() : null;
    }

    /** Lays the list out as a phone screen would and returns its row views. */
    public static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    /** The first view under root (root included) that is shown and matches, or null. */
    public static View found(View root, Predicate<View> which) {
        if (root.isShown() && which.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View inner = found(((ViewGroup) root).getChildAt(i), which);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Whether any text view under root shows this text. */
    public static boolean shows(View root, String text) {
        return found(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null;
    }

    @Test
    public void joinsAnotherUsersRoom() {
        String roomId = ownerRoom("Owner room");
        RespLogin visitor = TestSession.signIn();
        VoiceJoins joins = new VoiceJoins();
        EventBus.getDefault().register(joins);
        RoomActivity room = join(roomId).get();
        assertTrue(SERVER.roomMembers(roomId).contains(visitor.user.userId));
        assertTrue(runUntil(() -> "Owner room".equals(((RoomNameView) room.findViewById(R.id.roomNameTv)).getText())));
        // the voice engine reported joining the room's channel
        assertTrue(runUntil(() -> joins.count == 1));
        EventBus.getDefault().unregister(joins);
    }

    /** Counts the events the app posts when the voice engine reports a joined channel. */
    public static final class VoiceJoins {
        int count;

        @Subscribe
        public void on(EventJoinRTCChannelSuccess joined) {
            count++;
        }
    }

    @Test
    public void theOwnerClosesTheRoomAndSeesItsSummary() {
        RoomActivity room = openOwnRoom();
        String roomId = RoomDataCenter.getInstance().getRoomId();
        room.onBackPressed();
        assertTrue(runUntil(() -> dialog(room, "RoomCloseDialog") != null));
        touch(dialog(room, "RoomCloseDialog").findViewById(R.id.closeTv));
        assertTrue(runUntil(() -> !CommonInfoProvider.isInChatRoom
                && shows(room.getWindow().getDecorView(), room.getString(R.string.this_time_score))));
        assertTrue(SERVER.roomMembers(roomId).isEmpty());
        assertFalse(room.isFinishing());
        tap(room.findViewById(R.id.close));
        assertTrue(room.isFinishing());
    }

    /** When the owner closes her room, a guest's room screen closes by itself and the backend lists her in no room. */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGuestLeavesTheRoomItsOwnerCloses() {
        RespLogin owner = TestSession.signIn();
        String roomId = await(AppApi.createChatRoom("", "Closing room", "hello")).values().get(0).chatRoomInfo.roomId;
        TestSession.as(owner, RoomApi.INSTANCE::openChatRoom);
        String guest = TestSession.signIn().user.userId;
        RoomActivity room = join(roomId).get();
        assertTrue(runUntil(() -> "Closing room".equals(((RoomNameView) room.findViewById(R.id.roomNameTv)).getText())));
        assertTrue(SERVER.roomMembers(roomId).containsAll(List.of(owner.user.userId, guest)));

        // the owner closes the room from her phone; within seconds (runUntil's limit) the guest's room screen closes
        TestSession.as(owner, () -> ChatRoomApi.closeChatRoom(roomId));
        assertTrue(runUntil(() -> room.isFinishing() && !CommonInfoProvider.isInChatRoom));
        assertTrue(SERVER.roomMembers(roomId).isEmpty());
        assertEquals("", await(UserApi.getProfileInfo(guest)).values().get(0).inRoomId);
    }

    @Test
    public void backMinimisesOrLeavesTheRoom() {
        String roomId = ownerRoom("Leave room");
        String visitor = TestSession.signIn().user.userId;
        ActivityController<RoomActivity> screen = join(roomId);
        RoomActivity room = screen.get();

        room.onBackPressed();
        assertTrue(runUntil(() -> dialog(room, "RoomCloseDialog") != null));
        touch(dialog(room, "RoomCloseDialog").findViewById(R.id.minimizeTv));
        assertTrue(runUntil(room::isFinishing));
        screen.pause().stop().destroy();
        assertTrue(CommonInfoProvider.hasRoomInBackTask && CommonInfoProvider.isInChatRoom);
        assertTrue(SERVER.roomMembers(roomId).contains(visitor));

        assertTrue(FloatingView.getInstance().returnRoom());
        RoomActivity again = started(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
        assertTrue(runUntil(() -> "Leave room".equals(((RoomNameView) again.findViewById(R.id.roomNameTv)).getText())));

        again.onBackPressed();
        assertTrue(runUntil(() -> dialog(again, "RoomCloseDialog") != null));
        tap(dialog(again, "RoomCloseDialog").findViewById(R.id.closeIv));
        assertTrue(runUntil(() -> dialog(again, "exit_follow") != null));
        // the "don't remind me" box shows ticked after a touch on its word and empty after a second
        ImageView box = dialog(again, "exit_follow").findViewById(R.id.remindCheckIv);
        Drawable empty = box.getDrawable().getCurrent();
        touch(dialog(again, "exit_follow").findViewById(R.id.remindClickView));
        assertTrue(runUntil(() -> box.isSelected() && box.getDrawable().getCurrent() != empty));
        touch(dialog(again, "exit_follow").findViewById(R.id.remindClickView));
        assertTrue(runUntil(() -> !box.isSelected() && box.getDrawable().getCurrent() == empty));
        tap(dialog(again, "exit_follow").findViewById(R.id.exitTv));
        assertTrue(runUntil(() -> again.isFinishing() && !CommonInfoProvider.isInChatRoom && !SERVER.roomMembers(roomId).contains(visitor)));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theOwnersBarOpensTheGiftPanelAndTheMoreMenu() {
        String roomId = ownerRoom("Bar room");
        // the more menu's tools, which the main screen keeps from the startup config before any room is entered
        VCRMoreMenuManage.INSTANCE.requestSystemConfigSuccess(await(AppApi.getSystemConfig()).values().get(0));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.nav2OpenRoom(host);
        RoomActivity room = entered(started(shadowOf(host).getNextStartedActivity()), roomId).get();

        touch(room.findViewById(R.id.iv_send_gift));
        assertTrue(runUntil(() -> dialog(room, "RoomGiftDialog") != null));
        ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("RoomGiftDialog")).dismiss();
        touch(room.findViewById(R.id.iv_more));
        assertTrue(runUntil(() -> dialog(room, "AdminMore") != null));
        // the menu's section headers (Atmosphere, Manage) each take a whole row of its grid
        RecyclerView tools = dialog(room, "AdminMore").findViewById(R.id.recyclerView);
        List<View> headers = new ArrayList<>();
        assertTrue(runUntil(() -> tools.getChildCount() > 0));
        for (int i = 0; i < tools.getChildCount(); i++) {
            if (((RoomAdminCustomMoreAdapter) tools.getAdapter()).getData().get(tools.getChildAdapterPosition(tools.getChildAt(i))).isHeader) headers.add(tools.getChildAt(i));
        }
        assertFalse(headers.isEmpty());
        for (View header : headers) assertEquals(tools.getWidth(), header.getWidth());
    }

    /** Types a password into the room's password dialog and sends it. */
    private static void sendPassword(View dialog, String pwd) {
        ((VerificationCodeView) dialog.findViewById(R.id.codeEditView)).getEditText().setText(pwd);
        tap(dialog.findViewById(R.id.button));
    }

    @Test
    public void aLockedRoomAsksForItsPasswordAndTakesTheRightOne() {
        String roomId = ownerRoom("Basalt Corner");
        await(ChatRoomApi.openPwd(roomId, "4721"));
        TestSession.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.nav2JoinRoom(host, GsonManager.getDefaultGson().toJson(new EventJoinRoom(roomId, "")));
        ActivityController<RoomActivity> screen = started(shadowOf(host).getNextStartedActivity());
        RoomActivity room = screen.get();
        assertTrue(runUntil(() -> dialog(room, "JoinRoomPwdInput") != null));
        View pwd = dialog(room, "JoinRoomPwdInput");

        sendPassword(pwd, "1234");
        assertTrue(runUntil(() -> shows(pwd, room.getString(R.string.room_pwd_wrong))));
        assertFalse(SERVER.roomMembers(roomId).contains(UserAccountProvider.instance().getUserId()));

        sendPassword(pwd, "4721");
        entered(screen, roomId);
        assertTrue(runUntil(() -> dialog(room, "JoinRoomPwdInput") == null));
    }

    /** Whether the room shows its game hall entrance (Play). */
    private static boolean playShown(RoomActivity room) {
        View play = room.findViewById(R.id.playingGameListSvg);
        return play != null && play.isShown() && play.getWidth() > 0;
    }

    /** Opens a 4-seat Domino table in the room, as its create dialog does, for the user whose session sends it. */
    private static Observable<RespDominoJoinRoom> openTable(String roomId) {
        return SudGameApi.INSTANCE.createDominoRoom(0, 4, 0, false, roomId, "domino", 0, 0, 0, false, false, null, false);
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void playShowsWhereAGameTableIsOpenAndListsItsGames() {
        String busy = ownerRoom("Domino den");
        String tableId = await(openTable(busy)).values().get(0).tableId;
        RespLogin quietOwner = TestSession.signIn();
        String quiet = await(AppApi.createChatRoom("", "Quiet room", "hello")).values().get(0).chatRoomInfo.roomId;
        TestSession.signIn();

        // a room with no game table shows no Play, until its owner opens one while the user is there
        RoomActivity room = join(quiet).get();
        Screens.idleFor(3000);
        assertFalse(playShown(room));
        TestSession.as(quietOwner, () -> openTable(quiet));
        assertTrue(runUntil(() -> playShown(room)));

        // entering a room whose game is open shows Play, and a touch on it lists that game
        RoomActivity there = join(busy).get();
        assertTrue(runUntil(() -> playShown(there)));
        touch(there.findViewById(R.id.playingGameListSvg));
        assertTrue(runUntil(() -> dialog(there, "RoomPlayingGameDialog") != null));
        RecyclerView games = dialog(there, "RoomPlayingGameDialog").findViewById(R.id.domino_hall_game_list);
        assertTrue(runUntil(() -> games.isShown() && games.getAdapter() != null && games.getAdapter().getItemCount() == 1
                && games.getChildCount() == 1));
        assertEquals(tableId, ((RoomPlayingGameAdapter) games.getAdapter()).getData().get(0).getTableId());
        assertTrue(shows(games.getChildAt(0), there.getString(R.string.domino_join_room)));
    }

    @Test
    public void anIdleGuestIsAskedWhetherTheyAreStillThere() {
        String roomId = ownerRoom("Idle room");
        TestSession.signIn();
        // the backend's idle span, shortened for this run to one second
        System.setProperty("kisslive.stub.hangUpSeconds", "1");
        try {
            join(roomId);
        } finally {
            System.clearProperty("kisslive.stub.hangUpSeconds");
        }
        Intent prompt = TestSession.awaitStart(RoomHangUpActivity.class);
        assertTrue(prompt != null && roomId.equals(prompt.getStringExtra("roomId")));
        ActivityController<RoomHangUpActivity> screen = Robolectric.buildActivity(RoomHangUpActivity.class, prompt).setup();
        RoomHangUpActivity hangUp = screen.get();
        boolean asked = runUntil(() -> dialog(hangUp, "hangUp") != null && shows(dialog(hangUp, "hangUp"), "Are you still here?"));
        // the seconds left, counting down from 30 (wall-clock seconds)
        boolean counted = asked && runUntil(() -> ((TextView) dialog(hangUp, "hangUp").findViewById(R.id.bottomTv)).getText().toString()
                .matches("You will leave the room in (1|2)?[0-9] seconds"));
        // closed here: the prompt's own countdown (wall-clock seconds) would otherwise run on into later tests and, at
        // its end, take the user out of whatever room they are in then
        screen.pause().stop().destroy();
        assertTrue(asked && counted);
    }

    /** A picture picked from the gallery for the room's chat comes back as a content URI and reaches the room. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void aPicturePickedFromTheGalleryReachesTheRoom() throws Exception {
        String roomId = ownerRoom("Picture room");
        String ownerId = SERVER.roomMembers(roomId).get(0);
        TimSession owner = TimServer.loginPeer(ownerId, SERVER.imUserSig(ownerId));
        List<V2TIMMessage> heard = new CopyOnWriteArrayList<>();
        owner.messageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                if (msg.getImageElem() != null) heard.add(msg);
            }
        });
        owner.manager().joinGroup(roomId, "", null);
        String guest = TestSession.signIn().user.userId;
        RoomActivity room = join(roomId).get();
        CommonInfoProvider.hwOBS = true; // the upload service the main screen keeps from the start-up config
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File picture = new File(room.getExternalCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        RoomDataCenter.getInstance().getController().tryShowSelectImage(); // the camera or gallery choice of the room's chat
        assertTrue(runUntil(() -> dialog(room, "CommonFilterDialog") != null));
        RoomThemeSeatViewTest.choose(dialog(room, "CommonFilterDialog"), room.getString(R.string.gallery));
        Intent[] pick = new Intent[1];
        assertTrue(runUntil(() -> {
            for (ShadowActivity.IntentForResult next; pick[0] == null && (next = shadowOf(room).getNextStartedActivityForResult()) != null; ) {
                if (MediaStore.ACTION_PICK_IMAGES.equals(next.intent.getAction())) pick[0] = next.intent;
            }
            return pick[0] != null;
        }));
        // the gallery hands back a content URI, as a phone's gallery does
        shadowOf(room).receiveResult(pick[0], Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(room, "com.bribemex.kisslive.provider", picture)));
        assertTrue(runUntil(() -> heard.stream().anyMatch(m -> guest.equals(m.getSender()))));
    }
}
