/*
 * Debounces clicks against a 500 ms window in two independent ways: per view, through a static
 * list of time stamps keyed by the view's hash code that is pruned on every call, and globally,
 * through one shared last-click time. The two methods keep separate state, so a click checked by
 * one does not affect the other.
 */
package cn.dranovel.other.utils;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 避免用户快速连续点击导致的问题的处理工具类.<br><br>
 * 快速连续点击时<br>
 *      1，对于 ListView，RecyclerView 等等在点击后启动 Activity 或者 Fragment 的做法容易出现重复打开的问题。<br>
 *      2，对于拍照等操作来说可能会出现重复上传的问题。<br>
 */
@SuppressWarnings({"unused", "ConstantConditions"})
public final class SimpleFastDoubleClick {

    private SimpleFastDoubleClick() {
        throw new AssertionError("这个是一个工具类, 不能创建实例对象.");
    }

    /// 点击间隔, 最小快速点击时间
    private final static int TIME_INTERVAL = 500;

    /**
     * 避免快速点击, 会清空缓存不会内存泄漏的风险, 因为每添加一个前会清除全部超出时间的再添加.<br>
     * 暂时先不考虑同时点击会出现的强制同步问题的处理.<br>
     */
    private final static List<ClickTimeCache> LAST_CLICK_TIME_CACHE = new ArrayList<>();

    /**
     * 判断是不是快速连续点击.<br>
     * 最后一次点击的时间快照, 不会记录连续点击的快照.<br>
     *
     * @see #isFastDoubleClick()
     */
    private static long _lastClickTime = 0;

    /**
     * 判断是否快速重复点击.
     *
     * @return boolean
     */
    public static boolean isFastDoubleClick(View v) {
        long time = System.currentTimeMillis();

        // 记录超过指定毫秒的数据
        List<ClickTimeCache> deleteClickTimeCacheList = new ArrayList<>();
        ClickTimeCache clickTimeCache = null;

        /*
         * 查找上次的点击数据是否大于指定毫秒.
         * 把大于指定毫秒的数据都要进行删除操作, 以免内存泄漏.
         */
        for (int i = 0; i < LAST_CLICK_TIME_CACHE.size(); i++) {
            ClickTimeCache temp = LAST_CLICK_TIME_CACHE.get(i);
            // Entries at least TIME_INTERVAL old are collected for removal; only a younger entry
            // can match the clicked view.
            if ((time - temp.lastClickTime) >= TIME_INTERVAL) {
                deleteClickTimeCacheList.add(temp);
            } else if (temp.clickViewHashCode == v.hashCode()) {
                clickTimeCache = temp;
            }
        }
        LAST_CLICK_TIME_CACHE.removeAll(deleteClickTimeCacheList);

        // 检查数据是否有效
        if (clickTimeCache == null) {
            LAST_CLICK_TIME_CACHE.add(new ClickTimeCache(v.hashCode(), time));
            return false;
        }

        // Refreshing the stamp on a fast click keeps continued rapid taps rejected: clicks at
        // 1000, 1300 and 1700 ms give false, true, true, and a click at 2300 ms finds the entry
        // 600 ms old, removes it, adds a new one and returns false.
        clickTimeCache.lastClickTime = time;

        return true;
    }

    /**
     * 判断不是快速点击才能进行点击.<br>
     *
     * @return boolean
     *
     * @see #isFastDoubleClick(View)
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - _lastClickTime;
        // Unlike the per-view check, a rejected click leaves the stamp unchanged: with the last at
        // 1000 ms, a click at 1300 returns true and one at 1600 returns false; a difference of
        // zero counts as not fast.
        if (0 < timeD && timeD < TIME_INTERVAL) {
            return true;
        }
        _lastClickTime = time;
        return false;
    }

    /**
     * 点击缓存
     */
    private static class ClickTimeCache {

        private ClickTimeCache(int _clickViewHashCode, long _lastClickTime) {
            this.clickViewHashCode = _clickViewHashCode;
            this.lastClickTime = _lastClickTime;
        }

        /**
         * 当前点击的 View hash
         */
        private int clickViewHashCode = 0;

        /**
         * 最后一次点击的时间
         */
        private long lastClickTime = 0;
    }

}
