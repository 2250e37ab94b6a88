/*
 * Read-only description of a lottery task; every field has a getter and none has a setter.
 */
package com.bribemex.kisslive.net.bean.entity;

import androidx.annotation.Keep;

import org.jetbrains.annotations.Nullable;

@Keep
public final class LotteryTaskEntity {
    /**
     * 任务id
     */
    private final int id;

    /**
     * 任务名称
     */
    @Nullable
    private String name;

    /**
     * 任务排序
     */
    private final int sort;

    /**
     * 任务状态
     */
    private final int status;

    /**
     * 任务链接
     */
    @Nullable
    private String taskUrl;

    /**
     * 任务说明
     */
    @Nullable
    private String taskSortDesc;

    /**
     * 任务完成次数
     */
    @Nullable
    private String taskFinish;

    /**
     * 任务完成奖励抽奖次数
     */
    private int taskLotteryTimes;

    /**
     * id, sort and status are final and set to -1 here, so an instance built by this constructor
     * reports -1 for all three.
     */
    public LotteryTaskEntity() {
        id = -1;
        sort = -1;
        status = -1;
    }

    public final int getId() {
        return id;
    }

    @Nullable
    public final String getName() {
        return name;
    }

    public final int getSort() {
        return sort;
    }

    public final int getStatus() {
        return status;
    }

    @Nullable
    public final String getTaskUrl() {
        return taskUrl;
    }

    @Nullable
    public final String getTaskSortDesc() {
        return taskSortDesc;
    }

    /**
     * taskFinish is a String, not a number, so any count it holds must be parsed by the caller.
     */
    @Nullable
    public final String getTaskFinish() {
        return taskFinish;
    }

    /**
     * Primitive int, so it reads 0 when never assigned.
     */
    public final int getTaskLotteryTimes() {
        return taskLotteryTimes;
    }
}
