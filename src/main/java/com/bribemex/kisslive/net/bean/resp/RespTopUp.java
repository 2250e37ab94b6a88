/*
 * Wraps one nullable RespTopUpEntity behind a getter only, so callers null-check it before reading
 * success.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class RespTopUp {
    @Nullable
    private RespTopUpEntity content;


    @Nullable
    public final RespTopUpEntity getContent() {
      return this.content;
   }
}
