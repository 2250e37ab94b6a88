/*
 * Carries a blackState value for toUserId. The options object is final and reached only through
 * getOptions, so callers fill it through its setters rather than replacing it.
 */
package com.bribemex.kisslive.net.bean.req;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReqBlackOther extends BaseReqEntity {
    @NotNull
    private final ReqBlackOther.Option options = new ReqBlackOther.Option();

    @NotNull
    public final ReqBlackOther.Option getOptions() {
        return this.options;
    }

    /**
     * Static, so it holds no reference to the enclosing request; both fields start null until
     * their setters are called.
     */
    public static final class Option {
        @Nullable
        private String blackState;
        @Nullable
        private String toUserId;

        @Nullable
        public final String getBlackState() {
            return this.blackState;
        }

        @Nullable
        public final String getToUserId() {
            return this.toUserId;
        }

        public final void setBlackState(@Nullable String blackState) {
            this.blackState = blackState;
        }

        public final void setToUserId(@Nullable String toUserId) {
            this.toUserId = toUserId;
        }
    }
}
