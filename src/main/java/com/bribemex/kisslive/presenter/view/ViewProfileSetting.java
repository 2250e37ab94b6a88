/*
 * Callback contract for profile editing: the save result, voice setup, playback notifications,
 * loading state, and non-null Context and LifecycleOwner.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import org.jetbrains.annotations.NotNull;

public interface ViewProfileSetting {
    void saveSuccess();

    void setVoice();

    @NotNull Context context();

    @NotNull LifecycleOwner lifeCycle();

    void showLoading();

    void hideLoading();

    void onPlayBegin();

    void onPlayStop();
}
