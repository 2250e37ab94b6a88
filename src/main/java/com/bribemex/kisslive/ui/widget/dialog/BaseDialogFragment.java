/*
 * Base for all the dialogs here: an AppCompat dialog fragment that also acts as a
 * fragmentation-library support fragment by forwarding lifecycle and navigation calls to a
 * SupportFragmentDelegate. It tracks whether a dismiss has been requested and reports dismissal to
 * an optional listener. Showing goes through a custom transaction path that tolerates a null
 * manager or a destroyed activity. The delegate is nulled in onDestroy, so the lifecycle callbacks
 * that can arrive late check it for null, while the navigation helpers assume a live fragment.
 */
package com.bribemex.kisslive.ui.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.ui.activity.base.BaseActivity;
import com.bribemex.kisslive.util.AppUtil;

import java.lang.reflect.Field;

import me.yokeyword.fragmentation.ExtraTransaction;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragmentDelegate;
import me.yokeyword.fragmentation.SupportHelper;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class BaseDialogFragment extends AppCompatDialogFragment implements ISupportFragment {
    /**
     * Taken from the delegate on attach and cleared in onDestroy, so it is null outside that span.
     */
    protected FragmentActivity _mActivity;
    /**
     * Created with the fragment and set to null in onDestroy; methods without a null check must
     * not be called after destruction.
     */
    private SupportFragmentDelegate mDelegate = new SupportFragmentDelegate(this);
    private OnDismissListener mOnDismissListener;
    /**
     * True once either dismiss method has been called, and reset to false when a new view is
     * created, so a re-shown instance reads as not dismissed.
     */
    private boolean isDismissed = false;

    @Override
    public void dismiss() {
        // The flag is set before the call, so it reads true even if the dismiss itself throws and
        // is swallowed.
        isDismissed = true;
        try {
            super.dismiss();
        } catch (Exception ignored) {
            //ignore
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        isDismissed = true;
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception ignored) {
            //ignore
        }
    }

    public void hideActivityLoading() {
        try {
            ((BaseActivity) getContext()).dismissLoadingDialog();
        } catch (Exception exception) {
            // A context that is not a BaseActivity, or is null, ends up here and is only logged.
            Log.e("UME", exception.getMessage());
        }
    }

    @Override
    public final boolean isSupportVisible() {
        SupportFragmentDelegate delegate = mDelegate;
        // Returns false once onDestroy has cleared the delegate.
        return delegate != null ? delegate.isSupportVisible() : false;
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        mDelegate.loadRootFragment(containerId, toFragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDelegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDelegate.onAttach(activity);
        // Must come after mDelegate.onAttach, which supplies the activity the delegate holds.
        _mActivity = mDelegate.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The delegate is notified before the base class tears down, then both references are
        // dropped.
        if (mDelegate != null) {
            mDelegate.onDestroy();
        }
        super.onDestroy();
        _mActivity = null;
        mDelegate = null;
    }

    @Override
    public void onDestroyView() {
        if (mDelegate != null) {
            mDelegate.onDestroyView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener fires after the base dismissal handling, and only if one was set.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mDelegate != null) {
            mDelegate.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        try {
            // If the delegate's lazy init throws, the dialog closes itself instead of passing the
            // error on.
            mDelegate.onLazyInitView(savedInstanceState);
        } catch (Exception exception) {
            dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDelegate != null) {
            mDelegate.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDelegate != null) {
            mDelegate.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // No null check here, so this relies on state being saved before onDestroy clears the
        // delegate.
        mDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void onSupportInvisible() {
        if (mDelegate != null) {
            mDelegate.onSupportInvisible();
        }
    }

    @Override
    public void onSupportVisible() {
        if (mDelegate != null) {
            mDelegate.onSupportVisible();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pairs with the flag set in dismiss(), marking a newly created view as live.
        isDismissed = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mDelegate != null) {
            mDelegate.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A null manager silently cancels the show.
        if (manager == null) {
            return;
        }
        try {
            // Sets DialogFragment's mDismissed/mShownByMe flags via reflection on this dialog,
            // then adds this dialog through a transaction instead of super.show()
            DialogFragment dialog = this;
            // The names must match the library's private fields; if they differ, getDeclaredField
            // throws, the catch only prints the trace, and the dialog is never added.
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(dialog, false);
            Field shownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMe.setAccessible(true);
            shownByMe.set(dialog, true);
            // Adds the fragment with a plain commit, which can throw if the host has saved its
            // state; that exception is caught and printed as well.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void showActivityLoading() {
        try {
            ((BaseActivity) getContext()).showLoadingDialog();
        } catch (Exception exception) {
            Log.e("UME", exception.getMessage());
        }
    }

    public void start(ISupportFragment toFragment) {
        mDelegate.start(toFragment);
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment, boolean addToBack, boolean allowAnimation) {
        mDelegate.loadRootFragment(containerId, toFragment, addToBack, allowAnimation);
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        mDelegate.start(toFragment, launchMode);
    }

    public void show(FragmentManager manager, String tag, Activity activity) {
        boolean checkActivityDestroy = AppUtil.checkActivityDestroy(activity);
        // Either a destroyed activity or a null manager logs the host's class name, or "null", and
        // returns without showing.
        if (checkActivityDestroy || manager == null) {
            DebugLog.e("SUSQIQNERNDN", "_");
            DebugLog.e("SUSQIQNERNDN", "_");
            DebugLog.e("SUSQIQNERNDN", "异常了！！！目前Activity已经被销毁了！！！ --> activity = " + (activity == null ? "null" : activity.getClass().getSimpleName()));
            DebugLog.e("SUSQIQNERNDN", "_");
            DebugLog.e("SUSQIQNERNDN", "_");
            return;
        }
        // Goes on to the reflection-based show above, which still guards against its own failures.
        show(manager, tag);
    }

    @Deprecated
    public void enqueueAction(Runnable runnable) {
        // Kept only as a pass-through to the delegate's action queue.
        mDelegate.enqueueAction(runnable);
    }

    public ExtraTransaction extraTransaction() {
        return mDelegate.extraTransaction();
    }

    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        // Searches this dialog's child fragment manager, not the activity's.
        return SupportHelper.findFragment(getChildFragmentManager(), fragmentClass);
    }

    public FragmentAnimator getFragmentAnimator() {
        return mDelegate.getFragmentAnimator();
    }

    @Override
    public SupportFragmentDelegate getSupportDelegate() {
        return mDelegate;
    }

    protected void hideSoftInput() {
        mDelegate.hideSoftInput();
    }

    /**
     * Reports a requested dismiss, not whether the window has actually closed.
     */
    public boolean isDismissed() {
        return isDismissed;
    }

    @Override
    public boolean onBackPressedSupport() {
        return mDelegate.onBackPressedSupport();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Fragment transition animations come from the delegate rather than the default behaviour.
        return mDelegate.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return mDelegate.onCreateFragmentAnimator();
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        mDelegate.onEnterAnimationEnd(savedInstanceState);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        mDelegate.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewBundle(Bundle args) {
        mDelegate.onNewBundle(args);
    }

    public void pop() {
        mDelegate.pop();
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment);
    }

    public void post(final Runnable runnable) {
        mDelegate.post(runnable);
    }

    public void putNewBundle(Bundle newBundle) {
        mDelegate.putNewBundle(newBundle);
    }

    public void replaceFragment(ISupportFragment toFragment, boolean addToBackStack) {
        mDelegate.replaceFragment(toFragment, addToBackStack);
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        mDelegate.setFragmentAnimator(fragmentAnimator);
    }

    public void setFragmentResult(int resultCode, Bundle bundle) {
        mDelegate.setFragmentResult(resultCode, bundle);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        // Holds a single listener; setting another replaces the first, and null disables the
        // callback.
        mOnDismissListener = listener;
    }

    protected void showSoftInput(View view) {
        mDelegate.showSoftInput(view);
    }

    public void startForResult(ISupportFragment toFragment, int requestCode) {
        mDelegate.startForResult(toFragment, requestCode);
    }

    public void startWithPop(ISupportFragment toFragment) {
        mDelegate.startWithPop(toFragment);
    }

    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        mDelegate.startWithPopTo(toFragment, targetFragmentClass, includeTargetFragment);
    }

    /**
     * Callback invoked from onDismiss with the dialog that closed.
     */
    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog);
    }
}
