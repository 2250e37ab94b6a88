package com.bribemex.kisslive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.model.UserEntity;
import com.bribemex.kisslive.util.Constants;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;
import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.bean.req.ReqGetCaptcha;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.stub.server.BackendServer;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Shared by the tests: the one backend stand-in of the test run (the app's Retrofit instances keep the first
 * base URL they are built with), a way to wait for calls and the main looper, and a signed-in account.
 */
public final class TestSession {
    public static final BackendServer SERVER = BackendServer.start();
    private static final AtomicInteger PHONES = new AtomicInteger(5551000);

    private TestSession() {
    }

    /**
     * Runs the main looper until the condition holds or 15 seconds pass; returns the condition. Where a test has paused
     * the frames (RoomActivityTest.runUntil), each pass moves the clock on by one frame, so a screen waiting to redraw
     * does not hold up what is posted after it.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            if (ShadowChoreographer.isPaused()) shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            else shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) return condition.getAsBoolean();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return condition.getAsBoolean();
            }
        }
    }

    /** Waits for the app to start an activity of this class and returns its intent, or null; other starts are passed over. */
    public static Intent awaitStart(Class<?> screen) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Subscribes and runs the main looper until the call answers. */
    public static <T> TestObserver<T> await(Observable<T> call) {
        TestObserver<T> observer = call.test();
        idleUntil(() -> observer.valueCount() > 0 || observer.errorCount() > 0);
        return observer;
    }

    /**
     * Makes one call as another user, from that user's phone (the call is built and sent under their session); the
     * signed-in session and its IM stay as they are. Returns the answer (null when it has no body).
     */
    public static <T> T as(RespLogin who, Supplier<Observable<T>> call) {
        String userId = NetInfoProvider.getUserId(), token = NetInfoProvider.getHttpToken();
        NetInfoProvider.setUserId(who.user.userId);
        NetInfoProvider.setHttpToken(who.tk);
        try {
            TestObserver<T> answered = await(call.get());
            assertEquals(String.valueOf(answered.errors()), 0, answered.errorCount());
            return answered.values().isEmpty() ? null : answered.values().get(0);
        } finally {
            NetInfoProvider.setUserId(userId);
            NetInfoProvider.setHttpToken(token);
        }
    }

    /** FileDownloader's service, bound as Android binds it: it runs in the app's process here. */
    public static void bindDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(null));
    }

    /** A phone number that no test has used in this run. */
    public static String newPhone() {
        return String.valueOf(PHONES.incrementAndGet());
    }

    /**
     * Registers a new phone account with the backend (SMS code included), password "secret1". The app asks for the
     * code and registers signed out, as its registration screen does; the session held before comes back after.
     */
    public static RespLogin register(String phone) {
        UserEntity user = UserAccountProvider.instance().getUser();
        String token = NetInfoProvider.getHttpToken();
        UserAccountProvider.instance().logout();
        try {
            return registerSignedOut(phone);
        } finally {
            if (user != null) {
                NetInfoProvider.setUserId(user.userId);
                NetInfoProvider.setHttpToken(token);
                UserAccountProvider.instance().save("test session", user, false);
            }
        }
    }

    private static RespLogin registerSignedOut(String phone) {
        ReqGetCaptcha req = new ReqGetCaptcha();
        req.options.phone = phone;
        req.options.areaCode = "20";
        req.options.type = "1";
        await(AppApi.getCaptcha(req));
        TestObserver<RespLogin> registered =
                await(AppApi.phoneRegister("20", phone, SERVER.smsCode("20", phone), "secret1", ""));
        assertEquals(0, registered.errorCount());
        return registered.values().get(0);
    }

    /** Registers a new account and keeps its session the way the app's login does: user id, token, cached user. */
    public static RespLogin signIn() {
        UserAccountProvider.instance().logout();
        RespLogin login = registerSignedOut(newPhone());
        MMKVUtil.getInstance().encodePrimitive("login_type", Constants.LoginType.Phone.getValue());
        NetInfoProvider.setUserId(login.user.userId);
        NetInfoProvider.setHttpToken(login.tk);
        UserAccountProvider.instance().save("test sign-in", login.user, true);
        return login;
    }
}
