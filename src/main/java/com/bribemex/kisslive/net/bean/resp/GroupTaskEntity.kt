/*
 * Holds a category type and name together with a nullable list of TaskEntity items.
 */
package com.bribemex.kisslive.net.bean.resp

import java.io.Serializable

data class GroupTaskEntity(var categoryType: String? = null,
                           var categoryI18Name: String? = null,
                           val taskInfoList: List<TaskEntity>? = null): Serializable
