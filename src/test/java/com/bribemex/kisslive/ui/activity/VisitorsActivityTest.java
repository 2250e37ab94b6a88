package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.ui.fragment.VisitorsFragment;
import com.bribemex.kisslive.util.RestartUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Someone who looked at my profile shows on my visitors page with when they did; tapping the row opens their profile. */
@RunWith(RobolectricTestRunner.class)
public class VisitorsActivityTest {
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void visitorShowsAndOpensProfile() {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        RespLogin me = TestSession.register(TestSession.newPhone());
        TestSession.signIn();
        await(UserApi.getProfileInfo(me.user.userId)).assertNoErrors();
        String visitor = TestSession.signIn().user.userId;
        await(UserApi.getProfileInfo(me.user.userId)).assertNoErrors();
        // the first visit was three days before, the last one a minute before
        long[] at = visitedBefore(me.user.userId, 60, 3 * 86_400);
        MainScreen.signInAs(me);

        VisitorsActivity activity = Robolectric.buildActivity(VisitorsActivity.class).setup().get();
        RecyclerView[] rv = new RecyclerView[1];
        assertTrue(idleUntil(() -> (rv[0] = visitorsList(activity)) != null && rv[0].getChildCount() == 2));
        assertEquals("1 minute ago", ((TextView) rv[0].getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        assertEquals(new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date(at[1] * 1000)),
                ((TextView) rv[0].getChildAt(1).findViewById(R.id.tv_time)).getText().toString());
        Screens.tap(rv[0].getChildAt(0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(visitor, next.getStringExtra("USER_ID"));
    }

    /**
     * Moves the user's visits, newest first, back by the given seconds each, through the stand-in's saved accounts (it keeps
     * a visit's time in seconds, as the app reads it); returns their new times.
     */
    private static long[] visitedBefore(String userId, long... seconds) {
        JSONObject user = JSON.parseObject(TestSession.SERVER.saveAccounts()).getJSONObject("users").getJSONObject(userId);
        JSONArray visits = user.getJSONArray("visitors");
        long[] at = new long[seconds.length];
        for (int i = 0; i < seconds.length; i++) visits.getJSONArray(i).set(1, at[i] = visits.getJSONArray(i).getLongValue(1) - seconds[i]);
        TestSession.SERVER.loadAccounts(JSON.toJSONString(Map.of("users", Map.of(userId, user), "phones", Map.of(), "emails", Map.of(), "thirdParty", Map.of())));
        return at;
    }

    private static RecyclerView visitorsList(VisitorsActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VisitorsFragment && "1".equals(((VisitorsFragment) f).getFlag()) && f.getView() != null) {
                return f.requireView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }
}
