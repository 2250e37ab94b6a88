// Stand-in for the TikTok OpenSDK's sign-in API: no TikTok app or browser sign-in here, so authorize sends the redirect back to the app cancelled (error=access_denied), as a refused sign-in returns.
package com.tiktok.open.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AuthApi {
    public enum AuthMethod {
        TikTokApp,
        ChromeTab
    }

    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());

    public AuthApi(Activity activity) {
        this.activity = activity;
    }

    public boolean authorize(AuthRequest request, AuthMethod authMethod) {
        if (request == null || request.redirectUri == null) {
            return false;
        }
        final Uri redirect = Uri.parse(request.redirectUri).buildUpon()
                .appendQueryParameter("error", "access_denied")
                .appendQueryParameter("error_description", "The user cancelled the sign-in.")
                .build();
        main.post(() -> activity.startActivity(new Intent(Intent.ACTION_VIEW, redirect).setPackage(activity.getPackageName())));
        return true;
    }

    /**
     * null unless the intent carries a redirect to redirectUrl.
     */
    public AuthResponse getAuthResponseFromIntent(Intent intent, String redirectUrl) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || redirectUrl == null || !data.toString().startsWith(redirectUrl)) {
            return null;
        }
        String code = data.getQueryParameter("code");
        return new AuthResponse(code == null ? "" : code, data.getQueryParameter("error"), data.getQueryParameter("error_description"));
    }
}
