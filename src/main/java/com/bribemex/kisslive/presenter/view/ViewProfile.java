/*
 * Callback contract for a user profile page with friend removal, follow failure, reporting and
 * playback start and stop notifications.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.bribemex.kisslive.net.bean.resp.RespProfile;

import org.jetbrains.annotations.NotNull;

public interface ViewProfile {
    void bindData(@NotNull RespProfile data);

    void deleteFriendSuccess();

    /**
     * The playback callbacks take no arguments, so nothing here identifies what is playing.
     */
    void onPlayBegin();

    void onPlayStop();

    void doAttentionFailed(@NotNull String msg);

    void showReportDialog();

    @NotNull Context context();

    @NotNull LifecycleOwner lifeCycle();

    void showLoading();

    void hideLoading();
}
