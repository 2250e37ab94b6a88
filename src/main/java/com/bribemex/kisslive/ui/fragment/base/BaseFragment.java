/*
 * Common base for the app's screens. It gets its view from a Layout annotation or from createView,
 * runs initView and then initData once the view exists, and forwards lifecycle, navigation and
 * visibility calls to a SupportFragmentDelegate from the fragmentation library. It also keeps
 * view-scoped helpers, namely a loading dialog, a lazily made RxPermissions and a popup window,
 * which onDestroyView drops so they are rebuilt with the next view. Subclasses must implement
 * initView and may override createView, initData and onBackPressed.
 */
package com.bribemex.kisslive.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.bribemex.kisslive.interfaces.Layout;
import com.bribemex.kisslive.ui.widget.dialog.LoadingDialog;
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow;

import me.yokeyword.fragmentation.ISupportFragment;

import me.yokeyword.fragmentation.ExtraTransaction;
import me.yokeyword.fragmentation.SupportFragmentDelegate;
import me.yokeyword.fragmentation.SupportHelper;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import com.tbruyelle.rxpermissions2.RxPermissions;

public abstract class BaseFragment extends Fragment implements ISupportFragment {

    /**
     * Created together with the fragment so that every lifecycle override below can forward to it
     * from the first callback on.
     */
    private SupportFragmentDelegate mDelegate = new SupportFragmentDelegate(this);

    protected LoadingDialog mLoadingDialog;

    protected boolean stopPageSession = false;
    public View mRootView;
    public CommonPopupWindow mPopWindow;

    private View initAttributes(LayoutInflater inflater, ViewGroup container) {
        Layout anno = this.getClass().getAnnotation(Layout.class);
        if (anno != null && anno.value() != -1) {
            return inflater.inflate(anno.value(), container, false);
        } else {
            return createView(inflater, container);
        }
    }

