/*
 * Drives the account-security screen under Robolectric against the test backend that TestSession
 * signs in to, and checks both what the screens show and what the backend holds afterwards. Each
 * test signs in, then builds activities directly or clicks through from settings, following each
 * started intent with AppStartTest.next or shadowOf. Asynchronous results are waited for with
 * idleUntil, and backend calls are checked through await and their error count, where 0 means the
 * call succeeded and 1 means it was refused. The helpers at the end share the steps the screens
 * repeat: opening security from settings, reading the password row, entering a mailed code and
 * entering a new password twice.
 */
package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.SERVER;
import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.AppStartTest;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.ui.view.PasswordInputView;
import com.bribemex.kisslive.util.Constants;
import com.bribemex.kisslive.util.RestartUtils;
import com.bribemex.kisslive.util.StringUtil;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;
import com.tuo.customview.VerificationCodeView;

import java.lang.reflect.Field;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Account security shows the bound phone and opens the list of devices signed in to the account, this one marked as current.
 * Its password row names the action that fits the account; after the phone or e-mail check a new password is set and
 * the account signs in with it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityActivityTest {
    @Test
    public void showsBoundPhoneAndSignedInDevices() {
        TestSession.signIn();
        AccountSecurityActivity activity = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        // The signed-in account has a phone and no e-mail, so the phone row reads setting_bind and
        // the e-mail row setting_unbind.
        assertEquals(activity.getString(R.string.setting_bind), ((TextView) activity.findViewById(R.id.phoneStatusTv)).getText().toString());
        assertEquals(activity.getString(R.string.setting_unbind), ((TextView) activity.findViewById(R.id.emailStatusTv)).getText().toString());

        // The click only starts the device list; its intent is captured and passed to a new
        // controller, so the list opens with whatever extras the security screen set.
        activity.findViewById(R.id.bindingPhoneLay).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindingDeviceListActivity.class.getName(), next.getComponent().getClassName());

        BindingDeviceListActivity devices = Robolectric.buildActivity(BindingDeviceListActivity.class, next).setup().get();
        RecyclerView list = devices.findViewById(R.id.bindPhoneList);
        // The device list loads from the backend, so the wait lasts until an adapter is set and
        // exactly one row is laid out, since only this device has signed in.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 1));
        View row = list.getChildAt(0);
        // This device's row is named manufacturer_model followed by current_device, and its unbind
        // button is gone.
        assertEquals(Build.MANUFACTURER + "_" + Build.MODEL + devices.getString(R.string.current_device),
                ((TextView) row.findViewById(R.id.bindingPhoneName)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.bindingPhoneUnBind).getVisibility());
    }

    @Test
    public void anotherPhoneOfTheSameModelIsNotTakenForThisOne() throws Exception {
        RespLogin me = TestSession.signIn();
        // Reflection swaps the static uuid held by DeviceUUIDFactory, so the next sign-in reports
        // a different device id while Build.MANUFACTURER and MODEL stay the same; the finally
        // block restores the saved value so later sign-ins come from this device again.
        Field uuid = Class.forName("cn.dranovel.other.android_device_unique_identifier.DeviceUUIDFactory").getDeclaredField("uuid");
        uuid.setAccessible(true);
        Object mine = uuid.get(null);
        uuid.set(null, UUID.randomUUID()); // the account signs in on a second phone of the same make and model
        try {
            // This sign-in from the swapped id adds a second device to the account; its token is
            // not kept.
            assertEquals(0, await(AppApi.phoneLogin("20", me.user.phone, "secret1", null)).errorCount());
        } finally {
            uuid.set(null, mine);
        }
        // back on this phone: each sign-in hands out a new token
        NetInfoProvider.setHttpToken(await(AppApi.phoneLogin("20", me.user.phone, "secret1", null)).values().get(0).tk);

        BindingDeviceListActivity devices = Robolectric.buildActivity(BindingDeviceListActivity.class).setup().get();
        RecyclerView list = devices.findViewById(R.id.bindPhoneList);
        // Two rows: this device first with unbind hidden, then the swapped-id device, which has
        // the same manufacturer_model name without the current_device suffix and shows its unbind
        // button, so devices are told apart by id and not by model name.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.bindingPhoneUnBind).getVisibility());
        View other = list.getChildAt(1);
        assertEquals(Build.MANUFACTURER + "_" + Build.MODEL, ((TextView) other.findViewById(R.id.bindingPhoneName)).getText().toString());
        assertEquals(View.VISIBLE, other.findViewById(R.id.bindingPhoneUnBind).getVisibility());
    }

    @Test
    public void phoneAccountSetsANewPasswordAfterCheckingItsNumber() {
        RespLogin me = TestSession.signIn();
        // nothing checked yet: a new password without the old one is refused
        assertEquals(1, await(AppApi.updateUserPwd(StringUtil.getPassword("Beacon5151"), "")).errorCount());
        MMKVUtil.getInstance().encodePrimitive("area_cache_country", "EG"); // the test accounts are under +20
        MMKVUtil.getInstance().encodePrimitive("area_cache_code", "+20");
        // An account that already has a password gets change_password on its row, not
        // set_password.
        Activity security = openSecurity();
        assertEquals(security.getString(R.string.change_password), passwordRow(security));

        // Path: security, setPwdLay, SetPwdActivity, phone entry, PhoneBindActivity; submitting
        // the account's own number starts the phone check, and that same bind screen then takes
        // the new password.
        AppStartTest.view(security, R.id.setPwdLay).performClick();
        Activity setPwd = AppStartTest.next(security, SetPwdActivity.class);
        AppStartTest.view(setPwd, R.id.phoneEnterIv).performClick();
        Activity bind = AppStartTest.next(setPwd, PhoneBindActivity.class);
        ((TextView) AppStartTest.view(bind, R.id.phoneEt)).setText(me.user.phone);
        AppStartTest.view(bind, R.id.submitTv).performClick();
        newPassword(bind, "Beacon5151");

        // The new password, hashed by StringUtil.getPassword as the screens send it, now signs in
        // and the old secret1 is refused, so the reset replaced the password.
        assertEquals(0, await(AppApi.phoneLogin("20", me.user.phone, StringUtil.getPassword("Beacon5151"), null)).errorCount());
        assertEquals(1, await(AppApi.phoneLogin("20", me.user.phone, "secret1", null)).errorCount());
    }

    @Test
    public void emailCodeAccountSetsAPasswordAfterTheMailedCode() {
        // System.nanoTime makes the address new on each run, so the code sign-in creates a fresh
        // account that has no password.
        String email = "safe" + System.nanoTime() + "@mail.example";
        UserAccountProvider.instance().logout(); // an account made by e-mail code alone
        RestartUtils.getInstance().setAppStatus(2);
        Activity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        // The code-login link switches the e-mail screen to code mode, and nextImage asks the
        // backend to mail a code, which mailedCode reads back from SERVER.
        AppStartTest.view(login, R.id.jumpEmailCodeLoginClick).performClick();
        ((TextView) AppStartTest.view(login, R.id.inputEmail)).setText(email);
        AppStartTest.view(login, R.id.nextImage).performClick();
        mailedCode(login, email);
        // Landing on ProfileUpDataActivity shows the code sign-in created a new account.
        AppStartTest.next(login, ProfileUpDataActivity.class);

        Activity security = openSecurity();
        // With no password yet, the row offers set_password.
        assertEquals(security.getString(R.string.set_password), passwordRow(security));
        AppStartTest.view(security, R.id.setPwdLay).performClick();
        Activity setPwd = AppStartTest.next(security, SetPwdActivity.class);
        // For this account the set-password screen goes through bind_email_layout to
        // EmailLoginActivity, where a mailed code is entered again before the new password.
        AppStartTest.view(setPwd, R.id.bind_email_layout).performClick();
        Activity verify = AppStartTest.next(setPwd, EmailLoginActivity.class);
        mailedCode(verify, email);
        newPassword(verify, "Compass2468");

        // A freshly opened security screen now offers change_password, and a password-type e-mail
        // login with the hashed password succeeds.
        assertEquals(security.getString(R.string.change_password), passwordRow(openSecurity()));
        assertEquals(0, await(UserApi.emailLogin("", email, StringUtil.getPassword("Compass2468"),
                Constants.EmailLoginType.Pwd.getValue(), false)).errorCount());
    }

    /** Settings -> account security, as the settings screen opens it. */
    private static Activity openSecurity() {
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppStartTest.view(setting, R.id.settingPhoneLay).performClick();
        return AppStartTest.next(setting, AccountSecurityActivity.class);
    }

    private static String passwordRow(Activity security) {
        // The password row's label is read from the view with id privacy_policy_tv.
        return ((TextView) security.findViewById(R.id.privacy_policy_tv)).getText().toString();
    }

    /** The code screen mails the code by itself; the code the backend sent, then next. */
    private static void mailedCode(Activity a, String email) {
        // The screen sends the code request on its own, so this waits until the backend has
        // recorded a code for the address; the code is typed into the VerificationCodeView's edit
        // text before checkSMSImage submits it.
        assertTrue(idleUntil(() -> SERVER.emailCode(email) != null));
        ((VerificationCodeView) AppStartTest.view(a, R.id.inputSMSView)).getEditText().setText(SERVER.emailCode(email));
        AppStartTest.view(a, R.id.checkSMSImage).performClick();
    }

    /** The new password twice; the screen closes once the backend has taken it. */
    private static void newPassword(Activity a, String password) {
        ((PasswordInputView) AppStartTest.view(a, R.id.inputPwd1)).getEditText().setText(password);
        ((PasswordInputView) AppStartTest.view(a, R.id.inputPwd2)).getEditText().setText(password);
        AppStartTest.view(a, R.id.registerImage).performClick();
        // If the backend refuses the password the screen stays open, idleUntil returns false and
        // the assertion fails.
        assertTrue(idleUntil(a::isFinishing));
    }
}
