/*
 * Holds a task's title, description and optional list of reward entries.
 */
package com.bribemex.kisslive.net.bean.resp

data class TaskRewardFullEntity(
    var taskTitle:String?=null,
    var taskDesc:String?=null,
    var taskRewardList:List<TaskRewardEntity>?=null)
