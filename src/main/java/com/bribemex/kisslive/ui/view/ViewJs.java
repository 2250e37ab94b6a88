/*
 * Host callbacks: update web token, expose Lifecycle and Activity, toggle loading.
 */
package com.bribemex.kisslive.ui.view;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

public interface ViewJs {
    void updateWebToken(String token);

    Lifecycle getLifecycleOwner();

    Activity getActivity();

    void showLoading();

    void hideLoading();
}
