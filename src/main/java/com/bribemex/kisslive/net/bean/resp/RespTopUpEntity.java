/*
 * Stores success as a nullable string rather than a boolean, so callers compare its text. It is
 * exposed through a getter and a setter.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class RespTopUpEntity {

   @Nullable
   private String success;

   @Nullable
   public final String getSuccess() {
      return this.success;
   }

   public final void setSuccess(@Nullable String success) {
      this.success = success;
   }
}
