/*
 * Exposes a nullable list of shield entries through a getter only, so callers must handle null.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespShieldList {

    @Nullable
    private List<ShieldEntity> userShieldList;

    @Nullable
    public final List<ShieldEntity> getUserShieldList() {
        return userShieldList;
    }

}
