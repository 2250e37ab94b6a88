/*
 * Splash screen contract: it exposes a non-null Context and LifecycleOwner and receives an ad
 * result with exit and shown flags. It also shows cancellation dialogs for phone or third-party
 * logins, a device-limit dialog and the skip control, and is told where to navigate.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.LoginType;

import org.jetbrains.annotations.NotNull;

public interface ViewSplash {

    @NotNull
    Context context();

    @NotNull
    LifecycleOwner lifeCycle();

    void onADResult(@NotNull BannerEntity data,boolean isExit,boolean isShowAdSuc);

    void showCancellationDialogPhone(@NotNull String phone,@NotNull String code,@NotNull String time,int dayOver);

    void showCancellationDialogThird(@NotNull String type,@NotNull LoginType loginType);

    void showDeviceNumLimitDialog(@NotNull String deviceID);

    void showSkip(boolean isShow,boolean isSplash);

    /**
     * nav2Next takes both a login flag and a profile-completion flag, nav2Profile takes only the
     * login flag, and nav2Login and nav2Main take no arguments.
     */
    void nav2Next(boolean isLogin,boolean needCompleteProfile);

    void nav2Login();

    void nav2Main();

    void nav2Profile(boolean isLogin);

}
