/*
 * Settings screen contract: it exposes a non-null Context and LifecycleOwner, shows or hides
 * loading, and receives callbacks for general data, settings, cache size, cache clearing, logout,
 * web navigation and two switches.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.bribemex.kisslive.net.bean.resp.RespSetting;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewSetting {

    @NotNull
    Context context();

    @NotNull
    LifecycleOwner lifeCycle();

    void showLoading();

    void hideLoading();

    void bindData(@NotNull Object data);

    void bindSetting(@NotNull RespSetting setting);

    void showCache(@NotNull String cache);

    void clearCacheComplete();

    void logoutSuccess();

    void goToWeb(@Nullable String data);


    void bindFastModeSwitch();

    void bindInvisibilityJoinSwitch();

    /**
     * A failed attempt to turn on the invisibility-join switch passes both a message and an int
     * id.
     */
    void openInvisibilityJoinSwitchError(@NotNull String msg, int id);
}
