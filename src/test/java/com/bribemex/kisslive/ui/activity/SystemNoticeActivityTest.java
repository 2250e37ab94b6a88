/*
 * Tests SystemNoticeActivity against messages that TimServer sends from a notice account to the
 * signed-in user. Each test waits until the IM SDK reports that user as logged in before it sends
 * anything. It then opens the screen through the shared rule, passing an Intent whose "account"
 * extra names the sending account, and polls the recycler view with idleUntil and the shows
 * helper. A message's cloud custom data carries the JSON title and content the screen lists, plus
 * an optional button list. For buttons, the backend's answer is read back to check the call was
 * made. Paging is checked by counting adapter items after each pull.
 */
package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.ui.activity.P2PMessageActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.net.apis.PkApi;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespChatRoom;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.tencent.imsdk.v2.TimServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The system-notice accounts' messages are listed with their title and text; the server's pop-ups and PK messages reach the
 * app as signals and are not listed; a notice button calls the path the server named.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemNoticeActivityTest {
    /**
     * The rule from P2PMessageActivityTest opens the screen under test; each test calls its open
     * with the activity class and the Intent.
     */
    @Rule
    public final P2PMessageActivityTest.Screens screens = new P2PMessageActivityTest.Screens();

    /**
     * Used both as the sender in TimServer.sendMessage and as the "account" extra, so the screen
     * lists the same conversation the notices were sent in.
     */
    private static final String NOTICE_ACCOUNT = "10009901";

    @Test
    public void listsNoticesAndAnswersThroughTheNamedPath() {
        RespLogin me = TestSession.signIn();
        RespLogin other = TestSession.register(TestSession.newPhone());
        // The IM login follows the sign-in asynchronously, so the test waits for it before sending
        // to this user.
        assertTrue(idleUntil(() -> me.user.userId.equals(V2TIMManager.getInstance().getLoginUser())));
        V2TIMMessage notice = V2TIMManager.getMessageManager().createTextMessage("follow back");
        // requestParam is itself a JSON string nested in the outer JSON, hence the double
        // escaping; it names the other user as toUserId for the call on /user/attentionUser.
        notice.setCloudCustomData("{\"title\":\"New fan\",\"content\":\"Someone follows you now\","
                + "\"messageButtonConfigList\":[{\"buttonType\":1,\"interfaceUrl\":\"/user/attentionUser\","
                + "\"requestParam\":\"{\\\"toUserId\\\":\\\"" + other.user.userId + "\\\"}\"}]}");
        TimServer.sendMessage(NOTICE_ACCOUNT, me.user.userId, null, notice);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemNoticeActivity.class)
                .putExtra("account", NOTICE_ACCOUNT);
        SystemNoticeActivity activity = screens.open(SystemNoticeActivity.class, intent);
        View list = activity.findViewById(R.id.recyclerview);
        assertTrue(idleUntil(() -> shows(list, "New fan") && shows(list, "Someone follows you now")));

        // findViewById returns the first tv_accept under the list, which is the button of the only
        // notice.
        list.findViewById(R.id.tv_accept).performClick();
        String agreed = activity.getString(R.string.agreed);
        assertTrue(idleUntil(() -> shows(list, agreed)));
        // isAttention "1" shows that the button's call reached the backend with the toUserId from
        // requestParam.
        assertEquals("1", await(UserApi.getUserSimpleInfo(other.user.userId)).values().get(0).isAttention);
    }

    @Test
    public void listsOnlyTheWordedNoticeAfterAPopUpAndAPk() {
        // InRoom.owner is read right after each createRoom, so rival and me are the creators of
        // the two rooms in turn.
        RespChatRoom rivalRoom = InRoom.createRoom("Harbour Lights");
        RespLogin rival = InRoom.owner;
        String myRoom = InRoom.createRoom("Sunset Terrace").chatRoomInfo.roomId;
        RespLogin me = InRoom.owner;
        assertTrue(idleUntil(() -> me.user.userId.equals(V2TIMManager.getInstance().getLoginUser())));
        V2TIMMessage notice = V2TIMManager.getMessageManager().createTextMessage("rewards");
        notice.setCloudCustomData("{\"title\":\"Weekly rewards\",\"content\":\"Your badge is in your bag\"}");
        TimServer.sendMessage("10009902", me.user.userId, null, notice);
        // Funds the horn purchase below.
        TestSession.SERVER.grant(me.user.userId, 100_000, 0);
        await(RoomApi.INSTANCE.buyHorn(0, 5)).assertNoErrors(); // the server's pop-up: the new horn count
        // The call runs signed in as the rival, so the PK invitation goes from the rival's room to
        // mine.
        TestSession.as(rival, () -> PkApi.INSTANCE.startR2RPk(myRoom, rivalRoom.chatRoomInfo.roomId, 300)); // a PK invitation

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemNoticeActivity.class).putExtra("account", "10009902");
        SystemNoticeActivity activity = screens.open(SystemNoticeActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertTrue(idleUntil(() -> shows(list, "Weekly rewards") && shows(list, "Your badge is in your bag")));
        // Exactly one row: neither the horn pop-up nor the PK invitation was listed.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(5, CommonInfoProvider.loudspeakerNum); // the pop-up's horn count was taken in
    }

    /** A pull down on the notices lists those sent since they opened; a pull up at the list's end lists the next page. */
    @Test
    public void aPullReloadsTheNoticesAndTheListsEndLoadsTheNextPage() {
        RespLogin me = TestSession.signIn();
        assertTrue(idleUntil(() -> me.user.userId.equals(V2TIMManager.getInstance().getLoginUser())));
        // Four notices is fewer than a page, so the first load shows them all.
        for (int i = 1; i <= 4; i++) sendNotice(me, "Notice " + i);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemNoticeActivity.class).putExtra("account", NOTICE_ACCOUNT);
        SystemNoticeActivity activity = screens.open(SystemNoticeActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 4)); // all of them: a short first page
        // Eight more are sent after the screen opened, so they are not listed until a refresh.
        for (int i = 1; i <= 8; i++) sendNotice(me, "Fresh news " + i);

        View refresh = activity.findViewById(R.id.refreshlayout);
        // A positive drag pulls the refresh layout down.
        Screens.drag(refresh, 300);
        // 4 old + 8 new = 12 notices, but the refresh shows 10, so a page holds 10 and the newest,
        // "Fresh news 8", is among them.
        assertTrue(idleUntil(() -> shows(list, "Fresh news 8") && list.getAdapter().getItemCount() == 10));
        Screens.idleFor(500); // the header closes
        // The last of the ten rows is brought in, so the list can no longer scroll down, which is
        // where a pull up loads more.
        list.scrollToPosition(9);
        assertTrue(idleUntil(() -> !list.canScrollVertically(1)));
        // A negative drag pulls up at the list's end.
        Screens.drag(refresh, -300);
        // 12 = the 10 of the first page plus the 2 oldest notices on the next page.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 12));
    }

    /**
     * The title is also used as the message text; the content is always "Text".
     */
    private static void sendNotice(RespLogin to, String title) {
        V2TIMMessage notice = V2TIMManager.getMessageManager().createTextMessage(title);
        notice.setCloudCustomData("{\"title\":\"" + title + "\",\"content\":\"Text\"}");
        TimServer.sendMessage(NOTICE_ACCOUNT, to.user.userId, null, notice);
    }
}
