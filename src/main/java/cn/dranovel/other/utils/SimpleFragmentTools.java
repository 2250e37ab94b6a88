/*
 * Decides, by reflection, whether a fragment object is actually visible to the user, working with
 * platform, support-library and AndroidX fragments alike. isFragment first confirms the object is
 * an instance of whichever fragment classes can be loaded; the lifecycle entry points then look up
 * the parent through getParentFragment and combine the hidden, resumed and user-visible-hint state
 * of the fragment and, when nested, of its parent. Each reflective query is looked up by public
 * method name on the object's runtime class and turns any failure into false, so a missing method
 * reads as not hidden, not resumed and no hint.
 */
package cn.dranovel.other.utils;

import androidx.fragment.app.Fragment;

import cn.dranovel.simple_network_engine.other.DebugLog;

import java.lang.reflect.Method;

/**
 * fragment 生命周期控制工具类
 */
@SuppressWarnings("ConstantConditions")
public class SimpleFragmentTools {

    /**
     * fragment 是否设置对用户可见
     *
     * @return fragment 是否设置对用户可见
     */
    private static boolean fragmentGetUserVisibleHint(Object fragment) {
        try {
            // getMethod finds only public methods, including inherited ones; a missing method, an
            // invocation failure or a null result being unboxed all end in the catch and give
            // false.
            Method fragmentGetUserVisibleHintMethod = fragment.getClass().getMethod("getUserVisibleHint");
            if (fragmentGetUserVisibleHintMethod != null) {
                return (boolean) fragmentGetUserVisibleHintMethod.invoke(fragment);
            }
        } catch (Exception ignore) {

        }
        return false;
    }

    /**
     * 判断 fragment 是否隐藏
     */
    private static boolean fragmentIsHidden(Object fragment) {
        try {
            Method fragmentIsHiddenMethod = fragment.getClass().getMethod("isHidden");
            if (fragmentIsHiddenMethod != null) {
                return (boolean) fragmentIsHiddenMethod.invoke(fragment);
            }
        } catch (Exception ignore) {

        }
        return false;
    }

    /**
     * 判断 fragment 是否在前台可恢复状态.
     */
    private static boolean fragmentIsResumed(Object fragment) {
        try {
            Method fragmentIsResumedMethod = fragment.getClass().getMethod("isResumed");
            if (fragmentIsResumedMethod != null) {
                return (boolean) fragmentIsResumedMethod.invoke(fragment);
            }
        } catch (Exception ignore) {

        }
        return false;
    }

