/*
 * Named group of TaskListEntity items, as listed in RespTask.taskList.
 */
package com.bribemex.kisslive.model;

import java.util.List;

public class TaskGroupEntity {
    public String name;
    public List<TaskListEntity> taskArray;
}
