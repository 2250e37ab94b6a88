/*
 * Fragment base that loads its first page of network data once it is both user-visible and has a
 * view, and reports show and hide moments to subclasses. onResume and setUserVisibleHint first run
 * the load check. That check calls onLoadFirstPageNetData until isLoadFirstPageNetDataSuccess
 * returns true, and onRefreshUI after that. Both then recompute isFragmentVisible through
 * SimpleFragmentTools and may fire onFragmentShow. The isFragmentShowed flag pairs a show with at
 * most one later onFragmentHide, sent from setUserVisibleHint(false) or onPause.
 */
package cn.dranovel.other.views;

import android.os.Bundle;
import android.view.View;

import cn.dranovel.other.utils.SimpleFragmentTools;
import cn.dranovel.simple_network_engine.other.DebugLog;


import org.jetbrains.annotations.NotNull;

public abstract class LazyLoadNetDataBaseFragment extends SimpleBaseFragment {

    /**
     * The tag carries the runtime subclass name, so log lines from different fragments can be told
     * apart.
     */
    private final String TAG = "LazyLoadNetDataBaseFragment_" + this.getClass().getSimpleName();

    protected abstract boolean isLoadFirstPageNetDataSuccess();//是否成功加载了第一页数据
    protected abstract void onLoadFirstPageNetData();//首次进入加载第一页数据
    protected abstract void onRefreshUI();//需要刷新UI

    private boolean isFragmentVisible;
    private boolean isViewCreated;
    private boolean isFragmentShowed;

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.e(TAG, "onResume ----------------------------------------------> ");
        checkLoadFirstPageNetData("onResume");

        isFragmentVisible = SimpleFragmentTools.onFragmentResume(TAG, this);
        DebugLog.e(TAG, "onResume --> isFragmentVisible = " + isFragmentVisible);
        if (isFragmentVisible) {
            DebugLog.e(TAG, "onResume --> onFragmentShow --> ");
            isFragmentShowed = true;
            onFragmentShow();
        }
    }

    /**
     * Recomputes visibility without firing onFragmentShow or onFragmentHide, for callers that only
     * need isFragmentVisible to be current.
     */
    protected void adjustFragmentVisible() {
        boolean oldIsFragmentVisible = isFragmentVisible;
        isFragmentVisible = SimpleFragmentTools.onFragmentResume(TAG, this);
        DebugLog.e(TAG, "adjustFragmentVisible --> old = " + oldIsFragmentVisible + ", new = " + isFragmentVisible );
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        DebugLog.e(TAG, "setUserVisibleHint ----------------------------------------------> ");
        checkLoadFirstPageNetData("setUserVisibleHint");
        isFragmentVisible = SimpleFragmentTools.onFragmentSetUserVisibleHint(TAG, this, isVisibleToUser);
        if (isFragmentVisible) {
            DebugLog.e(TAG, "setUserVisibleHint --> onFragmentShow --> ");
            isFragmentShowed = true;
            onFragmentShow();
        } else if (isFragmentShowed) {
            DebugLog.e(TAG, "setUserVisibleHint --> onFragmentHide --> ");
            isFragmentShowed = false;
            onFragmentHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.e(TAG, "onHiddenChanged ----------------------------------------------> ");

        // Only updates the flag; this path sends no show or hide callback.
        isFragmentVisible = SimpleFragmentTools.onFragmentHiddenChanged(TAG, this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.e(TAG, "onPause ----------------------------------------------> ");
        // Visibility is cleared before the hide callback, so onFragmentHide already sees
        // isFragmentVisible as false.
        isFragmentVisible = false;
        if (isFragmentShowed) {
            DebugLog.e(TAG, "onPause --> onFragmentHide --> ");
            isFragmentShowed = false;
            onFragmentHide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        // Flags are reset without calling onFragmentHide, so a view created later starts with no
        // show outstanding.
        isFragmentShowed = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
    }

    protected boolean isFragmentVisible(){
        return isFragmentVisible;
    }

    protected void onFragmentShow() {
    }
    protected void onFragmentHide() {
    }
    protected boolean isViewCreated() {
        return isViewCreated;
    }


    private void checkLoadFirstPageNetData(final String from) {
        // A hint that arrives before onViewCreated does nothing here; the load then happens in the
        // next onResume, which runs after the view exists.
        if (getUserVisibleHint() && isViewCreated ) {
            if (!isLoadFirstPageNetDataSuccess()) {
                onLoadFirstPageNetData();
            } else {
                onRefreshUI();
            }
        }
    }

}
