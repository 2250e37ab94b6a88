package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.ui.activity.P2PMessageActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.tencent.imsdk.v2.TimServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The system-notice account's messages are listed with their title and text; a notice button calls the path the server named. */
@RunWith(RobolectricTestRunner.class)
public class SystemNoticeActivityTest {
    @Rule
    public final P2PMessageActivityTest.Screens screens = new P2PMessageActivityTest.Screens();

    private static final String NOTICE_ACCOUNT = "10009901";

    @Test
    public void listsNoticesAndAnswersThroughTheNamedPath() {
        RespLogin me = TestSession.signIn();
        RespLogin other = TestSession.register(TestSession.newPhone());
        assertTrue(idleUntil(() -> me.user.userId.equals(V2TIMManager.getInstance().getLoginUser())));
        V2TIMMessage notice = V2TIMManager.getMessageManager().createTextMessage("follow back");
        notice.setCloudCustomData("{\"title\":\"New fan\",\"content\":\"Someone follows you now\","
                + "\"messageButtonConfigList\":[{\"buttonType\":1,\"interfaceUrl\":\"/user/attentionUser\","
                + "\"requestParam\":\"{\\\"toUserId\\\":\\\"" + other.user.userId + "\\\"}\"}]}");
        TimServer.sendMessage(NOTICE_ACCOUNT, me.user.userId, null, notice);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemNoticeActivity.class)
                .putExtra("account", NOTICE_ACCOUNT);
        SystemNoticeActivity activity = screens.open(SystemNoticeActivity.class, intent);
        View list = activity.findViewById(R.id.recyclerview);
        assertTrue(idleUntil(() -> shows(list, "New fan") && shows(list, "Someone follows you now")));

        list.findViewById(R.id.tv_accept).performClick();
        String agreed = activity.getString(R.string.agreed);
        assertTrue(idleUntil(() -> shows(list, agreed)));
        assertEquals("1", await(UserApi.getUserSimpleInfo(other.user.userId)).values().get(0).isAttention);
    }
}
