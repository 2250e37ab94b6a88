// Stand-in for Fragmentation's SupportFragmentDelegate: runs a support fragment's visibility callbacks, its child stack, results and back handling.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragmentDelegate {

    private final ISupportFragment mSupportF;
    private final Fragment mFragment;
    private FragmentActivity mActivity;
    private final TransactionDelegate mTransactionDelegate = new TransactionDelegate();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FragmentAnimator mFragmentAnimator;
    private Bundle mSaveInstanceState;
    private boolean mIsSupportVisible;
    private boolean mLazyInitDone;

    public SupportFragmentDelegate(ISupportFragment support) {
        if (!(support instanceof Fragment)) {
            throw new RuntimeException("Must extends Fragment");
        }
        mSupportF = support;
        mFragment = (Fragment) support;
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    public void onAttach(Activity activity) {
        if (activity instanceof FragmentActivity) {
            mActivity = (FragmentActivity) activity;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        mSaveInstanceState = savedInstanceState;
        mFragmentAnimator = mSupportF.onCreateFragmentAnimator();
        if (mFragmentAnimator == null && mActivity instanceof ISupportActivity) {
            mFragmentAnimator = ((ISupportActivity) mActivity).getFragmentAnimator();
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        View view = mFragment.getView();
        if (view != null && view.getBackground() == null && mActivity instanceof ISupportActivity) {
            int background = ((ISupportActivity) mActivity).getSupportDelegate().getDefaultFragmentBackground();
            if (background != 0) {
                view.setBackgroundResource(background);
            }
        }
        mHandler.post(() -> {
            if (mFragment.isAdded()) {
                mSupportF.onEnterAnimationEnd(savedInstanceState);
            }
        });
    }

    /**
     * Writes nothing to outState in this stub. Fragmentation's own delegate saves its animator and
     * hidden state into the bundle, so after recreation this stub has no saved state to restore.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
        dispatchVisible(shouldBeVisible());
    }

    public void onPause() {
        dispatchVisible(false);
    }

    public void onHiddenChanged(boolean hidden) {
        dispatchVisible(!hidden && shouldBeVisible());
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (mFragment.isResumed() || !isVisibleToUser) {
            dispatchVisible(isVisibleToUser && shouldBeVisible());
        }
    }

    public void onDestroyView() {
        mLazyInitDone = false;
        mIsSupportVisible = false;
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mFragment.isRemoving()) {
            TransactionDelegate.deliverResult(mFragment);
        }
    }

    private boolean shouldBeVisible() {
        if (!mFragment.isResumed() || mFragment.isHidden() || !mFragment.getUserVisibleHint()) {
            return false;
        }
        Fragment parent = mFragment.getParentFragment();
        return !(parent instanceof ISupportFragment) || ((ISupportFragment) parent).isSupportVisible();
    }

    private void dispatchVisible(boolean visible) {
        if (visible == mIsSupportVisible) {
            return;
        }
        mIsSupportVisible = visible;
        if (visible) {
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                mSupportF.onLazyInitView(mSaveInstanceState);
            }
            mSupportF.onSupportVisible();
        } else {
            mSupportF.onSupportInvisible();
        }
        if (mFragment.isAdded()) {
            for (Fragment child : mFragment.getChildFragmentManager().getFragments()) {
                if (child instanceof ISupportFragment) {
                    SupportFragmentDelegate delegate = ((ISupportFragment) child).getSupportDelegate();
                    if (delegate != null) {
                        delegate.dispatchVisible(visible && delegate.shouldBeVisible());
                    }
                }
            }
        }
    }

    public boolean isSupportVisible() {
        return mIsSupportVisible;
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
        hideSoftInput();
    }

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (nextAnim != 0 || mFragmentAnimator == null || mActivity == null) {
            return null;
        }
        int res;
        if (transit == androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            res = enter ? mFragmentAnimator.enter : mFragmentAnimator.exit;
        } else if (transit == androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            res = enter ? mFragmentAnimator.popEnter : mFragmentAnimator.popExit;
        } else {
            return null;
        }
        return res != 0 ? AnimationUtils.loadAnimation(mActivity, res) : null;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return mActivity instanceof ISupportActivity
                ? ((ISupportActivity) mActivity).getFragmentAnimator() : new FragmentAnimator();
    }

    public FragmentAnimator getFragmentAnimator() {
        return mFragmentAnimator;
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        mFragmentAnimator = fragmentAnimator;
    }

    public boolean onBackPressedSupport() {
        return false;
    }

    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction(mTransactionDelegate);
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        loadRootFragment(containerId, toFragment, false, true);
    }

    /**
     * allowAnim is ignored in this stub, so the root load runs with no animation choice. Only
     * addToBackStack is passed on to the transaction delegate.
     */
    public void loadRootFragment(int containerId, ISupportFragment toFragment, boolean addToBackStack, boolean allowAnim) {
        mTransactionDelegate.loadRootFragment(mFragment.getChildFragmentManager(), containerId, toFragment, addToBackStack);
    }

    /**
     * addToBackStack is ignored in this stub. start always adds the replace transaction to the
     * back stack, unlike Fragmentation, which honors the flag.
     */
    public void replaceFragment(ISupportFragment toFragment, boolean addToBackStack) {
        mTransactionDelegate.start(mFragment.getParentFragmentManager(), mSupportF, toFragment, 0, ISupportFragment.STANDARD, true);
    }

    public void start(ISupportFragment toFragment) {
        start(toFragment, ISupportFragment.STANDARD);
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        mTransactionDelegate.start(mFragment.getParentFragmentManager(), mSupportF, toFragment, 0, launchMode, false);
    }

    public void startForResult(ISupportFragment toFragment, int requestCode) {
        mTransactionDelegate.start(mFragment.getParentFragmentManager(), mSupportF, toFragment, requestCode, ISupportFragment.STANDARD, false);
    }

    public void startWithPop(ISupportFragment toFragment) {
        startWithPopTo(toFragment, mFragment.getClass(), true);
    }

    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        mTransactionDelegate.startWithPopTo(mFragment.getParentFragmentManager(), toFragment, targetFragmentClass, includeTargetFragment);
    }

    public void pop() {
        mTransactionDelegate.pop(mFragment.getParentFragmentManager());
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        mTransactionDelegate.popTo(mFragment.getParentFragmentManager(), targetFragmentClass, includeTargetFragment, null);
    }

    public void setFragmentResult(int resultCode, Bundle bundle) {
        TransactionDelegate.setFragmentResult(mFragment, resultCode, bundle);
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void onNewBundle(Bundle args) {
    }

    public void putNewBundle(Bundle newBundle) {
        Bundle args = mFragment.getArguments();
        if (args == null) {
            args = new Bundle();
            mFragment.setArguments(args);
        }
        args.putBundle(TransactionDelegate.ARG_NEW_BUNDLE, newBundle);
    }

    public void hideSoftInput() {
        View view = mFragment.getView();
        if (mActivity == null) {
            return;
        }
        View focus = mActivity.getCurrentFocus();
        View target = focus != null ? focus : view;
        if (target != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
            }
        }
    }

    public void showSoftInput(final View view) {
        if (view == null || mActivity == null) {
            return;
        }
        view.requestFocus();
        view.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Only posts the runnable to the main looper, exactly like post. Fragmentation instead queues
     * the action behind its pending fragment transactions.
     */
    public void enqueueAction(Runnable runnable) {
        mHandler.post(runnable);
    }
}
