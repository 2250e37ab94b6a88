package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertTrue;

import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SVIPActivityTest {
    @Test
    public void showsTheLevelsAndTheirPrivileges() {
        TestSession.signIn();
        SVIPActivity activity = Robolectric.buildActivity(SVIPActivity.class).setup().get();
        assertTrue(TestSession.idleUntil(() -> Screens.text(activity, "SVIP1") != null));
        assertTrue(TestSession.idleUntil(() -> Screens.text(activity, "Privilege 1") != null));
    }
}
