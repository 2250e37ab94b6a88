/*
 * Signs in and posts a moment, then opens TaskCenterActivity and checks the status text of two
 * task rows: the moment task reads done and the room task reads incomplete. It also checks that
 * the shop icon is visible. The row helper finds a task row through its title text, and the status
 * helper reads that row's completeTv.
 */
package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskCenterActivityTest {
    @Test
    public void showsWhichTasksAreDone() {
        TestSession.signIn();
        // Posted before the screen opens, so the moment task is already done when the list loads.
        Screens.postMoment("first post");

        TaskCenterActivity activity = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waits for both rows, since the task list is filled asynchronously.
        assertTrue(TestSession.idleUntil(() -> row(root, "Post a moment") != null && row(root, "Create your room") != null));
        assertEquals(activity.getString(R.string.task_done), status(row(root, "Post a moment")));
        assertEquals(activity.getString(R.string.in_complete), status(row(root, "Create your room")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shopIv).getVisibility());
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.completeTv)).getText().toString();
    }

    /** The task row whose title is the given text, or null. */
    private static View row(View root, String title) {
        TextView t = Screens.text(root, title);
        // The title's direct parent is taken as the row, so completeTv must sit under that same
        // parent for status to find it.
        return t == null ? null : (View) t.getParent();
    }
}
