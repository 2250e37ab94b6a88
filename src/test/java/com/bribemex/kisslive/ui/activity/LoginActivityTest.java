package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;

import com.bribemex.kisslive.util.RestartUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login screen offers the server's sign-in methods; a cancelled third-party sign-in leaves it standing. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void cancelledTwitterSignInKeepsTheScreenAndOffersHelp() {
        TestSession.SERVER.baseUrl();
        RestartUtils.getInstance().setAppStatus(2); // the app was started through its splash screen
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RecyclerView methods = login.findViewById(R.id.loginThirdRv);
        // the backend lists phone, e-mail, google, facebook, line, twitter, tiktok
        assertTrue(idleUntil(() -> methods.getAdapter() != null && methods.getAdapter().getItemCount() == 7));
        methods.scrollToPosition(5);
        assertTrue(idleUntil(() -> methods.findViewHolderForAdapterPosition(5) != null));
        methods.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.bgImage).performClick();

        assertTrue(idleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("login_feedback") != null));
        assertEquals(login.getString(R.string.login_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