    /**
     * Walks up the parent chain recursively. The result is true only if every ancestor is visible,
     * has a true user-visible hint, is at least STARTED and is not hidden. A fragment with no
     * parent counts as visible.
     */
    private boolean isParentVisible(Fragment fragment) {
        Fragment parent = fragment.getParentFragment();
        if (parent == null) {
            return true;
        } else {
            return !parent.isVisible() || !parent.getUserVisibleHint() || !parent.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) || parent.isHidden() || !isParentVisible(parent) ? false : true;
        }
    }


    /**
     * Returns true only when every listed permission is already granted, and true for an empty
     * list. It returns false as soon as one is missing or the fragment is not added. It only
     * checks state and shows no request to the user.
     */
    protected boolean checkPermissions(String... permissions) {
        for (String permissionItem : permissions) {
            RxPermissions p = getPermissions();
            if (p == null) return false;
            if (!p.isGranted(permissionItem)) return false;
        }
        return true;
    }


    /**
     * Back first closes a showing popup and consumes the key. Otherwise the result comes from
     * onBackPressed, which is false unless a subclass overrides it. Other keys are never consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPopWindow != null && mPopWindow.getPopupWindow().isShowing()) {
                mPopWindow.getPopupWindow().dismiss();
                mPopWindow = null;
                return true;
            } else {
                return onBackPressed();
            }
        } else {
            return false;
        }
    }

    public void dismissLoadingDialog() {
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.closeDialog();
            }
            mLoadingDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UME", e.getMessage());
        }
    }

    protected RxPermissions mPermissions;

    /**
     * Created on first use with the host activity and cached until onDestroyView clears it. Before
     * the fragment is added it returns null and caches nothing.
     */
    public RxPermissions getPermissions() {
        if (mPermissions == null) {
            if (!isAdded()) return null;
            mPermissions = new RxPermissions(getActivity());
        }
        return mPermissions;
    }

    /**
     * Combines the fragment's own checks with isParentVisible, and a null fragment counts as not
     * visible. A child inside a hidden parent tab gives false even though the child itself is
     * visible.
     */
    public boolean isFragmentReallyVisible(Fragment fragment) {
        return fragment != null && fragment.isVisible() && fragment.getUserVisibleHint() && fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) && !fragment.isHidden() && isParentVisible(fragment);
    }

    /**
     * This and the navigation and result methods that follow hand each call unchanged to the
     * delegate.
     */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        mDelegate.loadRootFragment(containerId, toFragment);
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment, boolean addToBack, boolean allowAnim) {
        mDelegate.loadRootFragment(containerId, toFragment, addToBack, allowAnim);
    }

    public void replaceFragment(ISupportFragment toFragment, boolean addToBack) {
        mDelegate.replaceFragment(toFragment, addToBack);
    }

    public void start(ISupportFragment toFragment) {
        mDelegate.start(toFragment);
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        mDelegate.start(toFragment, launchMode);
    }

    public void startWithPop(ISupportFragment toFragment) {
        mDelegate.startWithPop(toFragment);
    }

    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        mDelegate.startWithPopTo(toFragment, targetFragmentClass, includeTargetFragment);
    }

    public void startForResult(ISupportFragment toFragment, int requestCode) {
        mDelegate.startForResult(toFragment, requestCode);
    }

    public void pop() {
        mDelegate.pop();
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment);
    }

    public void setFragmentResult(int resultCode, Bundle bundle) {
        mDelegate.setFragmentResult(resultCode, bundle);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        mDelegate.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewBundle(Bundle args) {
        mDelegate.onNewBundle(args);
    }

    public void putNewBundle(Bundle newBundle) {
        mDelegate.putNewBundle(newBundle);
    }

    protected void hideSoftInput() {
        mDelegate.hideSoftInput();
    }

    protected void showSoftInput(final View view) {
        mDelegate.showSoftInput(view);
    }

    public void post(final Runnable runnable) {
        mDelegate.post(runnable);
    }

    @Deprecated
    public void enqueueAction(Runnable runnable) {
        mDelegate.enqueueAction(runnable);
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return mDelegate.onCreateFragmentAnimator();
    }

    public FragmentAnimator getFragmentAnimator() {
        return mDelegate.getFragmentAnimator();
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        mDelegate.setFragmentAnimator(fragmentAnimator);
    }

    @Override
    public boolean onBackPressedSupport() {
        return mDelegate.onBackPressedSupport();
    }

    public ExtraTransaction extraTransaction() {
        return mDelegate.extraTransaction();
    }

    /**
     * Searches only this fragment's child fragment manager, not the activity's.
     */
    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return SupportHelper.findFragment(getChildFragmentManager(), fragmentClass);
    }

    @Override
    public final boolean isSupportVisible() {
        return mDelegate.isSupportVisible();
    }

    /**
     * Hook for onKeyDown. Return true from an override to consume the back key.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return mDelegate.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Leaving the visible state closes any showing loading dialog and drops the reference, so the
     * next showLoadingDialog fetches a new instance.
     */
    @Override
    public void onSupportInvisible() {
        if (mDelegate != null) {
            mDelegate.onSupportInvisible();
        }
        onFragmentResume = false;
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.closeDialog();
        }
        mLoadingDialog = null;
    }

    @Override
    public void onSupportVisible() {
        mDelegate.onSupportVisible();
        onFragmentResume = true;
    }

    /**
     * True between onSupportVisible and onSupportInvisible, and false before the first of them.
     */
    public boolean onFragmentResume = false;

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        mDelegate.onEnterAnimationEnd(savedInstanceState);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        mDelegate.onLazyInitView(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The delegate is told only about Activity contexts; any other context is not passed on.
        if (context instanceof Activity) {
            mDelegate.onAttach((Activity) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDelegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = initAttributes(inflater, container);
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        mDelegate.setUserVisibleHint(visible);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden-state changes that arrive while the fragment is not added are not passed to the
        // delegate.
        if (isAdded()) {
            mDelegate.onHiddenChanged(hidden);
        }
    }


    @SuppressWarnings("NullableProblems")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before initData, so initData can rely on views set up in initView.
        initView(mRootView);
        initData();
    }

    /**
     * The delegate is told before the base class tears the view down. After that, every
     * view-scoped helper is dropped, and the loading dialog is released rather than only closed.
     */
    @Override
    public void onDestroyView() {
        mDelegate.onDestroyView();
        super.onDestroyView();

        if (mLoadingDialog != null) {
            mLoadingDialog.release();
        }
        mLoadingDialog = null;
        mPermissions = null;
        mPopWindow = null;
        mRootView = null;
    }

    @Override
    public SupportFragmentDelegate getSupportDelegate() {
        return mDelegate;
    }

    /**
     * Fallback when no Layout annotation is present. Returning null leaves the fragment with no
     * view, so subclasses without the annotation must override it.
     */
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * Receives mRootView, which is null when neither the annotation nor createView supplies a
     * view.
     */
    protected abstract void initView(View view);

    /**
     * Optional hook that runs right after initView.
     */
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mDelegate.onPause();
    }


    /**
     * Show the loading dialog.
     */
    public void showLoadingDialog() {
        // Any exception from getting or showing the dialog is logged and ignored. The dialog is
        // closed again in onSupportInvisible and released in onDestroyView.
        try {
            mLoadingDialog = LoadingDialog.getInstance(getActivity());
            mLoadingDialog.showDialog();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UME", e.getMessage());
        }
    }
}
