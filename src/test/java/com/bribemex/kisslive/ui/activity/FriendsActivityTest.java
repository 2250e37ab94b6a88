package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.UserApi;

import com.bribemex.kisslive.util.RestartUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The following page lists whom I follow with the count; tapping a row opens that user's profile. */
@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {
    @Test
    public void followingPageListsFollowedUserAndOpensProfile() {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        String other = TestSession.register(TestSession.newPhone()).user.userId;
        TestSession.signIn();
        await(UserApi.doAttention(other)).assertNoErrors();

        FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class,
                new Intent().putExtra("index", 1)).setup().get();
        RecyclerView rv = ((androidx.fragment.app.Fragment) activity.getFragmentList().get(1)).requireView().findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> rv.getChildCount() == 1));
        assertEquals("1", ((TextView) activity.findViewById(R.id.userAmountTv)).getText().toString());

        rv.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
    }
}
