package com.bribemex.kisslive.app;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bribemex.kisslive.ui.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void starts() {
        assertNotNull(RuntimeEnvironment.getApplication());
        System.out.println("APP " + RuntimeEnvironment.getApplication().getClass());
        Robolectric.buildActivity(SplashActivity.class).setup();
    }
}
