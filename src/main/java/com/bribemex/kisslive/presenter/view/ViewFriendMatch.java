/*
 * Callback contract for friend matching: paged candidate lists, a match result, a load error, a
 * nullable Context and a non-null Fragment.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.model.FriendMatchEntity;
import com.bribemex.kisslive.net.bean.resp.RespFriendMatchList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewFriendMatch {
    void bindData(@NotNull RespFriendMatchList data, boolean isLoadMore);

    /**
     * The parameter named userId holds a whole FriendMatchEntity, not a bare id.
     */
    void matchSuccess(@NotNull FriendMatchEntity userId);

    void loadError();

    @Nullable
    Context context();

    @NotNull
    Fragment fragment();

    void showLoading();

    void hideLoading();
}
