/*
 * Callback contract for phone registration: an SMS check, a registration check, a code tip dialog
 * and a success callback.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import org.jetbrains.annotations.NotNull;

public interface ViewPhoneRegisterNew {
    void checkSMSSuccess(@NotNull String code);

    /**
     * Success hands back all four inputs, which are phone, code, password and invite code, as
     * non-null Strings.
     */
    void registerSuccess(@NotNull String phone, @NotNull String code, @NotNull String password, @NotNull String inviteCode);

    void showCodeTipDialog();

    @NotNull
    Context context();

    void showLoading();

    void hideLoading();

    void checkRegisteredResult(boolean isRegisted);

    @NotNull
    LifecycleOwner lifecycle();
}
