/*
 * One task row: id, title, target and current counts, reward amount and icon, a receive flag
 * string, a jump target and a sort string.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;

public class TaskListEntity implements Serializable {


    public String taskId;
    public String title;
    public int totalNumber;

    /**
     * 任务进度
     */
    public int currentNumber;

    /**
     * 任务奖励
     */
    public int rewardNumber;

    /**
     * 奖励图标
     */
    public String rewardImageUrl;

    public String isReceive;

    /**
     * 跳转页面
     */
    public BannerEntity skipType;

    public String taskSort;

}
