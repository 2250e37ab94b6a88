package cn.dranovel.other.app_launch_init;

/**
 * 描述 : 初始化任务全部执行完成后的回调.
 */
public interface IAppLaunchInitTaskComplete {
    /**
     * 初始化全部任务完成后的回调.
     * @param totalTimeConsuming 总耗时
     * @param roundCount         共调度了几轮
     */
    public void onAppLaunchInitTaskComplete(long totalTimeConsuming, int roundCount);

}
