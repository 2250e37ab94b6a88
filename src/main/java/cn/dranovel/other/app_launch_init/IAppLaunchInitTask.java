package cn.dranovel.other.app_launch_init;

import android.app.Application;

/**
 * 描述 : app 启动初始化任务接口规范.
 */
public interface IAppLaunchInitTask {

    /**
     * 返回, 该任务的名称
     */
    public String getAppLaunchInitTaskName();

    /**
     * 在主线程中执行的任务, 不允许太耗时.
     * @param application - baseApplication Object.
     */
    public void onAppLaunchInitRunUIThread(Application application)
            throws Exception;

}
