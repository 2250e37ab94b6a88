/*
 * Exercises the account-switch screen, which lists the accounts kept on this device and lets the
 * user switch to one or unbind one. Each test registers a second phone account on the backend,
 * stores it and the signed-in account in the kept list with keep, then opens AccountSwitchActivity
 * and waits for two rows. The other account's row is found by its identity id because the order of
 * the rows is not fixed by the test. Switching is checked by running the SplashActivity intent
 * until NetInfoProvider reports the other user, and unbinding by the backend's list of users on
 * this device.
 */
package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.awaitStart;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.bean.req.ReqGetCaptcha;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog;
import com.bribemex.kisslive.util.Constants;
import com.bribemex.kisslive.util.StringUtil;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Switching account: the accounts signed in on this device are listed; picking another one signs it in through the start screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchActivityTest {
    /** Each test starts with no account kept on this device (the app's store outlives a test). */
    @Before
    public void forgetKeptAccounts() {
        // loginAccountList is the MMKV key the kept accounts are stored under; clearing it keeps
        // rows from earlier tests out of the count of two.
        MMKVUtil.getInstance().remove("loginAccountList");
    }

    @Test
    public void switchesToAnotherAccountOfThisDevice() {
        String phone = TestSession.newPhone();
        // The other account is registered and kept before signIn, so the session ends with the
        // test account signed in while both accounts are kept.
        RespLogin other = registerLikeTheScreen(phone, "other-pw");
        keep(phone, "other-pw", other);
        RespLogin me = TestSession.signIn();
        // The password kept for the signed-in account is never used, since the switch goes to the
        // other account.
        keep(me.user.phone, "unused", me);
        // MainActivity is built first and destroyed only after the switch has started
        // SplashActivity, so the splash screen runs with no main screen left open.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        AccountSwitchActivity activity = Robolectric.buildActivity(AccountSwitchActivity.class).setup().get();
        RecyclerView accounts = activity.findViewById(R.id.accountRv);
        assertTrue(idleUntil(() -> accounts.getAdapter() != null && accounts.getChildCount() == 2));
        View row = null;
        for (int i = 0; i < 2; i++) {
            View r = accounts.getChildAt(i);
            // A row's accountId text ends with the identity id, so endsWith picks the other
            // account's row whichever position it has.
            if (((TextView) r.findViewById(R.id.accountId)).getText().toString().endsWith(other.user.identityId)) row = r;
        }
        assertNotNull(row);
        row.findViewById(R.id.clAccountInfo).performClick();

        // The started intent carries the other account's userId under switchAccountTag, and
        // running SplashActivity with it signs that account in, confirmed once NetInfoProvider's
        // user id changes.
        Intent start = awaitStart(SplashActivity.class);
        assertNotNull("SplashActivity started", start);
        assertEquals(other.user.userId, start.getStringExtra("switchAccountTag"));
        main.destroy();
        Robolectric.buildActivity(SplashActivity.class, start).setup();
        assertTrue(idleUntil(() -> other.user.userId.equals(NetInfoProvider.getUserId())));
    }

    /** Unbind on another account's row, then Confirm: that account no longer holds this device, the signed-in one keeps it. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void unbindsAnotherAccountFromThisDevice() {
        String phone = TestSession.newPhone();
        RespLogin other = registerLikeTheScreen(phone, "other-pw");
        keep(phone, "other-pw", other);
        RespLogin me = TestSession.signIn();
        keep(me.user.phone, "unused", me);
        // Before the unbind the backend lists the other account among this device's users, so its
        // later absence comes from the unbind.
        assertTrue(await(AppApi.getUsersByDevice()).values().get(0).getUserIdList().contains(other.user.userId));

        AccountSwitchActivity activity = Robolectric.buildActivity(AccountSwitchActivity.class).setup().get();
        RecyclerView accounts = activity.findViewById(R.id.accountRv);
        assertTrue(idleUntil(() -> accounts.getAdapter() != null && accounts.getChildCount() == 2));
        View row = null;
        for (int i = 0; i < 2; i++) {
            View r = accounts.getChildAt(i);
            if (((TextView) r.findViewById(R.id.accountId)).getText().toString().endsWith(other.user.identityId)) row = r;
        }
        assertNotNull(row);
        // The signed-in account's row reads Current, the other's doesn't.
        TextView current = Screens.text(accounts.getChildAt(accounts.getChildAt(0) == row ? 1 : 0), "Current");
        assertTrue(current != null && current.getHeight() > 0);
        assertNull(Screens.text(row, "Current"));
        Screens.tap(row.findViewById(R.id.unBindAccountImg));
        // Unbinding first asks through a CommonDialog, and only Confirm sends the request.
        Screens.tap(InRoom.shown(activity, CommonDialog.class).requireView().findViewById(R.id.confirmTv));

        // The del success toast marks the backend's answer, after which the adapter holds a single
        // row.
        assertTrue(idleUntil(() -> "del success".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals(1, accounts.getAdapter().getItemCount());
        List<String> onDevice = await(AppApi.getUsersByDevice()).values().get(0).getUserIdList();
        assertFalse(onDevice.contains(other.user.userId));
        assertTrue(onDevice.contains(me.user.userId));
    }

    /** Registers by phone as the register screen does (the password travels as its MD5). */
    private static RespLogin registerLikeTheScreen(String phone, String password) {
        ReqGetCaptcha req = new ReqGetCaptcha();
        req.options.phone = phone;
        req.options.areaCode = "20";
        req.options.type = "1";
        // The captcha request must come first: phoneRegister needs the SMS code the backend issued
        // for this area code and number, read back through SERVER.
        await(AppApi.getCaptcha(req));
        return await(AppApi.phoneRegister("20", phone, TestSession.SERVER.smsCode("20", phone), StringUtil.getPassword(password), ""))
                .values().get(0);
    }

    /** Keeps the account in the device's account list, as a phone sign-in does. */
    private static void keep(String phone, String password, RespLogin login) {
        // The area code is always 20 and the login type is Phone's value as a string, with an
        // empty fourth argument.
        UserAccountProvider.instance().savePhoneInfo("20", phone, password, "", login.user.userId,
                String.valueOf(Constants.LoginType.Phone.getValue()), login.user);
    }

}
