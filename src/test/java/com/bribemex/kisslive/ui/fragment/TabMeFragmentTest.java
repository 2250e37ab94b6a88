package com.bribemex.kisslive.ui.fragment;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.ui.activity.FriendsActivity;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.MainScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Me tab in the main screen shows my counts from the backend and opens my following list. */
@RunWith(RobolectricTestRunner.class)
public class TabMeFragmentTest {
    @Rule
    public final MainScreen screen = new MainScreen();

    @Test
    public void showsCountsAndOpensFollowing() {
        String other = TestSession.register(TestSession.newPhone()).user.userId;
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());
        await(UserApi.doAttention(other)).assertNoErrors();

        MainActivity main = screen.open("mine");
        TextView following = main.findViewById(R.id.followingNumTv);
        assertTrue(idleUntil(() -> "1".equals(following.getText().toString())));

        MainScreen.beforeTap();
        main.findViewById(R.id.followingClickView).performClick();
        Intent next = screen.startedScreen();
        assertEquals(FriendsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("index", -1));
    }
}
