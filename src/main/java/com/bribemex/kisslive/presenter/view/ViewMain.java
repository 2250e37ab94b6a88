/*
 * Callback contract for the main activity's re-login flow, with retry UI, loading state and
 * non-null Context, MainActivity and LifecycleOwner handles.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.util.Constants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewMain {

    void reLoginSuccess(@Nullable RespLogin data, boolean isFromWeb, @Nullable Constants.ReLoginTask task);

    /**
     * A failure passes a message, an int type, a nullable userId and the same nullable ReLoginTask
     * type that reLoginSuccess receives.
     */
    void reLoginFailed(@NotNull String msg, int type, @Nullable String userId, @Nullable Constants.ReLoginTask task);

    void showRetry();

    void hideRetry();

    void showLoading();

    void hideLoading();

    @NotNull Context context();

    @NotNull MainActivity activity();

    @NotNull LifecycleOwner lifecycle();
}
