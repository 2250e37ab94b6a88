/*
 * Attaches touch listeners that either repeat a callback while a view is held or report a tap that
 * follows the previous one within 500 ms. Both call setOnTouchListener, so the last one set on a
 * view replaces the other.
 */
package cn.dranovel.other.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 *
 * View的监听器,可以实现:长按,双击等
 */
public final class SimpleViewClickListenerTools {

    /**双击时间间隔*/
    private static final long CLICK_SPACING_TIME = 500L;
    /**发送消息的Handler,用来长按场景触发操作*/
    private static Handler handler = new Handler(Looper.getMainLooper());
    private SimpleViewClickListenerTools(){
        throw new AssertionError("这个是一个工具类, 不能创建实例对象.");
    }

    /**
     * 设置控件长按更改数据的功能
     *
     * @param view     设置控件事件的控件
     * @param listener 设置监听器
     */
    public static void setLongClickRepeatListener(final View view, final OnLongClickRepeatListener listener){
        //长按时通过Handler重复触发回调
        final Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable reposts itself every 50 ms until ACTION_UP or ACTION_CANCEL removes it.
                listener.onLongClickRepeat(view);
                //每50毫秒重复触发一次
                handler.postDelayed(this, 50);
            }
        };

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        listener.onLongClickRepeat(v);
                        // The callback fires once on touch-down. Repeating starts only after the
                        // finger has been held for 1000 ms, then continues every 50 ms until
                        // release.
                        handler.postDelayed(timerRunnable, 1000);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // ACTION_UP or ACTION_CANCEL stops the repeats.
                        handler.removeCallbacks(timerRunnable);
                        break;
                }
                // Consuming every event keeps the view's own touch handling, such as its click
                // listener, from running. Movement is ignored, so only up or cancel stops the
                // repeats.
                return true;
            }
        });
    }

    public interface OnLongClickRepeatListener {
        void onLongClickRepeat(View view);
    }


    /**
     * 设置控件双击事件的功能
     *
     * @param view           设置控件事件的控件
     * @param listener 设置监听器
     */
    public static void setDoubleClickListener(final View view, final OnDoubleClickListener listener) {
        //处理双击事件时，需要记录上次跟当前点击Up事件的时间
        view.setOnTouchListener(new View.OnTouchListener() {
            // These times belong to this one listener instance, so each view keeps its own tap
            // history.
            long lastClickUpTime = 0L;
            long currentClickUpTime = 0L;
            int clickCount = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        lastClickUpTime = currentClickUpTime;
                        currentClickUpTime = System.currentTimeMillis();

                        // Only up times count, and the first up compares against 0, so it never
                        // fires. Ups at 1000, 1300 and 1600 ms fire twice, once on each of the
                        // last two, since each is within 500 ms of the previous one.
                        if ((currentClickUpTime - lastClickUpTime) < CLICK_SPACING_TIME) {
                            listener.onDoubleClick(view);
                        }
                        clickCount++;
                        break;
                    default:
                        break;
                }
                // Returning false leaves the events to the view's normal handling, so its click
                // listener still runs.
                return false;
            }
        });
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(View view);
    }
}
