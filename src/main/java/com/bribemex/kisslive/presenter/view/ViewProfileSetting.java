package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import androidx.lifecycle.u_2;

import org.jetbrains.annotations.NotNull;

public interface ViewProfileSetting {
    void saveSuccess();

    void setVoice();

    /**
     * Non-null, so callers may use it without a check.
     */
    @NotNull Context context();

    @NotNull u_2 lifeCycle();

    void showLoading();

    void hideLoading();

    void onPlayBegin();

    void onPlayStop();
}
