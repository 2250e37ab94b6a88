/*
 * Mutable record with a nullable integer list d, int fields i and n that default to 0, and a
 * nullable string u.
 */
package com.bribemex.kisslive.model;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class LudoPoint {
    @Nullable
    private List<Integer> d;
    private int i;
    private int n;
    @Nullable
    private String u;

    /**
     * Returns the stored list itself, so edits through it change this object.
     */
    @Nullable
    public final List<Integer> getD() {
        return this.d;
    }

    public final int getI() {
        return this.i;
    }

    public final int getN() {
        return this.n;
    }

    @Nullable
    public final String getU() {
        return this.u;
    }

    public final void setD(@Nullable List<Integer> d) {
        this.d = d;
    }

    public final void setI(int i) {
        this.i = i;
    }

    public final void setN(int n) {
        this.n = n;
    }

    public final void setU(@Nullable String u) {
        this.u = u;
    }
}
