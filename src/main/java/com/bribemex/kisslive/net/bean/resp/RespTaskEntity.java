/*
 * Wraps one nullable RespTaskContentEntity behind a getter only, so callers null-check it before
 * reading the task list.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public final class RespTaskEntity implements Serializable {
    @Nullable
    private RespTaskContentEntity content;

    @Nullable
    public final RespTaskContentEntity getContent() {
      return this.content;
   }
}
