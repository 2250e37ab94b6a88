package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.awaitStart;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.bean.req.ReqGetCaptcha;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.util.Constants;
import com.bribemex.kisslive.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Switching account: the accounts signed in on this device are listed; picking another one signs it in through the start screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchActivityTest {
    @Test
    public void switchesToAnotherAccountOfThisDevice() {
        String phone = TestSession.newPhone();
        RespLogin other = registerLikeTheScreen(phone, "other-pw");
        keep(phone, "other-pw", other);
        RespLogin me = TestSession.signIn();
        keep(me.user.phone, "unused", me);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        AccountSwitchActivity activity = Robolectric.buildActivity(AccountSwitchActivity.class).setup().get();
        RecyclerView accounts = activity.findViewById(R.id.accountRv);
        assertTrue(idleUntil(() -> accounts.getAdapter() != null && accounts.getChildCount() == 2));
        View row = null;
        for (int i = 0; i < 2; i++) {
            View r = accounts.getChildAt(i);
            if (((TextView) r.findViewById(R.id.accountId)).getText().toString().endsWith(other.user.identityId)) row = r;
        }
        assertNotNull(row);
        row.findViewById(R.id.clAccountInfo).performClick();

        Intent start = awaitStart(SplashActivity.class);
        assertNotNull("SplashActivity started", start);
        assertEquals(other.user.userId, start.getStringExtra("switchAccountTag"));
        main.destroy();
        Robolectric.buildActivity(SplashActivity.class, start).setup();
        assertTrue(idleUntil(() -> other.user.userId.equals(NetInfoProvider.getUserId())));
    }

    /** Registers by phone as the register screen does (the password travels as its MD5). */
    private static RespLogin registerLikeTheScreen(String phone, String password) {
        ReqGetCaptcha req = new ReqGetCaptcha();
        req.options.phone = phone;
        req.options.areaCode = "20";
        req.options.type = "1";
        await(AppApi.getCaptcha(req));
        return await(AppApi.phoneRegister("20", phone, TestSession.SERVER.smsCode("20", phone), StringUtil.getPassword(password), ""))
                .values().get(0);
    }

    /** Keeps the account in the device's account list, as a phone sign-in does. */
    private static void keep(String phone, String password, RespLogin login) {
        UserAccountProvider.instance().savePhoneInfo("20", phone, password, "", login.user.userId,
                String.valueOf(Constants.LoginType.Phone.getValue()), login.user);
    }

}
