/*
 * Runs initView and initData inside onCreateView on the view returned by createView, and turns
 * onViewCreated into a no-op so that they do not run twice.
 */
package com.bribemex.kisslive.ui.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseInstantFragment extends BaseFragment {
    protected LayoutInflater mInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mRootView = createView(inflater, container);
        initView(mRootView);
        initData();
        return mRootView;
    }

    /**
     * super is not called either, so the base onViewCreated steps are skipped entirely.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initView and initData already ran in onCreateView.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
