/*
 * Extends RespMyMedalList with an avator string and a ranking string, both nullable, each with a
 * getter and setter.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

/**
 * Declared final, so no class can extend it further; the inherited final accessors stay as the
 * parent defines them.
 */
public final class RespOtherMedalList extends RespMyMedalList {
    @Nullable
    private String avator;
    @Nullable
    private String ranking;

    @Nullable
    public final String getAvator() {
        return this.avator;
    }

    @Nullable
    public final String getRanking() {
        return this.ranking;
    }

    public final void setAvator(@Nullable String avator) {
        this.avator = avator;
    }

    public final void setRanking(@Nullable String ranking) {
        this.ranking = ranking;
    }
}
