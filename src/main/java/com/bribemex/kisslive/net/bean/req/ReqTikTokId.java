/*
 * Holds a code and a codeVerifier in an Option that the constructor creates once; the options
 * reference is final and has only a getter, so callers change values through the Option setters,
 * never by swapping the object.
 */
package com.bribemex.kisslive.net.bean.req;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReqTikTokId extends BaseReqEmptyUserIdEntity {

    @NotNull
    private final Option options;


    @NotNull
    public final Option getOptions() {
        return this.options;
    }

    public ReqTikTokId() {
        this.options = new Option();
    }


    public static final class Option {

        @Nullable
        private String code;

        @Nullable
        private String codeVerifier;


        @Nullable
        public final String getCode() {
            return this.code;
        }


        public final void setCode(@Nullable String code) {
            this.code = code;
        }


        @Nullable
        public final String getCodeVerifier() {
            return this.codeVerifier;
        }


        public final void setCodeVerifier(@Nullable String codeVerifier) {
            this.codeVerifier = codeVerifier;
        }


    }
}
