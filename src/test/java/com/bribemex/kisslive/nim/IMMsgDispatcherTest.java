/*
 * Signs in, waits until the IM layer reports that user as logged in, and opens MainActivity. It
 * then sends a custom IM message through TimServer and checks that the pop-up activity it starts
 * shows the banner's title and content.
 */
package com.bribemex.kisslive.nim;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.ui.activity.GlobalEmergencyPopUpWindowActivity;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.tencent.imsdk.v2.TimServer;
import com.tencent.imsdk.v2.V2TIMManager;

import java.nio.charset.StandardCharsets;

import com.bribemex.kisslive.ui.activity.P2PMessageActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A server notice over IM (custom type 306) that asks for the global emergency pop-up opens it on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class IMMsgDispatcherTest {
    /**
     * The Screens rule opens activities for the test; it is used both for the main screen and for
     * the started pop-up.
     */
    @Rule
    public final P2PMessageActivityTest.Screens screens = new P2PMessageActivityTest.Screens();


    @Test
    public void anEmergencyNoticeOpensThePopUp() {
        RespLogin me = TestSession.signIn();
        CommonInfoProvider.saveLoginInfo(me);
        // Waits until the IM login for this user has finished, so the message is not sent before
        // the receiving side is logged in.
        assertTrue(idleUntil(() -> me.user.userId.equals(V2TIMManager.getInstance().getLoginUser())));
        MainActivity main = screens.open(MainActivity.class, null);
        // Clears activities started while main opened, so the next started activity checked is the
        // one the notice causes.
        shadowOf(main).clearNextStartedActivities();

        String data = "{\"msgType\":\"307\",\"banner\":{\"title\":\"Maintenance\",\"content\":\"Back at noon\",\"buttonText\":\"OK\"}}";
        // The inner object is embedded as a JSON string rather than a nested object, so
        // toJSONString quotes and escapes it inside the outer message.
        String notice = "{\"type\":306,\"data\":" + com.alibaba.fastjson.JSON.toJSONString(data) + "}";
        TimServer.sendMessage("10009902", me.user.userId, null,
                V2TIMManager.getMessageManager().createCustomMessage(notice.getBytes(StandardCharsets.UTF_8)));

        // Polls because the message is delivered and handled asynchronously.
        assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent popUp = shadowOf(main).getNextStartedActivity();
        assertEquals(GlobalEmergencyPopUpWindowActivity.class.getName(), popUp.getComponent().getClassName());
        // The pop-up is opened from the captured intent, so that intent's contents are what fill
        // the title and content views.
        GlobalEmergencyPopUpWindowActivity shown = screens.open(GlobalEmergencyPopUpWindowActivity.class, popUp);
        assertEquals("Maintenance", ((TextView) shown.findViewById(R.id.title_textView)).getText().toString());
        assertEquals("Back at noon", ((TextView) shown.findViewById(R.id.content_textView)).getText().toString());
    }
}
