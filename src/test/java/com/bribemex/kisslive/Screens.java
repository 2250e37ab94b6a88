package com.bribemex.kisslive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.DynamicApi;
import com.bribemex.kisslive.net.bean.req.ReqPublishDynamic;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.Consumer;

/** Looks through what a screen shows. */
public final class Screens {
    private static long minutes;

    private Screens() {
    }

    /** The first shown TextView under the window whose text contains the given text, or null. */
    public static TextView text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    public static TextView text(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = text(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * A new account that holds the given gold and diamonds, signed in the way the app's login does (the login answer
     * carries the balance the app shows).
     */
    public static RespLogin signInWith(long gold, long diamond) {
        String phone = TestSession.newPhone();
        RespLogin first = TestSession.register(phone);
        TestSession.SERVER.grant(first.user.userId, gold, diamond);
        RespLogin login = TestSession.await(AppApi.phoneLogin("20", phone, "secret1", null)).values().get(0);
        NetInfoProvider.setUserId(login.user.userId);
        NetInfoProvider.setHttpToken(login.tk);
        UserAccountProvider.instance().save("test sign-in", login.user, true);
        return login;
    }

    /** Posts a text moment as the signed-in account; returns its id. */
    public static String postMoment(String text) {
        ReqPublishDynamic moment = new ReqPublishDynamic();
        moment.getOptions().setTextContent(text);
        return TestSession.await(DynamicApi.INSTANCE.publish(moment)).values().get(0).getDynamicDetail().getDynamicId();
    }

    /**
     * Lets time pass on the app's clock, so that the next tap is not taken for a repeated tap: to the next whole
     * minute that no earlier call reached (the clock starts again with each test, the app's tap times stay).
     */
    public static void aMinuteLater() {
        minutes = Math.max(minutes, SystemClock.uptimeMillis() / 60000) + 1;
        ShadowSystemClock.advanceBy(Duration.ofMillis(minutes * 60000 - SystemClock.uptimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass, on the wall clock (answers from the backend) and on the main looper's clock. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        TestSession.idleUntil(() -> System.currentTimeMillis() > end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger drags dy pixels down (or up, when negative) from the middle of the view, through the window as a user's touch goes. */
    public static void drag(View view, int dy) {
        drag(view, 0, dy);
    }

    /** A finger drags dx pixels right (left, when negative) and dy down from the middle of the view, as {@link #drag(View, int)}. */
    public static void drag(View view, int dx, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * A finger taps the middle of the view through its window, as a user's touch goes: whatever lies on top at that
     * point takes the touch. Fails when the view is not shown or its middle lies off the window.
     */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        assertTrue(view + " (" + view.getWidth() + "x" + view.getHeight() + " at " + x + "," + y + ") is not on the "
                + root.getWidth() + "x" + root.getHeight() + " window", view.isShown() && view.getWidth() > 0
                && view.getHeight() > 0 && x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight());
        tapAt(root, x, y);
    }

    /** A finger taps this point of the window whose root view is given: whatever lies on top there takes the touch. */
    public static void tapAt(View root, float x, float y) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Changes what the stand-in stores for one user, through the accounts that it saves and takes back (that user alone). */
    public static void editUser(String userId, Consumer<JsonObject> edit) {
        JsonObject all = JsonParser.parseString(TestSession.SERVER.saveAccounts()).getAsJsonObject(), users = new JsonObject();
        users.add(userId, all.getAsJsonObject("users").getAsJsonObject(userId));
        edit.accept(users.getAsJsonObject(userId));
        all.add("users", users);
        TestSession.SERVER.loadAccounts(all.toString());
    }

    /** Whether the animation view shows its movie: on screen at a size, with a movie that holds a picture. */
    public static boolean showsShape(SVGAImageView v) {
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getDrawable() instanceof SVGADrawable
                && ((SVGADrawable) v.getDrawable()).getVideoItem().getMemorySize() > 0;
    }
}
