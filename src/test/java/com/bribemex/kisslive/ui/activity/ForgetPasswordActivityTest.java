package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.AppStartTest;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.util.Constants;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.util.RestartUtils;
import com.bribemex.kisslive.util.StringUtil;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Forgot password by phone: number, SMS code, new password; the old password stops working. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
    @Test
    public void resetsThePasswordWithTheSmsCode() {
        String phone = TestSession.newPhone();
        TestSession.register(phone);
        // the region last picked on the phone screens (the test accounts are under +20)
        MMKVUtil.getInstance().encodePrimitive("area_cache_country", "EG");
        MMKVUtil.getInstance().encodePrimitive("area_cache_code", "+20");
        UserAccountProvider.instance().logout(); // a device where no account is signed in
        RestartUtils.getInstance().setAppStatus(2); // the app was started through its splash screen
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class)
                .putExtra(ForgetPasswordActivity.getOperateTypeTag(), Constants.ForgetPwdType.Phone.getValue());
        Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();

        AppStartTest.enterPhone(forget, phone);
        AppStartTest.smsCodeAndPassword(forget, phone, "newpass12");
        AppStartTest.next(forget, PhoneLoginActivityNew.class);

        assertEquals(0, await(AppApi.phoneLogin("20", phone, StringUtil.getPassword("newpass12"), null)).errorCount());
        assertEquals(1, await(AppApi.phoneLogin("20", phone, "secret1", null)).errorCount());
    }
}
