// Stand-in for Fragmentation's SupportActivityDelegate: runs an activity's support-fragment stack and its back handling.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivityDelegate {

    private final ISupportActivity mSupport;
    private final FragmentActivity mActivity;
    private final TransactionDelegate mTransactionDelegate = new TransactionDelegate();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FragmentAnimator mFragmentAnimator;
    private int mDefaultFragmentBackground;
    boolean mFragmentClickable = true;

    public SupportActivityDelegate(ISupportActivity support) {
        if (!(support instanceof FragmentActivity)) {
            throw new RuntimeException("Must extends FragmentActivity/AppCompatActivity");
        }
        mSupport = support;
        mActivity = (FragmentActivity) support;
    }

    private FragmentManager fm() {
        return mActivity.getSupportFragmentManager();
    }

    public void onCreate(Bundle savedInstanceState) {
        mFragmentAnimator = mSupport.onCreateFragmentAnimator();
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return !mFragmentClickable;
    }

    public FragmentAnimator getFragmentAnimator() {
        return mFragmentAnimator;
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        mFragmentAnimator = fragmentAnimator;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    public void setDefaultFragmentBackground(int backgroundRes) {
        mDefaultFragmentBackground = backgroundRes;
    }

    int getDefaultFragmentBackground() {
        return mDefaultFragmentBackground;
    }

    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction(mTransactionDelegate);
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        mTransactionDelegate.loadRootFragment(fm(), containerId, toFragment, false);
    }

    /**
     * Adds every fragment to the container (tabs), showing the one at showPosition and hiding the
     * rest. Null entries are skipped.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        androidx.fragment.app.FragmentTransaction ft = fm().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) toFragments[i];
            if (fragment == null) {
                continue;
            }
            ft.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows showFragment and hides hideFragment (either may be null); adds nothing.
     */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        if (showFragment == hideFragment) {
            return;
        }
        androidx.fragment.app.FragmentTransaction ft = fm().beginTransaction();
        if (showFragment != null) {
            ft.show((androidx.fragment.app.Fragment) showFragment);
        }
        // A null hideFragment hides nothing here; Fragmentation instead hides every other added
        // fragment. A caller that passes null to switch tabs therefore leaves the old tab visible
        // in this stub.
        if (hideFragment != null) {
            ft.hide((androidx.fragment.app.Fragment) hideFragment);
        }
        ft.commitAllowingStateLoss();
    }

    public void start(ISupportFragment toFragment) {
        start(toFragment, ISupportFragment.STANDARD);
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        mTransactionDelegate.start(fm(), null, toFragment, 0, launchMode, false);
    }

    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        mTransactionDelegate.startWithPopTo(fm(), toFragment, targetFragmentClass, includeTargetFragment);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        popTo(targetFragmentClass, includeTargetFragment, null);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable) {
        mTransactionDelegate.popTo(fm(), targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable, int popAnim) {
        // popAnim is dropped here; Fragmentation plays it as the exit animation of the pop.
        popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }

    public void pop() {
        mTransactionDelegate.pop(fm());
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Offers back to the visible support fragments, innermost first, then to the activity.
     */
    public void onBackPressed() {
        // This runs at once here. Fragmentation queues the back action behind pending transactions
        // and sets fragments clickable again before it dispatches back.
        ISupportFragment active = SupportHelper.getActiveFragment(fm());
        if (dispatchBackPressed(active)) {
            return;
        }
        mSupport.onBackPressedSupport();
    }

    private boolean dispatchBackPressed(ISupportFragment fragment) {
        while (fragment != null) {
            if (fragment.onBackPressedSupport()) {
                return true;
            }
            androidx.fragment.app.Fragment parent = ((androidx.fragment.app.Fragment) fragment).getParentFragment();
            fragment = parent instanceof ISupportFragment ? (ISupportFragment) parent : null;
        }
        return false;
    }

    public void onBackPressedSupport() {
        if (fm().getBackStackEntryCount() > 0) {
            pop();
        } else {
            ActivityCompat.finishAfterTransition(mActivity);
        }
    }
}
