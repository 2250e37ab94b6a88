/*
 * Callback contract for the login entry screen: config, feedback, user agreement and privacy URL
 * lookups, login and register outcomes, and ban or device-limit dialogs.
 */
package com.bribemex.kisslive.presenter.view;

import androidx.lifecycle.LifecycleOwner;

import com.bribemex.kisslive.model.LoginType;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.net.bean.resp.RespLoginConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewLogin {

    void getConfigSuccess(@Nullable RespLoginConfig data);

    void getFeedbackSuccess(@Nullable String feedback, boolean isNew);

    void getUserAgreementSuccess(@NotNull String url);

    void getPrivacyProtocolSuccess(@NotNull String url);

    /**
     * This login callback takes bindPhone and isExamine, while ViewEmailLogin's takes reviewTask
     * and showFaceWhite.
     */
    void loginSuccess(boolean bindPhone, boolean isExamine);

    void registerSuccess(@NotNull RespLogin data);

    /**
     * Unlike the phone variants, this ban dialog gets only ban_note and a non-null LoginType.
     */
    void showCancellationDialogThird(@NotNull String ban_note, @NotNull LoginType loginType);

    void showDeviceNumLimitDialog(@NotNull String ban_note);

    void showLoading();

    void hideLoading();

    @NotNull LifecycleOwner lifecycle();
}
