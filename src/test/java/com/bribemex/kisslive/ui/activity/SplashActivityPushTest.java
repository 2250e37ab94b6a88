/*
 * Checks what a tapped message notification opens. The helper builds a NIM text message from a
 * given account and passes it as a one-item list in the notify-content extra of a splash intent.
 * It opens the splash screen and waits for the already-running main screen to start the next
 * activity, which it returns. A peer's message must open the chat with that account, and each
 * listed service account must open its own screen. The rule borrowed from P2PMessageActivityTest
 * opens every screen.
 */
package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped message notification starts the launcher with the message; the running main screen opens that chat, or a service account's screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityPushTest {
    @Rule
    public final P2PMessageActivityTest.Screens screens = new P2PMessageActivityTest.Screens();


    @Test
    public void aTappedMessageNotificationOpensTheChat() {
        // Signs in, then saves the returned login through CommonInfoProvider before the main
        // screen opens.
        RespLogin me = TestSession.signIn();
        CommonInfoProvider.saveLoginInfo(me);
        RespLogin peer = TestSession.register(TestSession.newPhone());
        MainActivity main = screens.open(MainActivity.class, null);

        // The returned intent is the one the main screen started in response to the tap.
        Intent chat = tapNotificationFrom(main, peer.user.userId);
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is keyed by the "account" extra, which must equal the peer's user id.
        assertEquals(peer.user.userId, chat.getStringExtra("account"));
    }

    /** The service accounts' pushes open their own screens: notices, friend requests and moments. */
    @Test
    public void aTappedServiceNotificationOpensItsScreen() {
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());
        MainActivity main = screens.open(MainActivity.class, null);
        // Two notice accounts map to the same screen. Map.of gives no iteration order, which the
        // helper tolerates because it clears started activities before each tap.
        Map<String, Class<?>> screenOf = Map.of("10009901", SystemNoticeActivity.class, "10009902", SystemNoticeActivity.class,
                "10009905", FriendsRequestsActivity.class, "10009906", DynamicMessageActivity.class);
        for (Map.Entry<String, Class<?>> account : screenOf.entrySet()) {
            // The account id is the assertion message, so a failure names the account that opened
            // the wrong screen.
            assertEquals(account.getKey(), account.getValue().getName(),
                    tapNotificationFrom(main, account.getKey()).getComponent().getClassName());
        }
    }

    /** Taps a notification of a message from this account (the launcher starts with it) and returns the screen the main screen opens. */
    private Intent tapNotificationFrom(MainActivity main, String account) {
        // Earlier intents are cleared, so the returned intent belongs to this tap.
        shadowOf(main).clearNextStartedActivities();
        IMMessage message = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, "see you");
        ArrayList<IMMessage> messages = new ArrayList<>();
        messages.add(message);
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages);
        screens.open(SplashActivity.class, tap);

        // The poll peeks without removing, so the intent is still there when it is taken on the
        // next line.
        assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        return shadowOf(main).getNextStartedActivity();
    }
}
