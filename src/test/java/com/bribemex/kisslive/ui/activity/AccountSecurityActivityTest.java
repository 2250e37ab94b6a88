package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Account security shows the bound phone and opens the list of devices signed in to the account, this one marked as current. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityActivityTest {
    @Test
    public void showsBoundPhoneAndSignedInDevices() {
        TestSession.signIn();
        AccountSecurityActivity activity = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        assertEquals(activity.getString(R.string.setting_bind), ((TextView) activity.findViewById(R.id.phoneStatusTv)).getText().toString());
        assertEquals(activity.getString(R.string.setting_unbind), ((TextView) activity.findViewById(R.id.emailStatusTv)).getText().toString());

        activity.findViewById(R.id.bindingPhoneLay).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindingDeviceListActivity.class.getName(), next.getComponent().getClassName());

        BindingDeviceListActivity devices = Robolectric.buildActivity(BindingDeviceListActivity.class, next).setup().get();
        RecyclerView list = devices.findViewById(R.id.bindPhoneList);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 1));
        View row = list.getChildAt(0);
        assertEquals(Build.MANUFACTURER + "_" + Build.MODEL + devices.getString(R.string.current_device),
                ((TextView) row.findViewById(R.id.bindingPhoneName)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.bindingPhoneUnBind).getVisibility());
    }
}
