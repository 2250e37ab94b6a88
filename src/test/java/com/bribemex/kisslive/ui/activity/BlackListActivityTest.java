/*
 * Tests the block screen's two pages, BlackListFragment for blocked users and ShieldListFragment
 * for shielded ones, against the backend. The users to block or shield are registered first, then
 * the test signs in and makes the changes through UserApi, so each page loads one row.
 * removeOnlyRow finds a page's fragment, taps the row's delete, confirms in the
 * remove_shield_dialog and waits for the list to empty and the dialog to leave; the backend lists
 * are then read to check the removal reached it. The refresh test changes the backend under a
 * loaded page and expects the pull to refresh to replace the rows, not append to them.
 */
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
import com.bribemex.kisslive.ui.adapter.BlackListAdapter;
import com.bribemex.kisslive.ui.fragment.BlackListFragment;
import com.bribemex.kisslive.ui.fragment.ShieldListFragment;

import com.bribemex.kisslive.util.RestartUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The block and shield lists show whom I blocked or shielded; removing a row after confirming undoes it on the backend. */
@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {
    @Test
    public void removesBlockedAndShieldedUsersOnConfirm() {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        // signIn comes after both registrations, so the block and shield calls act for the test
        // account.
        String blocked = TestSession.register(TestSession.newPhone()).user.userId;
        String shielded = TestSession.register(TestSession.newPhone()).user.userId;
        TestSession.signIn();
        await(UserApi.blackOther(blocked, true)).assertNoErrors();
        await(UserApi.shieldUser(shielded)).assertNoErrors();

        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        removeOnlyRow(activity, BlackListFragment.class);
        // getBlackList with 0 and 20 returns an empty list, so confirming removed the block on the
        // backend.
        assertEquals(0, await(UserApi.getBlackList(0, 20)).values().get(0).getBlackList().size());
        removeOnlyRow(activity, ShieldListFragment.class);
        assertTrue(await(UserApi.getShieldList()).values().get(0).getUserShieldList().isEmpty());
    }

    /** A pull to refresh lists the block list afresh from its start. */
    @Test
    public void refreshListsTheBlockListFromItsStart() {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        String first = TestSession.register(TestSession.newPhone()).user.userId;
        String second = TestSession.register(TestSession.newPhone()).user.userId;
        TestSession.signIn();
        await(UserApi.blackOther(first, true)).assertNoErrors();

        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        View page = MainScreen.find(activity.getSupportFragmentManager(), BlackListFragment.class).requireView();
        RecyclerView rv = page.findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        // The block list changes on the backend only, first unblocked and second blocked, so the
        // loaded page keeps showing first until it refreshes.
        await(UserApi.blackOther(first, false)).assertNoErrors();
        await(UserApi.blackOther(second, true)).assertNoErrors();

        ((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).autoRefresh();
        // One row holding second: a refresh that appended would show two rows, and one that kept
        // the old data would still show first.
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == 1
                && second.equals(((BlackListAdapter) rv.getAdapter()).getData().get(0).userId)));
    }

    private static void removeOnlyRow(BlackListActivity activity, Class<? extends Fragment> page) {
        RecyclerView rv = MainScreen.find(activity.getSupportFragmentManager(), page).requireView().findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1 && rv.getChildCount() == 1));
        rv.getChildAt(0).findViewById(R.id.delTv).performClick();
        // Both pages add their confirm dialog under the tag remove_shield_dialog, so one lookup
        // serves block and shield removal.
        assertTrue(idleUntil(() -> dialog(activity) != null && dialog(activity).getView() != null));
        dialog(activity).requireView().findViewById(R.id.confirmTv).performClick();
        // Waiting for the tag lookup to return null shows the dialog was dismissed after the
        // removal, not only that the row went away.
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == 0 && dialog(activity) == null));
    }

    private static DialogFragment dialog(BlackListActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("remove_shield_dialog");
    }
}
