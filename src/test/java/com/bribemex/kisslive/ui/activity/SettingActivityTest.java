package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.AppApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings screen shows and changes the stranger-message switch on the backend; logging out ends the session and opens sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Test
    public void strangerSwitchAndLogout() {
        TestSession.signIn();
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox stranger = activity.findViewById(R.id.strangeMessageSwitch);
        assertTrue(idleUntil(stranger::isChecked));

        stranger.performClick();
        assertTrue(idleUntil(() -> "2".equals(await(AppApi.getSetting()).values().get(0).receiveStrangerMsg)));

        activity.findViewById(R.id.logOutLay).performClick();
        DialogFragment[] dialog = new DialogFragment[1];
        assertTrue(idleUntil(() -> (dialog[0] = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AddAccountDialog")) != null && dialog[0].getView() != null));
        dialog[0].requireView().findViewById(R.id.confirmTv).performClick();

        assertTrue(idleUntil(activity::isFinishing));
        Intent next = null;
        for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; ) {
            idleUntil(() -> true);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) next = null;
        }
        assertNotNull("sign-in opened", next);
        assertTrue(main.isFinishing());
        // the session is gone: calls that need it are refused
        assertEquals(1, await(AppApi.getSetting()).errorCount());
        mainScreen.destroy();
    }
}
