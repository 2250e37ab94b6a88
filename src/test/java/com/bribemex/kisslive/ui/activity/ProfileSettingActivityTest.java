package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.model.UserEntity;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;

import com.bribemex.kisslive.util.RestartUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Edit my profile: a new nick and the bio written on the bio screen are saved to the backend. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingActivityTest {
    @Test
    public void savesNickAndBio() {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        RespLogin me = TestSession.signIn();
        ProfileSettingActivity activity = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.nickEt)).setText("Nora");

        activity.findViewById(R.id.bioLay).performClick();
        Intent bioScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(BioInputActivity.class.getName(), bioScreen.getComponent().getClassName());
        shadowOf(activity).receiveResult(bioScreen, Activity.RESULT_OK, new Intent().putExtra("bio", "Hello there"));

        activity.findViewById(R.id.saveTv).performClick();
        assertTrue(idleUntil(activity::isFinishing));
        UserEntity saved = await(UserApi.getProfileInfo(me.user.userId)).values().get(0).userInfo;
        assertEquals("Nora", saved.nickName);
        assertEquals("Hello there", saved.descr);
    }
}
