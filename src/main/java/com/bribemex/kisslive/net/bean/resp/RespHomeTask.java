package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.TaskListEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, but taskList serializes only if its list and elements do. signType is text.
 */
public class RespHomeTask implements Serializable {
	/**任务标题*/
	public String title;
	/**二级副标题*/
	public String secondTitle;
	/**弹起 1、 退出 0*/
	public String signType;
	/**跳转房间 ID 空为不跳转*/
	public String jumpRoom;
	/**任务列表*/
	public List<TaskListEntity> taskList;
}
