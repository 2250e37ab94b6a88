/*
 * Robolectric tests of the Messages tab. They use P2PMessageActivityTest's Screens rule to open
 * screens, and a peer session on the Tencent IM test server to send messages. Most tests start
 * with openTabWithAMessage, which fills the shared fields me, peer, main and list; the test
 * methods then read those fields. Checks look at three things: the recentRv rows, the tab icon's
 * tip, and the IM SDK's own conversation list. That list is fetched by conversations(), which
 * waits for the SDK's callback. tabView finds a tab icon by pairing the backend's tab config order
 * with the TabViews under the indicator.
 */
package com.bribemex.kisslive.ui.fragment;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.ui.activity.P2PMessageActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.engine.SensitiveFilter;
import com.bribemex.kisslive.model.TabEntity;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.net.apis.DynamicApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.req.ReqCommentOrReply;
import com.bribemex.kisslive.ui.activity.DynamicMessageActivity;
import com.bribemex.kisslive.ui.activity.FriendsRequestsActivity;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.MainScreen;
import com.bribemex.kisslive.ui.activity.P2PMessageActivity;
import com.bribemex.kisslive.ui.view.TabView;
import com.tencent.imsdk.v2.TimServer;
import com.tencent.imsdk.v2.TimSession;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bribemex.kisslive.ui.activity.P2PMessageActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The message tab lists the conversation a new message opened, with its text and unread count, and a tap opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class TabMessageFragmentTest {
    @Rule
    public final P2PMessageActivityTest.Screens screens = new P2PMessageActivityTest.Screens();


    /**
     * JUnit makes a new instance for each test, so these fields start empty every time and are
     * filled by openTabWithAMessage or by the test itself.
     */
    private RespLogin me, peer;
    private MainActivity main;
    private RecyclerView list;

    /**
     * Signs in, lets the second account do what first happens (before the main screen's own calls start), opens the
     * main screen, taps its Messages tab and has the second account write "are you there".
     */
    private void openTabWithAMessage(Runnable first) {
        me = TestSession.signIn();
        CommonInfoProvider.saveLoginInfo(me);
        peer = TestSession.register(TestSession.newPhone());
        // Waits until the IM SDK reports my account as its logged-in user, so the peer's message
        // reaches a client that is signed in as me.
        assertTrue(idleUntil(() -> me.user.userId.equals(V2TIMManager.getInstance().getLoginUser())));
        // The peer logs in with the user signature its registration returned, giving a second IM
        // client that can write to me.
        TimSession peerIm = TimServer.loginPeer(peer.user.userId, peer.user.tencentImUserSig);
        first.run();

        main = screens.open(MainActivity.class, null);
        ((View) tabView(main, "im").getParent()).performClick();
        TabMessageFragment tab = MainScreen.find(main.getSupportFragmentManager(), TabMessageFragment.class);
        // Waits until the tab fragment exists and is not hidden before the peer writes, so the
        // message arrives while the tab is on screen.
        assertTrue(idleUntil(() -> tab != null && !tab.isHidden()));
        V2TIMMessage hello = peerIm.messageManager().createTextMessage("are you there");
        // Sent one-to-one to my user id with no group id, not limited to online users and with no
        // callback; arrival is checked on screen at 236 instead.
        peerIm.messageManager().sendMessage(hello, me.user.userId, null, V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null, null);
        list = main.findViewById(R.id.recentRv);
        assertTrue(idleUntil(() -> shows(list, "are you there")));
    }

    /** The main screen's tab icon of this type, in the order of the tab config the backend gave. */
    private static TabView tabView(MainActivity main, String type) {
        List<TabView> tabs = new ArrayList<>();
        // Depth-first walk over the indicator's views. Children are pushed to the front in
        // reverse, so they come out in layout order: for children A, B and C, pushing C, B, A
        // leaves A to be taken next.
        Deque<View> views = new ArrayDeque<>(List.of(main.findViewById(R.id.indicator)));
        for (View v; (v = views.pollFirst()) != null; ) {
            if (v instanceof TabView) tabs.add((TabView) v);
            else if (v instanceof ViewGroup) for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) views.addFirst(((ViewGroup) v).getChildAt(i));
        }
        List<TabEntity> config = CommonInfoProvider.getTabConfig().tabList;
        // Relies on the indicator holding one TabView per config entry in the same order, so
        // config index i names tabs index i.
        for (int i = 0; i < config.size(); i++) if (type.equals(config.get(i).type)) return tabs.get(i);
        throw new AssertionError("no tab " + type);
    }

    /** The conversations Tencent IM keeps for the signed-in account: peer id to unread count. */
    private static Map<String, Integer> conversations() {
        Map<String, Integer> out = new HashMap<>();
        // A one-element array lets the anonymous callback set a flag that the enclosing method
        // reads.
        boolean[] answered = {false};
        // Asks for up to 100 conversations from the start of the list and maps each peer id to its
        // unread count.
        V2TIMManager.getConversationManager().getConversationList(0, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                for (V2TIMConversation c : result.getConversationList()) out.put(c.getUserID(), c.getUnreadCount());
                answered[0] = true;
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        // An error answer never sets the flag, so a failed query makes this assertion fail rather
        // than return an empty map.
        assertTrue(idleUntil(() -> answered[0]));
        return out;
    }

    @Test
    public void listsTheConversationAndOpensIt() {
        openTabWithAMessage(() -> { });
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.recent_unread)).getText().toString());
        assertTrue("the Messages tab counts it", idleUntil(() -> tabView(main, "im").isShowingTip()));
        // The toast count should still be zero after start-up; the latest toast text is added to
        // the message to show what appeared.
        assertEquals("no debug toast from the start: " + ShadowToast.getTextOfLatestToast(), 0, ShadowToast.shownToastCount());
        list.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(peer.user.userId, next.getStringExtra("account"));
        // After the chat is opened from the row, the SDK should hold no unread messages for the
        // peer.
        assertEquals(Integer.valueOf(0), conversations().get(peer.user.userId));
    }

    @Test
    public void friendRequestAndMomentNoticeRowsOpenTheirScreens() {
        openTabWithAMessage(() -> {
            String moment = Screens.postMoment("Sunrise at the pier");
            TestSession.as(peer, () -> UserApi.applyFriend(me.user.userId, "hi"));
            TestSession.as(peer, () -> {
                ReqCommentOrReply comment = new ReqCommentOrReply(); // made as the peer
                comment.getOptions().setDynamicId(moment);
                comment.getOptions().setContent("Lovely colours");
                return DynamicApi.INSTANCE.commentDynamic(comment);
            });
            TestSession.as(peer, () -> DynamicApi.INSTANCE.doDynamicGood(moment, true));
        });
        // Three rows are expected: friend requests, moment notices and the peer's chat. The like
        // is sent after the comment, so the notices row previews "liked your moment".
        assertTrue(idleUntil(() -> list.getChildCount() == 3 && shows(list.getChildAt(0), "Friend requests")
                && shows(list.getChildAt(1), "Moment notices") && shows(list.getChildAt(1), "liked your moment")));
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.recent_unread)).getText().toString());
        // The count of 2 covers the peer's comment and the peer's like.
        assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.recent_unread)).getText().toString());

        list.getChildAt(0).performClick();
        // The friend requests screen is opened from the Intent the row's click started; its list
        // should hold the peer's one request.
        RecyclerView requests = screens.open(FriendsRequestsActivity.class, shadowOf(main).getNextStartedActivity()).findViewById(R.id.rv);
        assertTrue(idleUntil(() -> requests.getAdapter() != null && requests.getAdapter().getItemCount() == 1));
        list.getChildAt(1).performClick();
        RecyclerView notices = screens.open(DynamicMessageActivity.class, shadowOf(main).getNextStartedActivity()).findViewById(R.id.rv);
        // The notices screen should list both the comment and the like.
        assertTrue(idleUntil(() -> notices.getAdapter() != null && notices.getAdapter().getItemCount() == 2));
        assertEquals(Integer.valueOf(0), conversations().get("10009905"));
        assertEquals(Integer.valueOf(0), conversations().get("10009906"));
    }

    @Test
    public void myOwnLastMessageIsPreviewedAsIWroteIt() {
        me = TestSession.signIn();
        CommonInfoProvider.saveLoginInfo(me);
        peer = TestSession.register(TestSession.newPhone());
        assertTrue(idleUntil(() -> me.user.userId.equals(V2TIMManager.getInstance().getLoginUser())));
        // Waits until the sensitive-word list is loaded and matches "scam"; without this, the
        // unmasked preview at 326 would pass even if no mask were ever applied.
        assertTrue(idleUntil(() -> SensitiveFilter.getInstance().isContainSensitiveWord("scam", SensitiveFilter.matchMessageType)));
        V2TIMMessage mine = V2TIMManager.getMessageManager().createTextMessage("is this a scam");
        // My message is sent before the main screen opens, so the tab finds it as the
        // conversation's last message when it first loads.
        V2TIMManager.getMessageManager().sendMessage(mine, peer.user.userId, null, V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null, null);

        main = screens.open(MainActivity.class, null);
        Screens.tap((View) tabView(main, "im").getParent());
        list = main.findViewById(R.id.recentRv);
        // the sensitive-word mask is for what others write
        assertTrue("my last message shows as I wrote it", idleUntil(() -> shows(list, "is this a scam")));
    }

    @Test
    public void aLongPressDeletesTheConversation() {
        openTabWithAMessage(() -> { });
        list.getChildAt(0).performLongClick();
        TabMessageFragment tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof TabMessageFragment) tab = (TabMessageFragment) f;
        FragmentManager dialogs = tab.getChildFragmentManager();
        // The delete dialog appears asynchronously in the tab's child fragment manager, so the
        // test waits for it before pressing confirm.
        assertTrue(idleUntil(() -> dialogs.findFragmentByTag("DeleteRecentDialog") != null));
        dialogs.findFragmentByTag("DeleteRecentDialog").requireView().findViewById(R.id.confirmTv).performClick();
        assertTrue(idleUntil(() -> !shows(list, "are you there")));
        // Besides the row disappearing, the conversation must also be gone from the SDK's list.
        assertFalse(conversations().containsKey(peer.user.userId));
    }
}
