/*
 * One test of HtmlWebViewX5Activity. It opens the screen with the HTML_URL and HTML_TITLE extras,
 * then checks the URL the WebView loaded and fetches that URL over HTTP from the test server. It
 * then calls the WebJSBridge registered on the WebView directly, as the page would. Finally it
 * waits for the javascript: URL that the bridge loads back with the token.
 */
package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.engine.WebJSBridge;
import com.bribemex.kisslive.net.bean.resp.RespLogin;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web screen loads the backend's page with the user filled in; the page's updateWebToken bridge call gets a web token from the backend back into the page. */
@RunWith(RobolectricTestRunner.class)
public class HtmlWebViewX5ActivityTest {
    @Test
    public void loadsPageAndAnswersTokenBridgeCall() throws Exception {
        EventBus.getDefault().removeAllStickyEvents(); // results that earlier screens of this run left for a page
        RespLogin me = TestSession.signIn();
        // The ${userId} placeholder must be replaced with the signed-in id, followed by a
        // "&projectId=" parameter, as checked below.
        String page = TestSession.SERVER.baseUrl() + "/static/event.html?uid=${userId}";
        Intent intent = new Intent().putExtra("HTML_URL", page).putExtra("HTML_TITLE", "Event");
        HtmlWebViewX5Activity activity = Robolectric.buildActivity(HtmlWebViewX5Activity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web_view);

        String loaded = shadowOf(web).getLastLoadedUrl();
        // The loaded URL is passed as the message, so a failure shows what was actually loaded.
        assertTrue(loaded, loaded.startsWith(TestSession.SERVER.baseUrl() + "/static/event.html?uid=" + me.user.userId + "&projectId="));
        // Robolectric's WebView only records URLs, so the page is fetched directly to prove the
        // server serves it.
        HttpURLConnection http = (HttpURLConnection) new URL(loaded).openConnection();
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>event</title>"));
        }

        // The bridge is looked up under the JS_BRIDGE name it was registered with on this WebView.
        WebJSBridge bridge = (WebJSBridge) shadowOf(web).getJavascriptInterface(WebJSBridge.JS_BRIDGE);
        bridge.updateWebToken();
        // The answer arrives asynchronously, as a javascript:updateWebToken(...) URL loaded into
        // the same view.
        assertTrue(idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:updateWebToken(")));
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call, call.contains("\"userId\":\"" + me.user.userId + "\""));
        // The token "tk" must be 32 lowercase hex characters, and the userId must be the signed-in
        // account's.
        assertTrue(call, call.matches(".*\"tk\":\"[0-9a-f]{32}\".*"));
    }
}
