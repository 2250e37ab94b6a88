/*
 * Read-only holder for a nullable list of TaskEntity items and a string flag. There are no
 * setters, so callers must null-check both values before use.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespTaskContentEntity implements Serializable {
    @Nullable
    private List<TaskEntity> taskInfoList;

    @Nullable
    public final List<TaskEntity> getTaskInfoList() {
      return this.taskInfoList;
   }

   @Nullable
   private String isShowSkipStoreButton;

    /**
     * The getter keeps the field's own name with no "get" prefix, and it returns a String rather
     * than a boolean.
     */
    @Nullable
    public final String isShowSkipStoreButton() {
      return this.isShowSkipStoreButton;
   }
}
