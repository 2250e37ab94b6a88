/*
 * Wallet detail contract: expose a non-null Context and LifecycleOwner, show or hide loading, and
 * bind data of type Object, possibly null, with a refresh flag.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewWalletDetail {

    @NotNull
    Context context();

    @NotNull
    LifecycleOwner lifeCycle();

    void showLoading();

    void hideLoading();

    void bindData(@Nullable Object data,boolean isRefresh);


}
