/*
 * Callback contract for search: show or hide a history list of Strings, deliver a RespHomeSearch,
 * and expose a Context and a Lifecycle.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

import com.bribemex.kisslive.net.bean.resp.RespHomeSearch;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ViewHomeSearch {
    void showSearchHistory(@NotNull List<String> list);

    @NotNull Context context();

    void hideSearchHistory();

    void searchResults(@NotNull RespHomeSearch result);

    void showLoading();

    void hideLoading();

    /**
     * Returns a Lifecycle, not a LifecycleOwner.
     */
    @NotNull Lifecycle getLifecycleOwner();
}
