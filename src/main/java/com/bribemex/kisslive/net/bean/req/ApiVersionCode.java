/*
 * Holds four fixed API version numbers, 1 through 4, behind one shared instance; callers read them
 * through the getters, as ReqEditProfile does with getAPI_2 to get 2.
 */
package com.bribemex.kisslive.net.bean.req;

import org.jetbrains.annotations.NotNull;

public final class ApiVersionCode {

    @NotNull
    public static final ApiVersionCode INSTANCE = new ApiVersionCode();

    private ApiVersionCode() {
    }

    private static final int API_1 = 1;
    private static final int API_2 = 2;
    private static final int API_3 = 3;
    private static final int API_4 = 4;

    public int getAPI_1() {
        return API_1;
    }

    public int getAPI_2() {
        return API_2;
    }

    public int getAPI_3() {
        return API_3;
    }

    public int getAPI_4() {
        return API_4;
    }
}
