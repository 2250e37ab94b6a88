/*
 * Holds a nullable list of UserEntity or a subtype; the setter accepts any such list and the
 * getter hands back the same list, typed as List<UserEntity>.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.UserEntity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespBlackList {

    @Nullable
    private List<? extends UserEntity> blackList;

    @Nullable
    public final List<UserEntity> getBlackList() {
        return (List<UserEntity>) blackList;
    }

    public final void setBlackList(@Nullable List<? extends UserEntity> blackList) {
        this.blackList = blackList;
    }
}
