/*
 * Callback contract for email login: code, existence and password checks, the login outcome, and
 * ban or device-limit dialogs.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public interface ViewEmailLogin {
    void bindEmailSuccess(@NotNull String email, boolean codeEnable);

    void loginSuccess(boolean reviewTask, boolean showFaceWhite);

    void checkSMSSuccess(@NotNull String email, @NotNull String code);

    void userIsNotExist(@NotNull String email);

    void checkHasPwd(boolean showLoginSuccess, @NotNull String email);

    void setPwdSuccess(@NotNull String email);

    @NotNull Context context();

    void showLoading();

    void hideLoading();

    /**
     * The ban details arrive as three Strings, ban_day as an int, and the showFaceWhite flag that
     * loginSuccess also receives.
     */
    void showCancellationDialogPhone(@NotNull String ban, @NotNull String ban_ll, @NotNull String ban_note, int ban_day, boolean showFaceWhite);

    void showDeviceNumLimitDialog(@NotNull String ban_note);

    void showCodeTipDialog();
}
