/*
 * Drives the bag screen under Robolectric, with the account seeded beforehand through UserApi
 * calls. Each test builds MyBagActivity, polls until a MyBagFragment has laid out at least one
 * row, clicks the first row and waits for the child dialog tagged "use". One test taps the
 * dialog's use button and then checks the server through UserApi: gold must arrive and the bag
 * must be empty. The other taps give, types a quantity through a keyboard-style input connection,
 * confirms, and reads the quantity from the intent of the activity that was started.
 */
package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.ui.fragment.MyBagFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The very tall screen lets the RecyclerView lay out rows, so getChildAt(0) on the list has a
 * child to return.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MyBagActivityTest {
    @Test
    public void opensABoxFromTheBag() {
        Screens.signInWith(0, 200);
        TestSession.await(UserApi.purchaseProps("p3", true)); // a gift box from the store

        MyBagActivity activity = Robolectric.buildActivity(MyBagActivity.class).setup().get();
        // A one-element array lets the polling lambda store the fragment it finds, because a
        // lambda can only capture effectively final locals.
        MyBagFragment[] page = new MyBagFragment[1];
        assertTrue(TestSession.idleUntil(() -> {
            // Every fragment is scanned and the last MyBagFragment is kept; the poll stops only
            // once that fragment has a view and its list shows a row.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof MyBagFragment) page[0] = (MyBagFragment) f;
            return page[0] != null && page[0].getView() != null
                    && ((RecyclerView) page[0].requireView().findViewById(R.id.rv_my_bag)).getChildCount() > 0;
        }));
        Screens.aMinuteLater();
        ((RecyclerView) page[0].requireView().findViewById(R.id.rv_my_bag)).getChildAt(0).performClick();
        // The dialog's view must exist before requireView below, which would otherwise throw
        // IllegalStateException.
        assertTrue(TestSession.idleUntil(() -> page[0].getChildFragmentManager().findFragmentByTag("use") != null
                && ((DialogFragment) page[0].getChildFragmentManager().findFragmentByTag("use")).getView() != null));
        View use = ((DialogFragment) page[0].getChildFragmentManager().findFragmentByTag("use")).requireView();
        assertNull(Screens.text(use, "days")); // a bag prop doesn't expire: no days line
        Screens.aMinuteLater();
        Screens.tap(use.findViewById(R.id.useTv));

        // The box holds 100 gold.
        assertTrue(TestSession.idleUntil(() -> TestSession.await(UserApi.getRechargeInfo("bag")).values().get(0).gold == 100));
        // After use, the first pack entry must list no items.
        assertEquals(0, TestSession.await(UserApi.getMyPack()).values().get(0).infoList.size());
    }

    @Test
    public void typesAQuantityToGive() {
        Screens.signInWith(0, 1050);
        // Buys 21 items so that the typed quantity of 12 stays under the count the bag holds.
        for (int i = 0; i < 21; i++) TestSession.await(UserApi.purchaseProps("p4", true)); // 21 horns from the store

        MyBagActivity activity = Robolectric.buildActivity(MyBagActivity.class).setup().get();
        MyBagFragment[] page = new MyBagFragment[1];
        assertTrue(TestSession.idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof MyBagFragment) page[0] = (MyBagFragment) f;
            return page[0] != null && page[0].getView() != null
                    && ((RecyclerView) page[0].requireView().findViewById(R.id.rv_my_bag)).getChildCount() > 0;
        }));
        Screens.aMinuteLater();
        ((RecyclerView) page[0].requireView().findViewById(R.id.rv_my_bag)).getChildAt(0).performClick();
        assertTrue(TestSession.idleUntil(() -> page[0].getChildFragmentManager().findFragmentByTag("use") != null
                && ((DialogFragment) page[0].getChildFragmentManager().findFragmentByTag("use")).getView() != null));
        View use = ((DialogFragment) page[0].getChildFragmentManager().findFragmentByTag("use")).requireView();
        Screens.aMinuteLater();
        Screens.tap(use.findViewById(R.id.giveTv));

        // over the 1 shown, the keyboard types 1 then 2
        EditText num = use.findViewById(R.id.num_edit);
        // Selecting all text makes the first commit replace the shown "1": "1" selected, commit
        // "1" gives "1", then commit "2" gives "12"; without the selection the result would depend
        // on where the cursor sits.
        num.selectAll();
        // The input connection feeds text through the same Editable path a soft keyboard uses, so
        // the field's filters and watchers apply.
        InputConnection keyboard = num.onCreateInputConnection(new EditorInfo());
        keyboard.commitText("1", 1);
        keyboard.commitText("2", 1);
        assertEquals("12", num.getText().toString());
        Screens.aMinuteLater();
        Screens.tap(use.findViewById(R.id.enter_button));
        // The extra defaults to 0 when it is missing, so a missing quantity fails as 0 against the
        // expected 12.
        Intent give = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(12, give.getIntExtra("JUMP_FRIENDS_GIVE_NUM", 0));
    }
}
