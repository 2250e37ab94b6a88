// Stand-in for Fragmentation's fragment stack: adds, starts, pops and hands results between support fragments.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

class TransactionDelegate {

    static final String ARG_CONTAINER = "fragmentation_arg_container";
    static final String ARG_REQUEST_CODE = "fragmentation_arg_request_code";
    static final String ARG_RESULT_CODE = "fragmentation_arg_result_code";
    static final String ARG_RESULT_BUNDLE = "fragmentation_arg_result_bundle";
    static final String ARG_FROM_TAG = "fragmentation_arg_from_tag";
    static final String ARG_NEW_BUNDLE = "fragmentation_arg_new_bundle";

    private static Bundle args(Fragment fragment) {
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            fragment.setArguments(bundle);
        }
        return bundle;
    }

    void loadRootFragment(FragmentManager fm, int containerId, ISupportFragment to, boolean addToBackStack) {
        Fragment fragment = (Fragment) to;
        args(fragment).putInt(ARG_CONTAINER, containerId);
        String tag = fragment.getClass().getName();
        FragmentTransaction ft = fm.beginTransaction().replace(containerId, fragment, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        ft.commitAllowingStateLoss();
    }

    void start(FragmentManager fm, ISupportFragment from, ISupportFragment to, int requestCode, int launchMode, boolean replace) {
        Fragment toFragment = (Fragment) to;
        Fragment fromFragment = from != null ? (Fragment) from : (Fragment) SupportHelper.getTopFragment(fm);
        String tag = toFragment.getClass().getName();
        if (launchMode == ISupportFragment.SINGLETOP && fromFragment != null
                && fromFragment.getClass() == toFragment.getClass()) {
            deliverNewBundle((ISupportFragment) fromFragment, toFragment);
            return;
        }
        if (launchMode == ISupportFragment.SINGLETASK) {
            Fragment existing = fm.findFragmentByTag(tag);
            if (existing instanceof ISupportFragment) {
                fm.popBackStackImmediate(tag, 0);
                deliverNewBundle((ISupportFragment) existing, toFragment);
                return;
            }
        }
        int containerId = fromFragment != null && fromFragment.getArguments() != null
                ? fromFragment.getArguments().getInt(ARG_CONTAINER, 0) : 0;
        // With no container id this stub silently starts nothing, whereas Fragmentation throws a
        // RuntimeException telling the caller to load a root fragment first.
        if (containerId == 0) {
            return;
        }
        Bundle bundle = args(toFragment);
        bundle.putInt(ARG_CONTAINER, containerId);
        if (requestCode != 0 && fromFragment != null) {
            bundle.putInt(ARG_REQUEST_CODE, requestCode);
            bundle.putString(ARG_FROM_TAG, fromFragment.getTag());
        }
        FragmentTransaction ft = fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (replace) {
            ft.replace(containerId, toFragment, tag);
        } else {
            ft.add(containerId, toFragment, tag);
            if (fromFragment != null) {
                ft.hide(fromFragment);
            }
        }
        ft.addToBackStack(tag).commitAllowingStateLoss();
    }

    private void deliverNewBundle(ISupportFragment target, Fragment source) {
        Bundle newBundle = source.getArguments() != null ? source.getArguments().getBundle(ARG_NEW_BUNDLE) : null;
        target.onNewBundle(newBundle != null ? newBundle : source.getArguments());
    }

    void startWithPopTo(FragmentManager fm, ISupportFragment to, Class<?> targetClass, boolean includeTarget) {
        ISupportFragment top = SupportHelper.getTopFragment(fm);
        int containerId = top != null && ((Fragment) top).getArguments() != null
                ? ((Fragment) top).getArguments().getInt(ARG_CONTAINER, 0) : 0;
        popTo(fm, targetClass, includeTarget, null);
        if (containerId != 0) {
            Fragment toFragment = (Fragment) to;
            args(toFragment).putInt(ARG_CONTAINER, containerId);
            String tag = toFragment.getClass().getName();
            fm.beginTransaction().add(containerId, toFragment, tag).addToBackStack(tag).commitAllowingStateLoss();
        }
    }

    void pop(FragmentManager fm) {
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    void popTo(FragmentManager fm, Class<?> targetClass, boolean includeTarget, Runnable after) {
        String tag = targetClass.getName();
        if (fm.findFragmentByTag(tag) != null) {
            fm.popBackStack(tag, includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        }
        if (after != null) {
            fm.executePendingTransactions();
            after.run();
        }
    }

    static void setFragmentResult(Fragment fragment, int resultCode, Bundle bundle) {
        Bundle args = args(fragment);
        args.putInt(ARG_RESULT_CODE, resultCode);
        args.putBundle(ARG_RESULT_BUNDLE, bundle);
    }

    static void deliverResult(Fragment fragment) {
        Bundle args = fragment.getArguments();
        if (args == null || !args.containsKey(ARG_REQUEST_CODE)) {
            return;
        }
        FragmentManager fm = fragment.getParentFragmentManager();
        Fragment from = fm.findFragmentByTag(args.getString(ARG_FROM_TAG));
        if (from == null) {
            List<Fragment> fragments = fm.getFragments();
            for (Fragment f : fragments) {
                if (f != fragment && f instanceof ISupportFragment) {
                    from = f;
                }
            }
        }
        if (from instanceof ISupportFragment) {
            ((ISupportFragment) from).onFragmentResult(args.getInt(ARG_REQUEST_CODE),
                    args.getInt(ARG_RESULT_CODE, 0), args.getBundle(ARG_RESULT_BUNDLE));
        }
        args.remove(ARG_REQUEST_CODE);
    }
}
