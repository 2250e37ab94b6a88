package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.model.UserEntity;

import com.bribemex.kisslive.util.RestartUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Searching a user's ID finds that user; tapping the result opens the profile. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchActivityTest {
    @Test
    public void findsUserByIdAndOpensProfile() {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        UserEntity other = TestSession.register(TestSession.newPhone()).user;
        TestSession.signIn();

        HomeSearchActivity activity = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.et);
        input.setText(other.identityId);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        RecyclerView results = activity.findViewById(R.id.mRcvResult);
        assertTrue(idleUntil(() -> results.getChildCount() == 1));
        results.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(other.userId, next.getStringExtra("USER_ID"));
    }

    /** The field takes the bar's width, so a long name stays on one line; a search that finds nobody says so. */
    @Test
    public void aLongNameFindingNobodySaysSo() {
        TestSession.signIn();
        HomeSearchActivity activity = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.et);
        input.setText("Nobody by this long name");
        Screens.idleFor(100);
        assertEquals(1, input.getLineCount());
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(idleUntil(() -> Screens.text(activity, activity.getString(R.string.share_search_empty)) != null));
    }
}
