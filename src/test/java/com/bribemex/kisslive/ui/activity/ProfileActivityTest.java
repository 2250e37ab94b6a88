package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.UserApi;

import com.bribemex.kisslive.util.RestartUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Another user's profile: follow, then unfollow through the confirm dialog; the backend keeps each change. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Test
    public void followsAndUnfollows() {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        String other = TestSession.register(TestSession.newPhone()).user.userId;
        TestSession.signIn();

        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("USER_ID", other)).setup().get();
        TextView followTv = activity.findViewById(R.id.followTv);
        String follow = activity.getString(R.string.follow), following = activity.getString(R.string.following);
        assertTrue(idleUntil(() -> follow.equals(followTv.getText().toString())));

        activity.findViewById(R.id.followLay).performClick();
        assertTrue(idleUntil(() -> following.equals(followTv.getText().toString())));
        assertEquals(1, followingCount());

        activity.findViewById(R.id.followLay).performClick();
        assertTrue(idleUntil(() -> dialog(activity) != null && dialog(activity).getView() != null));
        DialogFragment dialog = dialog(activity);
        dialog.requireView().findViewById(R.id.unfollowTv).performClick();
        assertTrue(idleUntil(() -> follow.equals(followTv.getText().toString())));
        assertEquals(0, followingCount());
    }

    private static int followingCount() {
        return await(UserApi.getFriendsList("2", 0, 20)).values().get(0).friendList.size();
    }

    private static DialogFragment dialog(ProfileActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("unfollow");
    }
}
