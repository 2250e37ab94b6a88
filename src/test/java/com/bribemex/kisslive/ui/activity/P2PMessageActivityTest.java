package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.Screens.aMinuteLater;
import static com.bribemex.kisslive.Screens.tap;
import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.model.Code;
import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.apis.UserExtendApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.nim.recent.adapter.TAdapter;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.adapter.RoomEmojiAdapter;
import com.bribemex.kisslive.ui.widget.dialog.RoomGiftDialogTest;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.server.NimServer;
import com.netease.nimlib.server.NimSession;
import com.opensource.svgaplayer.SVGAImageView;
import com.tencent.imsdk.v2.TimServer;
import com.tencent.imsdk.v2.TimSession;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A private chat: text typed on the chat screen reaches the other account over the IM the sign-in
 * named (Tencent IM or NIM), and the other account's reply shows up beside it; a gift from the chat's
 * gift panel is paid by the sender and earned by the other account; an emoji from its emoji panel shows in
 * the chat and reaches the other account.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PMessageActivityTest {
    @Rule
    public final Screens screens = new Screens();

    /** Opens screens as the program does and closes them after the test, so none outlives it. */
    public static final class Screens extends ExternalResource {
        private final List<ActivityController<?>> opened = new ArrayList<>();

        public <T extends Activity> T open(Class<T> type, Intent intent) {
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(0, controller);
            return controller.get();
        }

        @Override
        protected void after() {
            for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        }
    }

    @Test
    public void chatsOverTencentIm() {
        RespLogin me = TestSession.signIn();
        RespLogin peer = TestSession.register(TestSession.newPhone());
        assertTrue(idleUntil(() -> me.user.userId.equals(V2TIMManager.getInstance().getLoginUser())));
        TimSession peerIm = TimServer.loginPeer(peer.user.userId, peer.user.tencentImUserSig);
        List<String> received = new ArrayList<>();
        peerIm.messageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                received.add(msg.getSender() + ":" + msg.getTextElem().getText());
            }
        });

        P2PMessageActivity chat = openChatAndSend(peer.user.userId, "hello there");
        assertTrue(idleUntil(() -> received.contains(me.user.userId + ":hello there")));

        peerIm.messageManager().sendMessage(peerIm.messageManager().createTextMessage("hi back"), me.user.userId, null,
                V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null, null);
        assertTrue(idleUntil(() -> showsLast(chat, "hi back")));
    }

    @Test
    public void chatsOverNimWhenTheSignInNamesIt() {
        String phone = TestSession.newPhone();
        TestSession.SERVER.setImType(TestSession.register(phone).user.userId, 1);
        RespLogin me = await(AppApi.phoneLogin("20", phone, "secret1", null)).values().get(0);
        NetInfoProvider.setUserId(me.user.userId);
        NetInfoProvider.setHttpToken(me.tk);
        UserAccountProvider.instance().save("test sign-in", me.user, true);
        assertTrue(idleUntil(() -> NIMClient.getStatus() == StatusCode.LOGINED));
        RespLogin peer = TestSession.register(TestSession.newPhone());
        NimSession peerIm = NimServer.loginPeer(peer.user.userId, peer.user.imPwd);
        List<String> received = new ArrayList<>();
        peerIm.getService(MsgServiceObserve.class).observeReceiveMessage((Observer<List<IMMessage>>) list -> {
            for (IMMessage m : list) received.add(m.getFromAccount() + ":" + m.getContent());
        }, true);

        P2PMessageActivity chat = openChatAndSend(peer.user.userId, "hello there");
        assertTrue(idleUntil(() -> received.contains(me.user.userId + ":hello there")));

        peerIm.getService(MsgService.class).sendMessage(
                MessageBuilder.createTextMessage(me.user.userId, SessionTypeEnum.P2P, "hi back"), false);
        assertTrue(idleUntil(() -> showsLast(chat, "hi back")));
    }

    @Test
    public void sendsAPickedPictureThroughTheBackend() throws Exception {
        RespLogin me = TestSession.signIn();
        RespLogin peer = TestSession.register(TestSession.newPhone());
        assertTrue(idleUntil(() -> me.user.userId.equals(V2TIMManager.getInstance().getLoginUser())));
        TimSession peerIm = TimServer.loginPeer(peer.user.userId, peer.user.tencentImUserSig);
        List<V2TIMImageElem.V2TIMImage> received = new ArrayList<>();
        peerIm.messageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) received.add(msg.getImageElem().getImageList().get(0));
            }
        });
        CommonInfoProvider.saveLoginInfo(me);
        screens.open(MainActivity.class, null); // its start-up config names the upload service
        assertTrue(idleUntil(() -> CommonInfoProvider.hwOBS));
        File picture = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class).putExtra("account", peer.user.userId);
        P2PMessageActivity chat = screens.open(P2PMessageActivity.class, intent);
        chat.onActivityResult(Code.REQUEST_SELECT_IMAGE * 2 + 1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        assertTrue(idleUntil(() -> !received.isEmpty()));
        assertEquals(60, received.get(0).getWidth());
        assertEquals(30, received.get(0).getHeight());
        assertTrue(received.get(0).getUrl().contains("/im/" + me.user.userId + "/")); // the directory file/getPath handed out
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void aGiftFromTheChatIsPaidEarnedAndShownAsAGiftRowOnBothSides() {
        RespLogin peer = TestSession.register(TestSession.newPhone());
        RespLogin me = RoomActivityTest.signInWith(100);
        List<String> received = customMessagesHeardBy(peer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class).putExtra("account", peer.user.userId);
        P2PMessageActivity chat = screens.open(P2PMessageActivity.class, intent);

        tap(chat.findViewById(R.id.iv_open_more_control));
        tap(chat.findViewById(R.id.v_control_gift));
        View panel = chat.findViewById(R.id.sub_panel_gift);
        // the gift panel opens on its second page, after the Bag: Popular, which shows the Heart (10 diamonds)
        RecyclerView tabs = panel.findViewById(R.id.tabRecycler);
        assertTrue(idleUntil(() -> tabs.getChildCount() > 1));
        assertTrue(idleUntil(() -> priced(panel, "10") != null));
        tap(priced(panel, "10"));
        tap(panel.findViewById(R.id.sendIv));

        assertTrue(idleUntil(() -> UserAccountProvider.instance().getDiamond() == 90));
        assertEquals(10, TestSession.as(peer, UserApi::getIncomeInfo).diamondIncome, 0);
        assertTrue(idleUntil(() -> received.stream().anyMatch(m -> m.startsWith(me.user.userId + ":{\"type\":8,"))));
        // the sender's chat shows the gift as its own gift row
        assertTrue(idleUntil(() -> RoomActivityTest.found(chat.findViewById(R.id.recyclerView), v -> v.getId() == R.id.tv_received
                && chat.getString(R.string.p2p_gift_send).contentEquals(((TextView) v).getText())) != null));
    }

    /**
     * The chat's gift panel has the Bag first: a user with a Rename Card and three Horns from the store sees each item's
     * count and price there, chooses the Horns and sends one: her count drops to 2 on the page and on the backend, and
     * the other account's bag holds it. Ten, more than she holds, are refused as the backend answers.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void aHornFromTheChatsBagGoesToThePeer() {
        RespLogin peer = TestSession.register(TestSession.newPhone());
        RoomActivityTest.signInWith(250);
        await(UserApi.purchaseProps("p1", true)); // a Rename Card
        await(UserApi.purchaseProps("p4:3", true)); // three Horns
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class).putExtra("account", peer.user.userId);
        P2PMessageActivity chat = screens.open(P2PMessageActivity.class, intent);

        tap(chat.findViewById(R.id.iv_open_more_control));
        tap(chat.findViewById(R.id.v_control_gift));
        View panel = chat.findViewById(R.id.sub_panel_gift);
        RecyclerView tabs = panel.findViewById(R.id.tabRecycler);
        assertTrue(idleUntil(() -> tabs.getChildCount() == 4 && shows(tabs.getChildAt(0), "Bag")));
        tap(tabs.getChildAt(0));
        drawn(chat); // the pages slide to the Bag as the window draws
        assertTrue(idleUntil(() -> priced(panel, "50") != null && priced(panel, "100") != null));
        assertTrue(shows(priced(panel, "50").findViewById(R.id.countTv), "3"));
        assertTrue(shows(priced(panel, "100").findViewById(R.id.countTv), "1"));
        aMinuteLater();
        tap(priced(panel, "50"));
        assertTrue(idleUntil(() -> priced(panel, "50").findViewById(R.id.selectedView).isShown() && !priced(panel, "100").findViewById(R.id.selectedView).isShown()));
        aMinuteLater();
        tap(panel.findViewById(R.id.sendIv));

        assertTrue(idleUntil(() -> shows(priced(panel, "50").findViewById(R.id.countTv), "2")));
        assertEquals(2, RoomGiftDialogTest.propNum(await(UserExtendApi.getPropList("2")).values().get(0), "p4"));
        assertEquals(1, RoomGiftDialogTest.propNum(TestSession.as(peer, () -> UserExtendApi.getPropList("2")), "p4"));

        aMinuteLater();
        tap(panel.findViewById(R.id.sendNumLay));
        assertTrue(idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        tap(com.bribemex.kisslive.Screens.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "10"));
        com.bribemex.kisslive.Screens.idleFor(300); // the pop-up shows the choice, then closes on it
        assertTrue(idleUntil(() -> "10".contentEquals(((TextView) panel.findViewById(R.id.sendNumTv)).getText())));
        aMinuteLater();
        tap(panel.findViewById(R.id.sendIv));
        assertTrue(idleUntil(() -> ShadowToast.showedToast("not enough in the bag")));
        assertTrue(shows(priced(panel, "50").findViewById(R.id.countTv), "2"));
        assertEquals(2, RoomGiftDialogTest.propNum(await(UserExtendApi.getPropList("2")).values().get(0), "p4"));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void anEmojiTouchedInTheChatShowsThereAndReachesThePeer() {
        RespLogin me = TestSession.signIn();
        RespLogin peer = TestSession.register(TestSession.newPhone());
        assertTrue(idleUntil(() -> me.user.userId.equals(V2TIMManager.getInstance().getLoginUser())));
        List<String> received = customMessagesHeardBy(peer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class).putExtra("account", peer.user.userId);
        P2PMessageActivity chat = screens.open(P2PMessageActivity.class, intent);

        tap(chat.findViewById(R.id.iv_emoji));
        RecyclerView[] emojis = new RecyclerView[1];
        assertTrue(idleUntil(() -> (emojis[0] = (RecyclerView) RoomActivityTest.found(chat.findViewById(R.id.sub_panel_emoji),
                v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof RoomEmojiAdapter && ((RecyclerView) v).getChildCount() > 0)) != null));
        tap(emojis[0].getChildAt(0));

        assertTrue(idleUntil(() -> received.stream().anyMatch(m -> m.startsWith(me.user.userId + ":{\"type\":61"))));
        // the sent emoji's row plays its animation, then shows its picture
        assertTrue(idleUntil(() -> RoomActivityTest.found(chat.findViewById(R.id.recyclerView),
                v -> v.getId() == R.id.v_svga_right && ((ImageView) v).getDrawable() != null) != null));
    }

    /** An emoji that comes with an empty list of results shows its animation in the chat. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void anEmojiWithAnEmptyResultListShowsItsAnimation() {
        RespLogin peer = TestSession.register(TestSession.newPhone());
        P2PMessageActivity chat = openChatWith(peer);

        RecyclerView.ViewHolder row = emojiFrom(peer, chat, ",");

        assertTrue(idleUntil(() -> com.bribemex.kisslive.Screens.showsShape(row.itemView.findViewById(R.id.v_svga_left))));
    }

    /** A row that showed an emoji and its result, bound again to an emoji with none, plays that emoji on and shows no old result. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void aRowBoundAgainToAnEmojiWithoutAResultShowsNoOldResult() {
        RespLogin peer = TestSession.register(TestSession.newPhone());
        P2PMessageActivity chat = openChatWith(peer);
        RecyclerView.ViewHolder row = emojiFrom(peer, chat, TestSession.SERVER.baseUrl() + "/static/emoji_2.png");
        RecyclerView.ViewHolder next = emojiFrom(peer, chat, null);

        // the list binds the first row to the second emoji, as it does a row that scrolled away
        ((TAdapter<?>) ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter()).bindViewHolder(row, next.getBindingAdapterPosition());
        SVGAImageView emoji = row.itemView.findViewById(R.id.v_svga_left);
        assertTrue(idleUntil(() -> com.bribemex.kisslive.Screens.showsShape(emoji)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // three plays of its five seconds

        assertTrue(com.bribemex.kisslive.Screens.showsShape(emoji));
    }

    /** Signs in and opens the chat with peer once this phone's IM is logged in. */
    private P2PMessageActivity openChatWith(RespLogin peer) {
        RespLogin me = TestSession.signIn();
        assertTrue(idleUntil(() -> me.user.userId.equals(V2TIMManager.getInstance().getLoginUser())));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class).putExtra("account", peer.user.userId);
        return screens.open(P2PMessageActivity.class, intent);
    }

    /** The peer sends an emoji (its animation, with this result, or none when null); returns its row once the chat shows it. */
    private static RecyclerView.ViewHolder emojiFrom(RespLogin peer, P2PMessageActivity chat, String result) {
        String data = "{\"type\":61,\"data\":{\"gifUrl\":\"" + TestSession.SERVER.baseUrl() + "/static/emoji_1.svga\""
                + (result == null ? "" : ",\"resultUrl\":\"" + result + "\"") + "}}";
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        int before = list.getAdapter().getItemCount();
        TimSession peerIm = TimServer.loginPeer(peer.user.userId, peer.user.tencentImUserSig);
        peerIm.messageManager().sendMessage(peerIm.messageManager().createCustomMessage(data.getBytes(StandardCharsets.UTF_8)),
                UserAccountProvider.instance().getUserId(), null, V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null, null);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() > before));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        RecyclerView.ViewHolder[] row = new RecyclerView.ViewHolder[1];
        assertTrue(idleUntil(() -> (row[0] = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1)) != null));
        return row[0];
    }

    /** The custom messages the peer's Tencent IM hears from now on, each as "sender:content". */
    private static List<String> customMessagesHeardBy(RespLogin peer) {
        List<String> received = new ArrayList<>();
        TimServer.loginPeer(peer.user.userId, peer.user.tencentImUserSig).messageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                if (msg.getCustomElem() != null) received.add(msg.getSender() + ":" + new String(msg.getCustomElem().getData(), StandardCharsets.UTF_8));
            }
        });
        return received;
    }

    /** Time passes and the window draws a frame, as a phone's display does: a view's scroll moves on as it draws. */
    private static void drawn(Activity screen) {
        aMinuteLater();
        View window = screen.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The row that shows this price on the gift panel's page on screen, once the panel lists its gifts. */
    private static View priced(View panel, String price) {
        View[] row = new View[1];
        RoomActivityTest.found(panel, v -> v instanceof RecyclerView && v.getId() == R.id.recyclerView && v.getGlobalVisibleRect(new Rect())
                && (row[0] = priced((RecyclerView) v, price)) != null);
        return row[0];
    }

    private static View priced(RecyclerView gifts, String price) {
        for (int i = 0; i < gifts.getChildCount(); i++) {
            if (price.contentEquals(((TextView) gifts.getChildAt(i).findViewById(R.id.giftPriceTv)).getText())) return gifts.getChildAt(i);
        }
        return null;
    }

    /** Opens the chat with account, types text and taps send; the sent text stays in the list. */
    private P2PMessageActivity openChatAndSend(String account, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class).putExtra("account", account);
        P2PMessageActivity chat = screens.open(P2PMessageActivity.class, intent);
        ((EditText) chat.findViewById(R.id.send_edit)).setText(text);
        chat.findViewById(R.id.iv_send_message).performClick();
        assertTrue(idleUntil(() -> shows(chat.findViewById(R.id.recyclerView), text)));
        assertEquals("", ((EditText) chat.findViewById(R.id.send_edit)).getText().toString());
        return chat;
    }

    /** Scrolls the chat's message list to its newest row and tells whether the list shows text. */
    private static boolean showsLast(P2PMessageActivity chat, String text) {
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return shows(list, text);
    }

    /** Whether a text view in view's tree shows text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
