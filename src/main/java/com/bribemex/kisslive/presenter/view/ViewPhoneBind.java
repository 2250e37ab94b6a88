/*
 * Callback contract for phone binding and password change: registration checks, a bind success
 * with phone and code, an old-password check and a reset result.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import org.jetbrains.annotations.NotNull;

public interface ViewPhoneBind {

    void showCodeTipDialog();

    /**
     * checkRegisteredResult and checkPhoneResult each take one boolean, so only the method called
     * tells the two checks apart.
     */
    void checkRegisteredResult(boolean isRegisted);

    void bindUserPhoneSuccess(@NotNull String phone, @NotNull String code);

    @NotNull Context context();

    @NotNull LifecycleOwner lifeCycle();

    void showLoading();

    void hideLoading();

    void checkPhoneResult(boolean isRegisted);

    void checkOldPwdSuccess(boolean hasRegisted, @NotNull String newPwd);

    void resetPwdSuccess();
}
