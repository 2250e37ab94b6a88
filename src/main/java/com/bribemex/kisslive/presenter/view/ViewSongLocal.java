/*
 * Local song list contract: bind song data with a refresh flag and report whether the last page
 * was reached. It also drives the empty and retry views and stops refresh or load-more.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import com.bribemex.kisslive.db.entity.AllSongsEntity;

public interface ViewSongLocal {

    Context context();

    void bindData(AllSongsEntity data, boolean refresh);

    void loadComplete(boolean isLast);

    void showEmpty();

    void stopRefresh();

    void stopLoadMore();

    void showRetry();

    void hideRetry();
}
