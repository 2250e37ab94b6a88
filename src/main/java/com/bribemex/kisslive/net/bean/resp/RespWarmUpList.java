/*
 * Holds a nullable list of WarmUpEntity items with rows and rowStart values, all read-only and
 * nullable. It also holds an isReturnEnd flag, the only field with a setter.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespWarmUpList {
   @Nullable
   private List<WarmUpEntity> activityList;

   /**
    * Primitive boolean, so it reads false unless set. Its accessors are isReturnEnd and
    * setReturnEnd.
    */
   private boolean isReturnEnd;

   @Nullable
   public final List<WarmUpEntity> getActivityList() {
      return this.activityList;
   }

    /**
     * Boxed Integer, so unboxing rows or rowStart when either is null throws NullPointerException.
     */
    @Nullable
    private Integer rows;

    @Nullable
    public final Integer getRows() {
      return this.rows;
   }

    @Nullable
    private Integer rowStart;

    @Nullable
    public final Integer getRowStart() {
      return this.rowStart;
   }

    public final boolean isReturnEnd() {
        return isReturnEnd;
    }

    public final void setReturnEnd(boolean returnEnd) {
        isReturnEnd = returnEnd;
    }
}
