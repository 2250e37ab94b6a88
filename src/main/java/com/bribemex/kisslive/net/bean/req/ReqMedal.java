/*
 * Request whose options hold medelId, level and useMedelId, filled by overloaded constructors; the
 * options reference is final with only a getter, so callers can change values only through the
 * Option setters.
 */
package com.bribemex.kisslive.net.bean.req;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReqMedal extends BaseReqEntity{
    @NotNull
    private final Option options;

    @NotNull
    public final Option getOptions() {
        return this.options;
    }

    /**
     * Sets all three values; the int level is boxed to Integer.
     */
    public ReqMedal(@Nullable String medalId,int level,@Nullable String useMedalId) {
        options = new Option();
        this.options.setMedelId(medalId);
        this.options.setLevel(level);
        this.options.setUseMedelId(useMedalId);
    }

    /**
     * Leaves useMedelId null.
     */
    public ReqMedal(@Nullable String medalId,int level) {
        options = new Option();
        this.options.setMedelId(medalId);
        this.options.setLevel(level);
    }

    /**
     * Sets only medelId, leaving level and useMedelId null.
     */
    public ReqMedal(@Nullable String medalId) {
        options = new Option();
        this.options.setMedelId(medalId);
    }

    /**
     * All Option values stay null.
     */
    public ReqMedal() {
        options = new Option();
    }

    /**
     * Static, so it can be built without a ReqMedal; level is an Integer, so unlike an int it can
     * be null.
     */
    public static final class Option {
        @Nullable
        private String medelId;
        @Nullable
        private String useMedelId;
        @Nullable
        private Integer level;

        @Nullable
        public final String getMedelId() {
            return this.medelId;
        }

        public final void setMedelId(@Nullable String medelId) {
            this.medelId = medelId;
        }

        @Nullable
        public final String getUseMedelId() {
            return this.useMedelId;
        }

        public final void setUseMedelId(@Nullable String useMedelId) {
            this.useMedelId = useMedelId;
        }

        @Nullable
        public final Integer getLevel() {
            return this.level;
        }

        public final void setLevel(@Nullable Integer level) {
            this.level = level;
        }
    }
}
