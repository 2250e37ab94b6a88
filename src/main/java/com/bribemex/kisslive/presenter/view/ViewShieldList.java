/*
 * Shield list screen contract: bind a non-null list, expose a LifecycleOwner, and report either
 * the removal of one user by id or a load error.
 */
package com.bribemex.kisslive.presenter.view;

import androidx.lifecycle.LifecycleOwner;

import com.bribemex.kisslive.net.bean.resp.ShieldEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ViewShieldList {

    void bindData(@NotNull List<ShieldEntity> data);

    @NotNull
    LifecycleOwner lifecycle();

    void removeSuccess(int userId);

    void loadError();

}
