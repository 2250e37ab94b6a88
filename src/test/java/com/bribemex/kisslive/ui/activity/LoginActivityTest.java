package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;

import com.bribemex.kisslive.util.RestartUtils;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The login screen offers the server's sign-in methods; a cancelled third-party sign-in leaves it standing. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    // the backend lists phone, e-mail, google, facebook, line, twitter, tiktok
    private static final int PHONE = 0, GOOGLE = 2, FACEBOOK = 3, LINE = 4, TWITTER = 5, TIKTOK = 6;

    private static ActivityController<LoginActivity> tap(int method) {
        TestSession.SERVER.baseUrl();
        RestartUtils.getInstance().setAppStatus(2); // the app was started through its splash screen
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        RecyclerView methods = controller.get().findViewById(R.id.loginThirdRv);
        assertTrue(idleUntil(() -> methods.getAdapter() != null && methods.getAdapter().getItemCount() == 7));
        methods.scrollToPosition(method);
        assertTrue(idleUntil(() -> methods.findViewHolderForAdapterPosition(method) != null));
        methods.findViewHolderForAdapterPosition(method).itemView.findViewById(R.id.bgImage).performClick();
        return controller;
    }

    /**
     * Google, Facebook and LINE start their sign-in screen for a result and a cancelled one comes back as a failure; Twitter's
     * sign-in answers cancelled at once. Each leaves the screen standing and offers help.
     */
    @Test
    public void cancelledThirdPartySignInsKeepTheScreenAndOfferHelp() {
        Robolectric.setupContentProvider(FacebookInitProvider.class); // as a device does at start
        for (int method : new int[]{GOOGLE, FACEBOOK, LINE, TWITTER}) {
            LoginActivity login = tap(method).get();
            if (method != TWITTER) {
                Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
                shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
            }
            assertTrue(idleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("login_feedback") != null));
            assertEquals(login.getString(R.string.login_failure), ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
        }
    }

    /** TikTok's refused authorization comes back to this screen through the redirect link; the code's exchange fails and is shown. */
    @Test
    public void refusedTikTokSignInShowsTheErrorAndStays() {
        ActivityController<LoginActivity> controller = tap(TIKTOK);
        LoginActivity login = controller.get();
        assertTrue(idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent redirect = shadowOf(login).getNextStartedActivity();
        // the redirect link is one that the manifest gives to this screen
        assertEquals(LoginActivity.class.getName(), login.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        ShadowToast.reset();
        controller.newIntent(redirect);
        assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** After a phone sign-in the screen marks Phone, and no other method, as the one used last. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theMethodUsedLastCarriesItsMark() {
        TestSession.signIn(); // kept as the app's phone sign-in keeps it
        TestSession.SERVER.baseUrl();
        RestartUtils.getInstance().setAppStatus(2);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RecyclerView methods = login.findViewById(R.id.loginThirdRv);
        assertTrue(idleUntil(() -> methods.getAdapter() != null && methods.getAdapter().getItemCount() == 7));
        for (int i = 0; i < 7; i++) {
            int method = i;
            methods.scrollToPosition(method);
            assertTrue(idleUntil(() -> methods.findViewHolderForAdapterPosition(method) != null));
            ImageView mark = methods.findViewHolderForAdapterPosition(method).itemView.findViewById(R.id.lastLoginType);
            assertEquals(method == PHONE, mark.isShown());
            assertTrue(mark.getDrawable() != null && mark.getDrawable().getIntrinsicWidth() > 0);
            // the word is drawn as large as the other marks' words: a picture 56 dp wide for it, shown whole
            if (mark.isShown()) assertTrue(mark.getDrawable().getIntrinsicWidth() >= 56 * mark.getResources().getDisplayMetrics().density && mark.getWidth() >= mark.getDrawable().getIntrinsicWidth());
        }
    }
}
