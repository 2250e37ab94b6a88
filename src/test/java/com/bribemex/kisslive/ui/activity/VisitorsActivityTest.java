package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.ui.fragment.VisitorsFragment;
import com.bribemex.kisslive.util.RestartUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Someone who looked at my profile shows on my visitors page; tapping the row opens their profile. */
@RunWith(RobolectricTestRunner.class)
public class VisitorsActivityTest {
    @Test
    public void visitorShowsAndOpensProfile() {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        RespLogin me = TestSession.register(TestSession.newPhone());
        String visitor = TestSession.signIn().user.userId;
        await(UserApi.getProfileInfo(me.user.userId)).assertNoErrors();
        MainScreen.signInAs(me);

        VisitorsActivity activity = Robolectric.buildActivity(VisitorsActivity.class).setup().get();
        RecyclerView[] rv = new RecyclerView[1];
        assertTrue(idleUntil(() -> (rv[0] = visitorsList(activity)) != null && rv[0].getChildCount() == 1));
        rv[0].getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(visitor, next.getStringExtra("USER_ID"));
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
