package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.navigate.NativeDataHolder;
import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.net.util.TouchUtil;
import com.bribemex.kisslive.util.RestartUtils;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** For the tests of the main screen's tabs: opens MainActivity on a tab as the app does after the launcher, and closes it after the test. */
public final class MainScreen extends ExternalResource {
    private ActivityController<MainActivity> screen;

    /** Opens the main screen on the tab of this type ("room", "game", "friend", "mine"). */
    public MainActivity open(String tab) {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        NativeDataHolder.saveData("mainDefaultIndex", tab);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        return screen.get();
    }

    @Override
    protected void after() {
        if (screen != null) screen.pause().stop().destroy(); // its tabs stop listening for app events
        beforeTap(); // and this test's taps do not count as the start of a double tap in the next test
    }

    /** The next screen of the app started from the main screen (system requests such as a permission prompt are passed over). */
    public Intent startedScreen() {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            Intent i = shadowOf(screen.get()).getNextStartedActivity();
            if (i != null && i.getComponent() != null) next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }

    /**
     * The app's double-tap guard keeps the times of the last taps while the fake clock restarts with each test:
     * forgets earlier tests' taps so that the next tap counts as a single one.
     */
    public static void beforeTap() {
        try {
            Field hits = TouchUtil.class.getDeclaredField("hits");
            hits.setAccessible(true);
            Arrays.fill((long[]) hits.get(null), Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first fragment of this class shown in the manager or in its fragments' children, or null. */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Keeps this account's session the way the app's login does. */
    public static void signInAs(RespLogin login) {
        NetInfoProvider.setUserId(login.user.userId);
        NetInfoProvider.setHttpToken(login.tk);
        UserAccountProvider.instance().save("test sign-in", login.user, true);
    }
}
