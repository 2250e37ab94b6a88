/*
 * Holds one nullable openId string with a getter and setter. Nothing checks the value, so null or
 * empty text passes through unchanged.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class RespTikTokId {
    @Nullable
    private String openId;

    @Nullable
    public final String getOpenId() {
      return this.openId;
   }

    public final void setOpenId(@Nullable String openId) {
      this.openId = openId;
   }
}
