package com.bribemex.kisslive.app;

import static com.bribemex.kisslive.TestSession.SERVER;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.ui.activity.LoginActivity;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.PhoneLoginActivityNew;
import com.bribemex.kisslive.ui.activity.PhoneRegisterActivityNew;
import com.bribemex.kisslive.ui.activity.ProfileUpDataActivity;
import com.bribemex.kisslive.ui.activity.SplashActivity;
import com.bribemex.kisslive.ui.view.PasswordInputView;
import com.bribemex.kisslive.util.StringUtil;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;
import com.tuo.customview.VerificationCodeView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import java.io.File;

import java.io.FileOutputStream;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The real App from the launcher: sign-in screens, phone registration, profile, the main screen's tabs, re-login and logout. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** Each screen the path reaches, with a label (the start tour saves a picture of it). */
    public static BiConsumer<String, Activity> onScreen = (label, a) -> { };
    /** The screens next() started and that are still open. */
    private static final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    public static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        onScreen.accept("splash", splash);
        return splash;
    }

    /** Starts the screen that {@code from} opened, which must be {@code expected} (any screen if null). */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from, Class<? extends Activity> expected) {
        Intent intent;
        do { // permission requests (the system's screens) are left unanswered
            assertTrue("nothing started from " + from, idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent.getComponent() == null);
        if (expected != null) assertEquals(expected.getName(), intent.getComponent().getClassName());
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        open.add(screen);
        onScreen.accept(type.getSimpleName(), screen.get());
        return screen.get();
    }

    /** Closes the screens next() started, as closing the app does: none of them is left to answer what comes after. */
    static void closeApp() {
        open.forEach(screen -> screen.pause().stop().destroy());
        open.clear();
    }

    public static View view(Activity a, int id) {
        View[] v = new View[1];
        assertTrue("no view " + id, idleUntil(() -> (v[0] = a.findViewById(id)) != null && v[0].isShown()));
        return v[0];
    }

    /** Login screen -> the phone entry among the other sign-in methods. */
    static Activity phoneLogin(Activity login) {
        RecyclerView others = (RecyclerView) view(login, R.id.loginThirdRv);
        assertTrue(idleUntil(() -> others.getChildCount() > 0));
        onScreen.accept("LoginActivity-methods", login);
        others.getChildAt(0).findViewById(R.id.bgImage).performClick();
        return next(login, PhoneLoginActivityNew.class);
    }

    static void signIn(Activity phoneLogin, String phone, String password) {
        ((TextView) view(phoneLogin, R.id.inputPhone)).setText(phone);
        ((PasswordInputView) view(phoneLogin, R.id.inputPwd)).getEditText().setText(password);
        view(phoneLogin, R.id.loginImage).performClick();
    }

    /** Phone step of the phone screens: the number, then next. */
    public static void enterPhone(Activity a, String phone) {
        ((TextView) view(a, R.id.inputPhone)).setText(phone);
        view(a, R.id.loginImage).performClick();
    }

    /** The area code the phone screens last used (kept by the app), without its plus sign. */
    static String areaCode() {
        return ((String) MMKVUtil.getInstance().decodePrimitive("area_cache_code", String.class)).replace("+", "");
    }

    /** Code and password steps: the SMS code the backend sent, then the password twice. */
    public static void smsCodeAndPassword(Activity a, String phone, String password) {
        String areaCode = areaCode();
        view(a, R.id.send_text_msg_code).performClick();
        assertTrue(idleUntil(() -> SERVER.smsCode(areaCode, phone) != null));
        ((VerificationCodeView) view(a, R.id.inputSMSView)).getEditText().setText(SERVER.smsCode(areaCode, phone));
        onScreen.accept(a.getClass().getSimpleName() + "-code", a);
        view(a, R.id.checkSMSImage).performClick();
        ((PasswordInputView) view(a, R.id.inputPwd1)).getEditText().setText(password);
        ((PasswordInputView) view(a, R.id.inputPwd2)).getEditText().setText(password);
        onScreen.accept(a.getClass().getSimpleName() + "-password", a);
        view(a, R.id.registerImage).performClick();
    }

    /** Phone registration, ending on the profile screen. */
    static Activity register(Activity register, String phone, String password) {
        enterPhone(register, phone);
        smsCodeAndPassword(register, phone, password);
        return next(register, ProfileUpDataActivity.class);
    }

    /**
     * Profile screen: an avatar (the cropped picture the picker hands back, uploaded at once), a nickname and the
     * default birthday and gender; ends on the main screen.
     */
    static Activity completeProfile(Activity profile) {
        File avatar = new File(profile.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ((ProfileUpDataActivity) profile).compress(avatar.getPath());
        String uploaded = profile.getString(R.string.update_image_inreview);
        assertTrue(idleUntil(() -> uploaded.contentEquals(((TextView) profile.findViewById(R.id.uploadingIv)).getText())));
        ((TextView) view(profile, R.id.nickNameEt)).setText("Tester");
        view(profile, R.id.submitTv).performClick();
        return next(profile, MainActivity.class);
    }

    /** The main screen holds one fragment per tab of the server's tab config (room, game, find, friend, im, mine). */
    static void assertTabs(Activity main) {
        String tabs = "[TabHomeFragment, TabGameFragment, TabDynamicFragment, TabFriendFragment, TabMessageFragment, TabMeFragment]";
        idleUntil(() -> tabs.equals(tabFragments(main)));
        assertEquals(tabs, tabFragments(main));
    }

    private static String tabFragments(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .map(f -> f.getClass().getSimpleName()).filter(n -> n.startsWith("Tab")).toList().toString();
    }

    @Test
    public void launcherToMainThenSavedAccountWrongPasswordAndTokenError() {
        String phone = TestSession.newPhone();
        UserAccountProvider.instance().logout(); // a device where no account is signed in
        Activity phoneLogin = phoneLogin(next(launch(), LoginActivity.class));
        // an unknown number offers registration
        signIn(phoneLogin, phone, "secret12");
        DialogFragment[] offer = new DialogFragment[1];
        assertTrue(idleUntil(() -> (offer[0] = (DialogFragment) ((FragmentActivity) phoneLogin)
                .getSupportFragmentManager().findFragmentByTag("JumpRegisterDialog")) != null));
        offer[0].requireView().findViewById(R.id.confirmTv).performClick();
        Activity main = completeProfile(register(next(phoneLogin, PhoneRegisterActivityNew.class), phone, "secret12"));
        assertTabs(main);

        // a second start, after the app was closed, signs in with the saved account (the first start's main screen,
        // left open, would take a late answer to the first session's token as a sign-in elsewhere and log out)
        closeApp();
        main = next(launch(), MainActivity.class);
        assertTabs(main);

        // the account signs in elsewhere: this session's next call answers 30001 and the app logs out
        TestSession.await(AppApi.phoneLogin(areaCode(), phone, StringUtil.getPassword("secret12"), null));
        TestSession.await(AppApi.getSystemConfig());
        next(main, LoginActivity.class);
        // the logout forgets the account: the next start asks to sign in, and a wrong password is refused
        Activity again = phoneLogin(next(launch(), LoginActivity.class));
        signIn(again, phone, "wrong-password");
        // (a late answer to the old session's calls may toast its sign-out after it, so any shown toast counts)
        assertTrue(idleUntil(() -> ShadowToast.showedToast("password is wrong")));
        assertFalse(again.isFinishing());
    }
}
