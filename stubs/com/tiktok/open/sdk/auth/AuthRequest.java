// Stand-in for the TikTok OpenSDK's sign-in request.
package com.tiktok.open.sdk.auth;

/**
 * Unlike the SDK's request, there is no state or language field.
 */
public class AuthRequest {
    public final String clientKey;
    public final String scope;
    public final String redirectUri;
    public final String codeVerifier;

    public AuthRequest(String clientKey, String scope, String redirectUri, String codeVerifier) {
        this.clientKey = clientKey;
        this.scope = scope;
        this.redirectUri = redirectUri;
        this.codeVerifier = codeVerifier;
    }
}
