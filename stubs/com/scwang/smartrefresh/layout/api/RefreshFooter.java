// Stand-in for SmartRefreshLayout 1.x RefreshFooter: a footer view that follows the load-more states.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshFooter {
    View getView();

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

    /**
     * Shows or hides the "no more data" state; returns whether the footer shows it.
     */
    boolean setNoMoreData(boolean noMoreData);
}
