/*
 * Serializable rule with an int length and two string lists, matchExp and excludeExp.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class PropDetail implements Serializable {
    private int length;
    /**
     * Both lists start empty rather than null. The setters accept null, so readers should still
     * check.
     */
    @Nullable
    private List<String> matchExp = new ArrayList<>();
    @Nullable
    private List<String> excludeExp = new ArrayList<>();

    @Nullable
    public final List<String> getExcludeExp() {
        return this.excludeExp;
    }

    public final int getLength() {
        return this.length;
    }

    @Nullable
    public final List<String> getMatchExp() {
        return this.matchExp;
    }

    public final void setExcludeExp(@Nullable List<String> excludeExp) {
        this.excludeExp = excludeExp;
    }

    public final void setLength(int length) {
        this.length = length;
    }

    public final void setMatchExp(@Nullable List<String> matchExp) {
        this.matchExp = matchExp;
    }
}
