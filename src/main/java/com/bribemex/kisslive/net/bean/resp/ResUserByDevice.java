/*
 * Read-only holder of a list of user id strings; with no setter, the private field can only be
 * filled reflectively.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class ResUserByDevice {

    @Nullable
    private ArrayList<String> userIdList;

    @Nullable
    public final ArrayList<String> getUserIdList() {
        return this.userIdList;
    }
}
