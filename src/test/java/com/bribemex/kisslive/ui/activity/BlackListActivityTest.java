package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.ui.fragment.BlackListFragment;

import com.bribemex.kisslive.util.RestartUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The block list shows whom I blocked; removing a row after confirming unblocks that user on the backend. */
@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {
    @Test
    public void showsBlockedUserAndRemovesOnConfirm() {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        String other = TestSession.register(TestSession.newPhone()).user.userId;
        TestSession.signIn();
        await(UserApi.blackOther(other, true)).assertNoErrors();

        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        View list = blackListView(activity);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1 && rv.getChildCount() == 1));

        rv.getChildAt(0).findViewById(R.id.delTv).performClick();
        assertTrue(idleUntil(() -> dialog(activity) != null && dialog(activity).getView() != null));
        DialogFragment dialog = dialog(activity);
        dialog.requireView().findViewById(R.id.confirmTv).performClick();

        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == 0));
        assertEquals(0, await(UserApi.getBlackList(0, 20)).values().get(0).getBlackList().size());
    }

    private static View blackListView(BlackListActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BlackListFragment) return f.requireView();
        }
        throw new AssertionError("no BlackListFragment");
    }

    private static DialogFragment dialog(BlackListActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("remove_shield_dialog");
    }
}
