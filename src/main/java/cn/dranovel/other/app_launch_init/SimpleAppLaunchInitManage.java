/*
 * Queues startup tasks and runs them on the main thread in time-sliced rounds through a
 * main-looper Handler. Callers add tasks with addTask, then call executeTasks, which posts the
 * round runnable after a delay. Each round polls tasks until the queue empties or the round's
 * measured time exceeds 2000 ms; in the second case the next round is posted 1000 ms later. When
 * the queue empties, the completion callback receives the total time and the round count, and
 * cancelAndClearTasks then resets all state.
 */
package cn.dranovel.other.app_launch_init;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.dranovel.other.track.DebugTrackEventEnum;
import cn.dranovel.other.track.PicoTrack;
import cn.dranovel.other.utils.ApplicationSingleton;
import cn.dranovel.simple_network_engine.other.DebugLog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 *   描述: app 启动时的,延迟初始化管理.
 */

public enum SimpleAppLaunchInitManage {
    getInstance;

    public static final String TAG = "AppLaunchInitManage";

    /**
     * Gates all building of the timing log; with it off, only the callback reports totals.
     */
    private boolean isDebugModel = false;

    /**
     * Bound to the main looper, so every round and every task runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Queue<IAppLaunchInitTask> taskQueue = new LinkedList<>();
    /**
     * Sum of measured task durations only, excluding the initial delay and the 1000 ms gaps
     * between rounds.
     */
    private long totalTimeConsuming = 0;

    private IAppLaunchInitTaskComplete taskCompleteCallback;
    private StringBuilder logSB = new StringBuilder();
    /**
     * Incremented at the start of each round, so even an empty queue reports one round.
     */
    private int initRoundIndex = 0;
    private int initModuleIndex = 0;

    /**
     * 描述: 任务是否正在执行中.
     * (因为是在主线程中调用的, 所以不用加 volatile 操作.)
     */
    private boolean isBusy = false;

    /**
     * 清空全部的任务.
     */
    public void cancelAndClearTasks() {
        taskCompleteCallback = null;
        // Stops any scheduled next round from running.
        handler.removeCallbacks(runnableForExecuteTasks);
        taskQueue.clear();
        // Dropped rather than emptied; getLogSB recreates it lazily on the next debug append.
        logSB = null;
        // totalTimeConsuming and isBusy are reset here as well.
        totalTimeConsuming = 0;
        isBusy = false;
        initRoundIndex = 0;
        initModuleIndex = 0;
    }

    /**
     * 运行策略:
     *      每一轮运行, 最多允许运行 2000 ms.
     *      如果运行超过 2000 ms, 就终止这一轮, 然后延迟 1000 ms 再运行.
     *      直到全部任务运行完毕, 完成回调,清空任务.
     */
    private final Runnable runnableForExecuteTasks = new Runnable() {
        @Override
        public void run() {
            DebugLog.e(TAG, "runnableForExecuteTasks ---> Begin !!!");
            beginThisRoundTasks();
            long thisRoundTotalTimeConsuming = 0;
            while (true) {
                final IAppLaunchInitTask task;
                // poll returns null on an empty queue, which ends the round as complete.
                if ((task = taskQueue.poll()) != null) {
                    try {
                        final long currentTime = SystemClock.elapsedRealtime();

                        try {
                            task.onAppLaunchInitRunUIThread(
                                    ApplicationSingleton.getInstance.getApplication());
                        } catch (Exception e) {
                            DebugLog.e(TAG, "执行 [" + task.getAppLaunchInitTaskName() + "] 初始化任务抛出异常, e = "
                                    + e.getMessage());
                            // 打点统计一下
                            try {
                                final Map<String, String> paramsMap = new HashMap<>();
                                paramsMap.put(
                                        "task_name", task.getAppLaunchInitTaskName());
                                paramsMap.put(
                                        "reason", e.getMessage());
                                PicoTrack.debugTrack(
                                        DebugTrackEventEnum.ceAppLaunchInitOneTaskFailure, paramsMap);
                            } catch (Exception e1) { // 静默捕获
                                e1.printStackTrace();
                            }
                        }

                        // Measured even when the task threw, so failed tasks still count toward
                        // the round budget.
                        final long taskTimeConsuming = SystemClock.elapsedRealtime() - currentTime;
                        thisRoundTotalTimeConsuming += taskTimeConsuming;
                        totalTimeConsuming += taskTimeConsuming;

                        oneTaskExecuteComplete(task, taskTimeConsuming);

                        // The queue is checked right after each task, so the last task completes
                        // the batch without waiting for a budget check.
                        if (taskQueue.isEmpty()) {
                            allTasksExecuteComplete();
                            DebugLog.e(TAG, "runnableForExecuteTasks ---> End !!!");
                            return;
                        } else if (thisRoundTotalTimeConsuming > 2000) {
                            handler.postDelayed(runnableForExecuteTasks, 1000);
                            endThisRoundTasks();
                            DebugLog.e(TAG, "runnableForExecuteTasks ---> End !!!");
                            return;
                        }
                    } catch (Exception e) { // 静默捕获
                    }
                } else {
                    // Reached only when the queue was already empty as the round began, for
                    // example when executeTasks is called with no tasks added.
                    allTasksExecuteComplete();
                    DebugLog.e(TAG, "runnableForExecuteTasks ---> End !!!");
                    return;
                }
            }
        }
    };

