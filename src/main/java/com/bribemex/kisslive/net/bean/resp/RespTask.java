/*
 * Task response holding groups of tasks plus a coin-button flag string.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.TaskGroupEntity;

import java.util.List;

public class RespTask {
    public List<TaskGroupEntity> taskList;

    public String isShowCoinButton;
}
