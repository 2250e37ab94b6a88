/*
 * Callback contract for phone login: a code check, a registration check, the login or register
 * outcome, a password reset, and ban or device-limit dialogs.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.bribemex.kisslive.net.bean.resp.RespLogin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewPhoneLogin {

    void showCodeTipDialog();

    void checkAuthCodeSuccess(@NotNull String phone, boolean showLoginSuccess);

    void checkRegisteredResult(boolean isRegisted);

    void loginSuccess(boolean reviewTask, boolean showFaceWhite);

    /**
     * registerSuccess takes a nullable RespLogin here, while ViewLogin's version is non-null.
     */
    void registerSuccess(@Nullable RespLogin data);

    @NotNull Context context();

    @NotNull LifecycleOwner lifecycle();

    void showLoading();

    void hideLoading();

    /**
     * This ban dialog takes three Strings, without the ban_day and showFaceWhite arguments of
     * ViewEmailLogin's version.
     */
    void showCancellationDialogPhone(@NotNull String ban, @NotNull String ban_ll, @NotNull String ban_note);

    void showDeviceNumLimitDialog(@NotNull String ban_note);

    void resetPwdSuccess();
}
