/*
 * Has the same shape as ViewHomeSearch: history show and hide, a RespHomeSearch result, loading
 * state, a Context and a Lifecycle.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

import com.bribemex.kisslive.net.bean.resp.RespHomeSearch;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ViewQueryUser {
    void showSearchHistory(@NotNull List<String> list);

    @NotNull Context context();

    void hideSearchHistory();

    void searchResults(@NotNull RespHomeSearch result);

    void showLoading();

    void hideLoading();

    /**
     * Returns a Lifecycle despite the getLifecycleOwner name.
     */
    @NotNull Lifecycle getLifecycleOwner();
}
