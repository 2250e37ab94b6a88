/*
 * Callback contract for phone login with an SMS check, user-existence and password checks,
 * password setup, phone binding and ban dialogs.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public interface ViewPhoneLoginNew {

    void showCodeTipDialog();

    void checkSMSSuccess(@NotNull String phone, @NotNull String code);

    /**
     * Unlike ViewEmailLogin.userIsNotExist, no identifier is passed back.
     */
    void userIsNotExist();

    void checkHasPwd(boolean showBindPhoneSuccess, @NotNull String loginPhone);

    void setPwdSuccess(@NotNull String phone, @NotNull String code);

    void bindPhoneSuccess(@NotNull String loginPhone, boolean showLoginSuccess);

    @NotNull Context context();

    void showLoading();

    void hideLoading();

    void checkRegisteredResult(boolean isRegisted);

    /**
     * The login result uses bindPhone and isExamine like ViewLogin, not the reviewTask pair used
     * by ViewPhoneLogin.
     */
    void loginSuccess(boolean bindPhone, boolean isExamine);

    void showCancellationDialogPhone(@NotNull String ban, @NotNull String ban_ll, @NotNull String ban_note);

    void showDeviceNumLimitDialog(@NotNull String ban_note);
}
