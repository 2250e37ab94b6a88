/*
 * Invite-list data with two ConnectMicrophone lists and two int flags that start at 1.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RespPkInviteList {
    /**
     * Final and created empty, so getConnectMicrophone and getRecreation never return null. There
     * are no setters, so callers change the contents through the returned list.
     */
    @NotNull
    private final List<ConnectMicrophone> connectMicrophone = new ArrayList<>();
    @NotNull
    private final List<ConnectMicrophone> recreation = new ArrayList<>();
    private int isAllowHear = 1;
    private int isInvite = 1;

    @NotNull
    public final List<ConnectMicrophone> getConnectMicrophone() {
        return this.connectMicrophone;
    }

    @NotNull
    public final List<ConnectMicrophone> getRecreation() {
        return this.recreation;
    }

    /**
     * Returns an int despite the "is" prefix; the matching setter is setAllowHear.
     */
    public final int isAllowHear() {
        return this.isAllowHear;
    }

    public final int isInvite() {
        return this.isInvite;
    }

    public final void setAllowHear(int isAllowHear) {
        this.isAllowHear = isAllowHear;
    }

    public final void setInvite(int isInvite) {
        this.isInvite = isInvite;
    }
}
