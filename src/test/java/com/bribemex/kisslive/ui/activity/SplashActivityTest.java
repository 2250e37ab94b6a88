package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.SERVER;
import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.AppStartTest;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.bean.req.ReqGetCaptcha;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash screen's silent sign-in with the saved account: a closed account is offered back and restored. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void closedSavedAccountIsRestoredOnConfirm() {
        UserAccountProvider.instance().logout();
        String phone = TestSession.newPhone();
        ReqGetCaptcha captcha = new ReqGetCaptcha();
        captcha.options.phone = phone;
        captcha.options.areaCode = "20";
        captcha.options.type = "1";
        await(AppApi.getCaptcha(captcha));
        RespLogin account = await(AppApi.phoneRegister("20", phone, SERVER.smsCode("20", phone),
                StringUtil.getPassword("secret12"), "")).values().get(0);
        // kept on this device as a phone sign-in, as the phone screens keep it
        UserAccountProvider.instance().savePhoneInfo("20", phone, "secret12", "", "", "1", account.user);
        SERVER.cancelAccount(account.user.userId);

        Activity splash = AppStartTest.launch();
        DialogFragment[] restore = new DialogFragment[1];
        assertTrue(idleUntil(() -> (restore[0] = (DialogFragment) ((FragmentActivity) splash)
                .getSupportFragmentManager().findFragmentByTag("CancellationDialog")) != null));
        restore[0].requireView().findViewById(R.id.confirmTv).performClick();
        // restored and signed in; the new account still has its profile to fill in
        AppStartTest.next(splash, ProfileUpDataActivity.class);
    }
}
