package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.awaitStart;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.engine.WebJSBridge;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The settings screen shows and changes the stranger-message switch on the backend; its block list entry opens the
 * block list; logging out ends the session and
 * opens sign-in, and so does the delete-account page when it tells the app through the bridge. The network detection
 * it opens grades each server and sends its report.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void strangerSwitchAndLogout() {
        TestSession.signIn();
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox stranger = activity.findViewById(R.id.strangeMessageSwitch);
        assertTrue(idleUntil(stranger::isChecked));

        stranger.performClick();
        assertTrue(idleUntil(() -> "2".equals(await(AppApi.getSetting()).values().get(0).receiveStrangerMsg)));

        activity.findViewById(R.id.logOutLay).performClick();
        DialogFragment[] dialog = new DialogFragment[1];
        assertTrue(idleUntil(() -> (dialog[0] = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AddAccountDialog")) != null && dialog[0].getView() != null));
        // the question, then Cancel and Confirm side by side under it, and no "Don't remind me"
        View asked = dialog[0].requireView(), question = asked.findViewById(R.id.contentTv);
        View cancel = asked.findViewById(R.id.cancelTv), confirm = asked.findViewById(R.id.confirmTv);
        assertEquals(activity.getString(R.string.setting_logout), ((TextView) question).getText().toString());
        assertTrue(question.isShown() && cancel.isShown() && confirm.isShown());
        int[] q = new int[2], c = new int[2], f = new int[2];
        question.getLocationInWindow(q);
        cancel.getLocationInWindow(c);
        confirm.getLocationInWindow(f);
        assertTrue(q[1] + question.getHeight() <= c[1] && c[1] == f[1] && c[0] + cancel.getWidth() <= f[0]);
        assertFalse(asked.findViewById(R.id.noLongerClickView).isShown());
        Screens.tap(confirm);

        assertTrue(idleUntil(activity::isFinishing));
        assertNotNull("sign-in opened", awaitStart(LoginActivity.class));
        assertTrue(main.isFinishing());
        // the session is gone: calls that need it are refused
        assertEquals(1, await(AppApi.getSetting()).errorCount());
        mainScreen.destroy();
    }

    @Test
    public void blockListEntryOpensTheBlockList() {
        TestSession.signIn();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        // the entry shows its word and a tap on it (the row that holds the word) opens the block list
        View entry = Screens.text(activity, activity.getString(R.string.black_list));
        assertNotNull(entry);
        while (!entry.isClickable()) entry = (View) entry.getParent();
        assertTrue(entry.getHeight() > 0);
        entry.performClick();
        assertNotNull("block list opened", awaitStart(BlackListActivity.class));
    }

    @Test
    public void networkDetectionGradesEachServerAndSendsTheReport() {
        TestSession.signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // the settings screen keeps the backend's grading bounds
        assertTrue(idleUntil(() -> String.valueOf(MMKVUtil.getInstance().decodePrimitive("NetDetectionIntervalUme", String.class)).contains(",")));
        settings.findViewById(R.id.netDetectionLay).performClick();
        NetDetectionActivity detection = Robolectric.buildActivity(NetDetectionActivity.class, awaitStart(NetDetectionActivity.class)).setup().get();
        detection.findViewById(R.id.startDetection).performClick();

        // twenty backend probes a second apart, twenty IM probes, the voice engine's last-mile probe, then the report
        long end = System.currentTimeMillis() + 90_000;
        while (TestSession.SERVER.received("detections").isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            SystemClock.sleep(20);
        }
        assertFalse(TestSession.SERVER.received("detections").isEmpty());
        String report = (String) TestSession.SERVER.received("detections").get(0).get("report");
        assertTrue(report, report.contains("Ume Server: Good") && report.contains("Nim Server: Good") && report.contains("Agora Server: Good"));
        assertTrue(RoomActivityTest.runUntil(() -> detection.findViewById(R.id.detailsTitle).getVisibility() == View.VISIBLE));
    }

    @Test
    public void deleteAccountPageSignsOutThroughTheBridge() {
        TestSession.signIn();
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        // the main screen keeps the backend's delete-account page from the system config
        assertTrue(idleUntil(() -> !String.valueOf(MMKVUtil.getInstance().decodePrimitive("DELETE_ACCOUNT", String.class)).isBlank()));
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = activity.findViewById(R.id.privacy_delete_account);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Intent page = awaitStart(HtmlWebViewX5Activity.class);
        assertTrue(page.getStringExtra("HTML_URL").startsWith(TestSession.SERVER.baseUrl() + "/static/delete_account.html"));

        HtmlWebViewX5Activity web = Robolectric.buildActivity(HtmlWebViewX5Activity.class, page).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        ((WebJSBridge) shadowOf(view).getJavascriptInterface(WebJSBridge.JS_BRIDGE)).logOut();
        assertNotNull("sign-in opened", awaitStart(LoginActivity.class));
        mainScreen.destroy();
    }

}
