package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.engine.SensitiveFilter;
import com.bribemex.kisslive.net.apis.DynamicApi;
import com.bribemex.kisslive.net.bean.resp.RespDynamicList;
import com.bribemex.kisslive.net.bean.resp.RespLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DynamicPublishActivityTest {
    @Test
    public void publishesTheTypedMoment() {
        RespLogin me = TestSession.signIn();
        DynamicPublishActivity activity = Robolectric.buildActivity(DynamicPublishActivity.class).setup().get();
        assertFalse("no place to remove before one is chosen", activity.findViewById(R.id.del_location).isShown());
        ((EditText) activity.findViewById(R.id.contentEdit)).setText("Sunny day at the sea");
        Screens.aMinuteLater();
        activity.findViewById(R.id.publishTv).performClick();
        assertTrue(TestSession.idleUntil(activity::isFinishing));

        RespDynamicList mine = TestSession.await(DynamicApi.INSTANCE.getUserDynamicList(me.user.userId, null, 20, 0)).values().get(0);
        assertEquals(1, mine.getDynamicList().size());
        assertEquals("Sunny day at the sea", mine.getDynamicList().get(0).getTextContent());
    }

    @Test
    public void aMomentWithABannedWordIsRefused() {
        RespLogin me = TestSession.signIn();
        // The banned words as the app keeps them once loaded from the backend.
        assertTrue(TestSession.idleUntil(() -> SensitiveFilter.getInstance().isContainSensitiveWord("scam", "3")));
        DynamicPublishActivity activity = Robolectric.buildActivity(DynamicPublishActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.contentEdit)).setText("Join this scam now");
        Screens.aMinuteLater();
        activity.findViewById(R.id.publishTv).performClick();
        assertTrue(TestSession.idleUntil(() -> activity.getString(R.string.dynamic_publish_content_violation)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        Screens.idleFor(500);
        assertFalse(activity.isFinishing());
        assertEquals(0, TestSession.await(DynamicApi.INSTANCE.getUserDynamicList(me.user.userId, null, 20, 0)).values().get(0)
                .getDynamicList().size());
    }
}
