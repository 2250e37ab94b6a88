/*
 * Message screen contract: load NIM IMMessage history with a scroll-to-bottom flag, load all
 * resources, and show or hide a retry view.
 */
package com.bribemex.kisslive.presenter.view;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ViewSocialMessage {

    void loadHistoryMsg(@NotNull List<? extends IMMessage> data, boolean scrollToBottom);

    void showRetry();

    void loadAllResources();

    void hideRetry();

}
