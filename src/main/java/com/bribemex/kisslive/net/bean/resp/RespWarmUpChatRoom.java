/*
 * Wraps one nullable WarmUpEntity behind a getter only, so callers check it for null before use.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class RespWarmUpChatRoom {
    @Nullable
    private WarmUpEntity activityInfo;

    @Nullable
    public final WarmUpEntity getActivityInfo() {
      return this.activityInfo;
   }
}
