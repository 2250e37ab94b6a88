/*
 * Relative endpoint paths. Each starts with a slash, so Retrofit resolves it against the host root
 * rather than against any path in the base URL.
 */
package com.bribemex.kisslive.net.apis;

import org.jetbrains.annotations.NotNull;

public final class HttpUrlProviderKt {
    @NotNull
    public static final String phoneLogin = "/app/apiLogin";
    @NotNull
    public static final String thirdLogin = "/app/apiThirdLoginEx";
    @NotNull
    public static final  String phoneRegister = "/app/appRegister";
    @NotNull
    public static final  String captcha = "/app/getImgCode";
    @NotNull
    public static final String emailLogin = "/user/emailLogin";
    @NotNull
    public static final String shareJumpData = "/app/getShareJumpData";

}
