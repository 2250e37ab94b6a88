/*
 * Tests of HomeSearchActivity. Text is put into the et field, and the search is started with
 * onEditorAction and IME_ACTION_SEARCH, as the keyboard's search key does. Each test then waits
 * with idleUntil for the result list, the empty message or the history tags. A second instance
 * built later shows the same history, so history outlives one screen. The history helper reads the
 * tags from mRlHistory.
 */
package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.model.UserEntity;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog;

import com.bribemex.kisslive.util.RestartUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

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
        // The search uses the user's identityId, while the profile check below expects the userId.
        input.setText(other.identityId);
        // onEditorAction with the search action starts the query, as the keyboard's search key
        // would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        RecyclerView results = activity.findViewById(R.id.mRcvResult);
        assertTrue(idleUntil(() -> results.getChildCount() == 1));
        results.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // The result opens the profile with the internal userId under "USER_ID", not the
        // identityId that was typed.
        assertEquals(other.userId, next.getStringExtra("USER_ID"));
    }

    /** The field takes the bar's width, so a long name stays on one line; a search that finds nobody says so. */
    @Test
    public void aLongNameFindingNobodySaysSo() {
        TestSession.signIn();
        HomeSearchActivity activity = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.et);
        input.setText("Nobody by this long name");
        // The field is laid out first; before layout, getLineCount reports 0.
        Screens.idleFor(100);
        // One line shows that the field is as wide as the bar, so the long text does not wrap.
        assertEquals(1, input.getLineCount());
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(idleUntil(() -> Screens.text(activity, activity.getString(R.string.share_search_empty)) != null));
    }

    /** Two searches show under "Search history", newest first, also when the screen opens again; its Clear empties it. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void searchesShowInTheHistoryUntilCleared() {
        TestSession.signIn();
        HomeSearchActivity activity = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        // Each search waits for the empty message before the next one starts, so the two are
        // recorded in order; neither name matches anyone.
        for (String name : new String[]{"NOBODY1", "NOBODY2"}) {
            EditText input = activity.findViewById(R.id.et);
            input.setText(name);
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(idleUntil(() -> Screens.text(activity, activity.getString(R.string.share_search_empty)) != null));
        }
        // The two newest entries must lead, newest first; subList(0, 2) fails if fewer than two
        // tags show.
        assertEquals(List.of("NOBODY2", "NOBODY1"), history(activity).subList(0, 2));

        // A fresh instance must show the same order, so the history is not held only in the first
        // screen's views.
        HomeSearchActivity again = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        assertEquals(List.of("NOBODY2", "NOBODY1"), history(again).subList(0, 2));
        Screens.tap(again.findViewById(R.id.historyClearIv));
        // The clear icon asks for confirmation in a CommonDialog, and confirmTv accepts it.
        Screens.tap(InRoom.shown(again, CommonDialog.class).requireView().findViewById(R.id.confirmTv));
        // An empty list means either no tags or a hidden tag group, since history() reads nothing
        // from a hidden group.
        assertEquals(List.of(), history(again));
    }

    /** The tags shown under "Search history". */
    private static List<String> history(HomeSearchActivity activity) {
        ViewGroup tags = activity.findViewById(R.id.mRlHistory);
        // This gives the tags time to be added and laid out before they are read.
        Screens.idleFor(100);
        List<String> shown = new ArrayList<>();
        // The isShown test in the loop condition returns an empty list when the group is hidden,
        // whatever children it still holds.
        for (int i = 0; tags.isShown() && i < tags.getChildCount(); i++) {
            shown.add(((TextView) tags.getChildAt(i).findViewById(R.id.tv_tag)).getText().toString());
        }
        return shown;
    }
}