    /**
     * 全部任务执行完成后的回调
     */
    private void allTasksExecuteComplete() {
        isBusy = false;
        endThisRoundTasks();
        if (taskCompleteCallback != null) {
            try {
                // initRoundIndex doubles as the round count, since it rises exactly once per
                // round.
                taskCompleteCallback.onAppLaunchInitTaskComplete(totalTimeConsuming, initRoundIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isDebugModel) {
            DebugLog.e(TAG, getLogSB().toString());
            DebugLog.e(TAG, "总耗时 = " + totalTimeConsuming + ", 总轮次 = " + initRoundIndex);
        }
        // Resetting here limits the totals and the callback to one batch; tasks added afterwards
        // need another executeTasks call.
        cancelAndClearTasks();
    }

    /**
     * 打印每轮初始化的开始
     */
    private void beginThisRoundTasks() {
        initRoundIndex++;
        if (isDebugModel) {
            getLogSB().append("\n")
                    .append("第 " + initRoundIndex + " 轮 Begin >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ").append("\n");
        }
    }

    /**
     * 打印每轮初始化的结束
     */
    private void endThisRoundTasks() {
        if (isDebugModel) {
            getLogSB().append("\n")
                    .append("第 " + initRoundIndex + " 轮 End <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< ").append("\n");
        }
    }

    private StringBuilder getLogSB() {
        if (logSB == null) {
            logSB = new StringBuilder();
        }
        return logSB;
    }

    private void oneTaskExecuteComplete(IAppLaunchInitTask task, long timeConsuming) {
        if (isDebugModel) {
            // Keeps counting across rounds and is reset only by cancelAndClearTasks.
            getLogSB().append("[" + (initModuleIndex++) + "] ")
                    .append("[耗时 = " + timeConsuming + "] ")
                    .append(task.getAppLaunchInitTaskName()).append(", ").append("\n");
        }
    }

    /**
     * 延迟的执行初始化任务.
     * @param taskCompleteCallback 全部任务执行完成后的回调.
     * @param firstExecuteDelayMS 第一轮执行任务时的延迟.
     */
    public void executeTasks(final IAppLaunchInitTaskComplete taskCompleteCallback,
                                    final long firstExecuteDelayMS) {
        // Stays true until allTasksExecuteComplete or cancelAndClearTasks clears it.
        isBusy = true;
        this.taskCompleteCallback = taskCompleteCallback;
        // Only the first round is delayed by this value; later rounds use the fixed 1000 ms gap.
        handler.postDelayed(runnableForExecuteTasks, firstExecuteDelayMS);
    }

    /**
     * 添加一个初始化任务.
     * (需要注意:
     * 此方法仅仅将初始化任务添加到队列中, 必须调用 executeTasks() 方法, 真正的执行初始化.)
     * @param appLaunchInitTask 一个初始化任务.
     */
    public void addTask(final IAppLaunchInitTask appLaunchInitTask) {
        if (appLaunchInitTask == null) {
            return;
        }
        // The queue is first-in first-out, so tasks run in the order they were added.
        taskQueue.add(appLaunchInitTask);
    }

    /**
     * 清空任务完成的回调.
     */
    public void clearTaskCompleteCallback() {
        taskCompleteCallback = null;
    }

    /**
     * 更新任务完成的回调.
     */
    public void updateTaskCompleteCallback(
            final IAppLaunchInitTaskComplete taskCompleteCallback) {
        // The callback is read only at completion, so a replacement set mid-run still receives
        // that run's result.
        this.taskCompleteCallback = taskCompleteCallback;
    }

    /**
     * true: 任务正在执行中, false: 任务为空闲
     */
    public boolean isBusy() {
        return isBusy;
    }

    public void setDebugModel(boolean isDebugModel) {
        this.isDebugModel = isDebugModel;
    }

}
