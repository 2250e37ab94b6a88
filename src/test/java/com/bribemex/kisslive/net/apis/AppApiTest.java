/*
 * Exercises AppApi calls against the shared test server, blocking on each with TestSession.await
 * and reading values or errors from the returned TestObserver. Registration first requests a
 * captcha, then reads the SMS code the server issued for that area code and phone and passes it
 * on. The phone-based tests use distinct numbers, so an account one test creates does not change
 * another's outcome.
 */
package com.bribemex.kisslive.net.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.bribemex.kisslive.TestSession.await;

import com.bribemex.kisslive.net.bean.req.ReqGetCaptcha;
import com.bribemex.kisslive.net.bean.resp.RespCaptcha;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.net.exception.ApiException;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.stub.server.BackendServer;

import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calls built by AppApi travel encrypted to the backend stand-in and come back decoded into the Resp beans. */
@RunWith(RobolectricTestRunner.class)
public class AppApiTest {
    private static final BackendServer SERVER = TestSession.SERVER;

    /**
     * Requires exactly one error and requires it to be an ApiException, then returns its code; a
     * success or any other error fails the assertion instead.
     */
    private static int businessCode(TestObserver<?> call) {
        assertEquals(1, call.errorCount());
        assertTrue(call.errors().get(0) instanceof ApiException);
        return ((ApiException) call.errors().get(0)).getCode();
    }

    @Test
    public void registersAndLogsInThroughTheEncryptedApi() throws Exception {
        // The server issues an SMS code only after getCaptcha, so this call must come before
        // smsCode.
        RespCaptcha captcha = await(AppApi.getCaptcha(captchaFor("5550101"))).values().get(0);
        assertEquals(Integer.valueOf(1), captcha.sendNum);

        String code = SERVER.smsCode("20", "5550101");
        RespLogin registered = await(AppApi.phoneRegister("20", "5550101", code, "secret1", "")).values().get(0);
        assertNotNull(registered.tk);
        assertFalse(registered.user.userId.isEmpty());

        // Logging in with the same phone and password must return the user id that registration
        // created.
        RespLogin login = await(AppApi.phoneLogin("20", "5550101", "secret1", null)).values().get(0);
        assertEquals(registered.user.userId, login.user.userId);
    }

    @Test
    public void aRefusedLoginComesBackAsTheBusinessCode() throws Exception {
        // 21135: no such user; 21001: the password does not match.
        assertEquals(21135, businessCode(await(AppApi.phoneLogin("20", "5550199", "secret1", null))));
        // 5550102 is registered with secret1 first, so the later secret2 login gets past the user
        // lookup and fails on the password.
        await(AppApi.getCaptcha(captchaFor("5550102")));
        await(AppApi.phoneRegister("20", "5550102", SERVER.smsCode("20", "5550102"), "secret1", ""));
        assertEquals(21001, businessCode(await(AppApi.phoneLogin("20", "5550102", "secret2", null))));
    }

    @Test
    public void behaviourEventsReachTheBackendInBatches() {
        String me = TestSession.signIn().user.userId;
        // The nanoTime mark tags this run's events, so collect ignores behaviours other tests
        // sent.
        String mark = "mark" + System.nanoTime();
        List<Map<String, Object>> mine = new ArrayList<>();
        // events wait in the local file and travel together once it has grown past 2 KB (about 19 of these)
        for (int i = 0; i < 30; i++) AppApi.uploadBehavior("设置页面", null, "点击", mark, String.valueOf(i));
        // Passes once 10 marked events have arrived rather than all 30, since the rest may still
        // be waiting to be sent.
        assertTrue(TestSession.idleUntil(() -> collect(mark, mine) && mine.size() >= 10));
        for (Map<String, Object> e : mine) {
            assertEquals(me, e.get("from"));
            assertEquals("设置页面", e.get("location"));
            assertEquals("点击", e.get("action"));
        }
    }

    /**
     * Rebuilds the list from scratch on each poll, so it mirrors the server's current records
     * without duplicates.
     */
    private static boolean collect(String mark, List<Map<String, Object>> into) {
        into.clear();
        for (Map<String, Object> e : SERVER.received("behaviors")) if (mark.equals(e.get("param"))) into.add(e);
        return !into.isEmpty();
    }

    /**
     * Builds a captcha request for area code 20 and type 1, the same area code the register and
     * login calls use.
     */
    private static ReqGetCaptcha captchaFor(String phone) {
        ReqGetCaptcha req = new ReqGetCaptcha();
        req.options.phone = phone;
        req.options.areaCode = "20";
        req.options.type = "1";
        return req;
    }
}
