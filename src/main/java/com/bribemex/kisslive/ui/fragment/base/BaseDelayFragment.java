/*
 * Builds its root view through createView rather than the Layout annotation and keeps it in its
 * own mRootView field, which hides the base class field of the same name. onLazyInitView then
 * passes that view to initView, sets isInitView and calls initData.
 */
package com.bribemex.kisslive.ui.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseDelayFragment extends BaseFragment {
    protected View mRootView;
    public boolean isInitView = false;
    protected LayoutInflater mInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mRootView = createView(inflater, container);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseField();
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        initView(mRootView);

        // Set before initData runs, so code in initData already sees the view as initialized.
        isInitView = true;
        initData();
    }

    private void releaseField() {
        mRootView = null;
    }
}
