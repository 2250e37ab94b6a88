// Stand-in for the TikTok OpenSDK's sign-in response, read from the redirect: an empty code with an error when refused or cancelled.
package com.tiktok.open.sdk.auth;

public class AuthResponse {
    private final String authCode;
    private final String error;
    private final String errorDescription;

    public AuthResponse(String authCode, String error, String errorDescription) {
        this.authCode = authCode;
        this.error = error;
        this.errorDescription = errorDescription;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