    /**
     * 判断对象是不是 fragment .<br>
     * 兼容 android 自己的, 和 Support兼容包 .<br>
     *
     * @return 是 true ,反之 false.
     */
    public static boolean isFragment(String tag, Object fragment) {
        // A null object is rejected before any class lookup.
        if (fragment == null) {
            return false;
        }
        Class<?> fragmentClazz = null;
        try {
            // Each class is probed separately so a library absent from the classpath only disables
            // its own check; Class.forName throws for a missing class and the variable stays null.
            fragmentClazz = Class.forName("android.app.Fragment");
        } catch (Exception ignore) {

        }
        Class<?> fragmentCompatClazzByV4;
        try {
            fragmentCompatClazzByV4 = Class.forName("android.support.v4.app.Fragment");
        } catch (Exception ignore) {
            fragmentCompatClazzByV4 = null;
        }
        Class<?> fragmentCompatClazzByV4Plus;
        try {
            // The AndroidX class is referenced directly, so it must be on the classpath at compile
            // time.
            fragmentCompatClazzByV4Plus = Fragment.class;
        } catch (Exception ignore) {
            fragmentCompatClazzByV4Plus = null;
        }
        if (fragmentCompatClazzByV4 == null && fragmentCompatClazzByV4Plus == null && fragmentClazz == null) {
            return false;
        }
        try {
            boolean isFragment = false;
            // Matching any one of the loaded classes is enough; the order of the checks does not
            // change the result.
            if (fragmentCompatClazzByV4 != null && fragmentCompatClazzByV4.isInstance(fragment)) {
                isFragment = true;
            } else if (fragmentCompatClazzByV4Plus != null && fragmentCompatClazzByV4Plus.isInstance(fragment)) {
                isFragment = true;
            } else if (fragmentClazz != null && fragmentClazz.isInstance(fragment)) {
                isFragment = true;
            }
            return isFragment;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * fragment 可见性发生变化
     *
     * @param fragment fragment
     * @param isHidden fragment 隐藏状态
     */
    public static boolean onFragmentHiddenChanged(String tag, Object fragment, boolean isHidden) {
        if (!isFragment(tag, fragment)) {
            return false;
        }
        Object rootFragment;
        try {
            Method getParentFragmentMethod = fragment.getClass().getMethod("getParentFragment");
            if (getParentFragmentMethod != null) {
                rootFragment = getParentFragmentMethod.invoke(fragment);
            } else {
                rootFragment = null;
            }
        } catch (Exception ignore) {
            rootFragment = null;
        }
        // Whatever the queries below return, the method reports true for every fragment; only the
        // isFragment test above decides the result.
        if (rootFragment == null) {
            if (!isHidden && fragmentIsResumed(fragment)) {
                fragmentGetUserVisibleHint(fragment);
            }
        } else {
            // For a nested fragment the hint is read only when the fragment is being shown, its
            // parent is not hidden, and both are resumed.
            if (!isHidden && !fragmentIsHidden(rootFragment) && fragmentIsResumed(fragment) && fragmentIsResumed(rootFragment)) {
                boolean isVisibleToUser = fragmentGetUserVisibleHint(fragment);
                if (isVisibleToUser) {
                    fragmentGetUserVisibleHint(rootFragment);
                }
            }
        }

        return true;
    }

    /**
     * fragment 可见性发生变化<br>
     *
     * @param tag 用于打印日志中的tag
     * @param fragment fragment或者兼容包fragment或者未知fragment
     */
    public static boolean onFragmentResume(String tag, Object fragment) {
        DebugLog.e(tag, "SimpleFragmentTools -> onFragmentResume --> childFragment = " + (fragment == null ? "null" : fragment.toString()));
        if (!isFragment(tag, fragment)) {
            DebugLog.e(tag, "SimpleFragmentTools -> onFragmentResume --> is not fragment.");
            return false;
        }
        try {
            // A fragment without a public getParentFragment method throws here and is reported as
            // not visible via the catch below.
            Method getParentFragmentMethod = fragment.getClass().getMethod("getParentFragment");
            if (getParentFragmentMethod != null) {
                Object parentFragment = getParentFragmentMethod.invoke(fragment);
                if (parentFragment == null) {
                    // A top-level fragment counts as visible when it is not hidden and its
                    // user-visible hint is true; its resumed state is not checked.
                    DebugLog.e(tag, "SimpleFragmentTools -> onFragmentResume --> parentFragment is null.");
                    // 验证已经隐藏了, 或者用户不可见时
                    if (fragmentIsHidden(fragment) || !fragmentGetUserVisibleHint(fragment)) {
                        return false;
                    }
                } else {
                    DebugLog.e(tag, "SimpleFragmentTools -> onFragmentResume --> parentFragment = " + parentFragment.toString());
                    // A nested fragment needs all four conditions; for example a shown child
                    // inside a hidden parent, or a child whose parent's hint is false, returns
                    // false.
                    boolean childFragmentIsShown = !fragmentIsHidden(fragment);
                    boolean childFragmentGetUserVisibleHintIsTrue = fragmentGetUserVisibleHint(fragment);
                    boolean parentFragmentIsShown = !fragmentIsHidden(parentFragment);
                    boolean parentFragmentGetUserVisibleHintIsTrue = fragmentGetUserVisibleHint(parentFragment);
                    DebugLog.e(tag, "SimpleFragmentTools -> onFragmentResume --> "
                            + "childFragmentIsShown = " + childFragmentIsShown
                            + ", childFragmentGetUserVisibleHintIsTrue = " + childFragmentGetUserVisibleHintIsTrue
                            + ", parentFragmentIsShown = " + parentFragmentIsShown
                            + ", parentFragmentGetUserVisibleHintIsTrue = " + parentFragmentGetUserVisibleHintIsTrue);
                    // 验证已经隐藏了, 或者用户不可见时
                    if (!childFragmentIsShown || !childFragmentGetUserVisibleHintIsTrue
                            || !parentFragmentIsShown || !parentFragmentGetUserVisibleHintIsTrue) {
                        return false;
                    }
                }
            } else {
                DebugLog.e(tag, "SimpleFragmentTools -> onFragmentResume --> getParentFragmentMethod is null.");
                return false;
            }
        } catch (Exception exception) {
            DebugLog.e(tag, "SimpleFragmentTools -> onFragmentResume --> catch_Exception = " + exception.getMessage());
            return false;
        }

        // Reached only when every applicable check passed, meaning the fragment is shown to the
        // user on resume.
        return true;
    }

    /**
     * fragment 可见性发生变化
     *
     * @param tag 用于打印日志
     * @param fragment fragment
     * @param isVisibleToUser fragment 是否设置对用户可见
     */
    public static boolean onFragmentSetUserVisibleHint(String tag, Object fragment, boolean isVisibleToUser) {
        if (!isFragment(tag, fragment)) {
            return false;
        }
        Object rootFragment;
        try {
            Method getParentFragmentMethod = fragment.getClass().getMethod("getParentFragment");
            if (getParentFragmentMethod != null) {
                rootFragment = getParentFragmentMethod.invoke(fragment);
            } else {
                rootFragment = null;
            }
        } catch (Exception ignore) {
            rootFragment = null;
        }
        // The passed isVisibleToUser is used instead of querying the fragment's own hint; a
        // top-level fragment must also be resumed and not hidden, so a hint of true arriving
        // before resume gives false.
        if (rootFragment == null) {
            if (isVisibleToUser) {
                if (fragmentIsResumed(fragment) && !fragmentIsHidden(fragment)) {
                    return true;
                }
            }
        } else {
            // A nested fragment additionally needs its parent's hint true and the parent resumed
            // and not hidden; any failed condition falls through to false.
            if (isVisibleToUser && fragmentGetUserVisibleHint(rootFragment)) {
                if (fragmentIsResumed(fragment) && fragmentIsResumed(rootFragment)
                        && !fragmentIsHidden(fragment) && !fragmentIsHidden(rootFragment)) {
                    return true;
                }
            }
        }
        return false;
    }

}
