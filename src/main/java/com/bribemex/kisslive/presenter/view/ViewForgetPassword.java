/*
 * Callback contract for resetting a password through an email code or a phone check, with a
 * registration lookup, a reset result, a code tip dialog and a non-null Context.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public interface ViewForgetPassword {

    @NotNull Context context();

    void checkEmailSMSSuccess(@NotNull String email, @NotNull String code);

    void checkPhoneSMSSuccess(@NotNull String phone);

    void checkRegisteredResult(boolean isRegistered);

    void resetPwdSuccess();

    void showCodeTipDialog();

    void showLoading();

    void hideLoading();
}
