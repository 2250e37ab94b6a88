/*
 * Holds app_id and user_id directly on the request, with no options object, through private fields
 * and plain accessors.
 */
package com.bribemex.kisslive.net.bean.req;

import org.jetbrains.annotations.Nullable;

public final class ReqSudGetCode extends BaseReqEntity {

    @Nullable
    private String app_id;

    @Nullable
    private String user_id;


    @Nullable
    public final String getApp_id() {
        return this.app_id;
    }


    public final void setApp_id(@Nullable String app_id) {
        this.app_id = app_id;
    }


    @Nullable
    public final String getUser_id() {
        return this.user_id;
    }


    public final void setUser_id(@Nullable String user_id) {
        this.user_id = user_id;
    }


}
