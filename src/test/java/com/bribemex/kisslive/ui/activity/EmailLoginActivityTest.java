package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.SERVER;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.AppStartTest;
import com.tuo.customview.VerificationCodeView;

import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.util.RestartUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign in by e-mail code: a new address gets an account and goes on to the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginActivityTest {
    @Test
    public void signsInWithTheMailedCode() {
        String email = "tour" + System.nanoTime() + "@mail.example";
        UserAccountProvider.instance().logout(); // a device where no account is signed in
        RestartUtils.getInstance().setAppStatus(2); // the app was started through its splash screen
        Activity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        AppStartTest.view(login, R.id.jumpEmailCodeLoginClick).performClick();
        ((TextView) AppStartTest.view(login, R.id.inputEmail)).setText(email);
        AppStartTest.view(login, R.id.nextImage).performClick();
        // the code screen sends the mail by itself
        assertTrue(idleUntil(() -> SERVER.emailCode(email) != null));
        ((VerificationCodeView) AppStartTest.view(login, R.id.inputSMSView)).getEditText().setText(SERVER.emailCode(email));
        AppStartTest.view(login, R.id.checkSMSImage).performClick();
        AppStartTest.next(login, ProfileUpDataActivity.class);
    }
}
