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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped message notification starts the launcher with the message; the running main screen opens that chat. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityPushTest {
    @Rule
    public final P2PMessageActivityTest.Screens screens = new P2PMessageActivityTest.Screens();


    @Test
    public void aTappedMessageNotificationOpensTheChat() {
        RespLogin me = TestSession.signIn();
        CommonInfoProvider.saveLoginInfo(me);
        RespLogin peer = TestSession.register(TestSession.newPhone());
        MainActivity main = screens.open(MainActivity.class, null);
        shadowOf(main).clearNextStartedActivities();

        IMMessage message = MessageBuilder.createTextMessage(peer.user.userId, SessionTypeEnum.P2P, "see you");
        ArrayList<IMMessage> messages = new ArrayList<>();
        messages.add(message);
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages);
        screens.open(SplashActivity.class, tap);

        assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(peer.user.userId, chat.getStringExtra("account"));
    }
}
