/*
 * System notice screen contract: load SystemNoticeEntity history with a scroll-to-bottom flag,
 * load all resources, and show or hide a retry view.
 */
package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.model.SystemNoticeEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ViewSystemNotice {

    void loadHistoryMsg(@NotNull List<? extends SystemNoticeEntity> data, boolean scrollToBottom);

    void showRetry();

    void loadAllResources();

    void hideRetry();
}
