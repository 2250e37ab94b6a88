/*
 * Follows the language change from settings to the language screen, chooses Spanish, saves, and
 * checks both the app locale and the language the backend stores for the account. The backend
 * value is read back by signing in again, since the login response carries the user's language.
 * The finally block resets the app to English so later tests run in the language they expect.
 */
package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.util.AppUtil;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Changing the language from settings tells the backend the server's code for it, switches the app and closes settings. */
@RunWith(RobolectricTestRunner.class)
public class AppLanguageActivityTest {
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void switchesToSpanish() {
        RespLogin me = TestSession.signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.settingLanguageLay).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppLanguageActivity.class.getName(), next.getComponent().getClassName());
        AppLanguageActivity language = Robolectric.buildActivity(AppLanguageActivity.class, next).setup().get();
        try {
            Screens.tap(language.findViewById(R.id.esLay));
            // esIv is the Spanish row's check mark; isShown is true only when it and all its
            // parents are visible.
            assertTrue("the choice is marked", language.findViewById(R.id.esIv).isShown());
            Screens.tap(language.findViewById(R.id.saveTv));

            // Saving closes the language screen and also finishes settings, so both are checked
            // after the save.
            assertTrue(idleUntil(language::isFinishing));
            assertEquals("es", AppUtil.getAppLanguage().getLanguage());
            assertTrue(settings.isFinishing());
            RespLogin again = await(AppApi.phoneLogin("20", me.user.phone, "secret1", null)).values().get(0);
            // The app locale is lower-case es while the backend holds upper-case ES.
            assertEquals("ES", again.user.language);
        } finally {
            AppUtil.setAppLanguage(RuntimeEnvironment.getApplication(), Locale.ENGLISH);
        }
    }
}
