package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.SERVER;
import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.AppStartTest;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.bean.req.ReqGetCaptcha;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The splash screen's silent sign-in with the saved account: a closed account is offered back and restored, and its
 * profile step is filled in.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar is decoded, cropped and written as on a phone
    public void closedSavedAccountIsRestoredOnConfirm() throws Exception {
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
        FragmentActivity profile = (FragmentActivity) AppStartTest.next(splash, ProfileUpDataActivity.class);

        // Submit stays off while the name is empty, and a touch on it does nothing
        EditText name = (EditText) AppStartTest.view(profile, R.id.nickNameEt);
        name.setText("");
        View submit = AppStartTest.view(profile, R.id.submitTv);
        assertFalse(submit.isEnabled());
        while (shadowOf(profile).getNextStartedActivity() != null) { }
        Screens.tap(submit);
        Screens.idleFor(500);
        assertFalse(profile.isFinishing());
        assertNull(shadowOf(profile).getNextStartedActivity());

        // an avatar from the gallery, cropped on the crop screen, is uploaded; with a name, Submit ends the profile step
        CommonInfoProvider.hwOBS = true; // the upload service of the start-up config (the sign-in screen keeps it)
        Screens.tap(AppStartTest.view(profile, R.id.avatarClickView));
        Screens.aMinuteLater();
        ProfileSettingActivityTest.pickAndCrop(profile, ProfileSettingActivityTest.picture(profile, "avatar.png"));
        String uploaded = profile.getString(R.string.update_image_inreview);
        assertTrue(idleUntil(() -> uploaded.contentEquals(((TextView) profile.findViewById(R.id.uploadingIv)).getText())));
        name.setText("Tester");
        assertTrue(submit.isEnabled());
        Screens.tap(submit);
        AppStartTest.next(profile, MainActivity.class);
    }
}
