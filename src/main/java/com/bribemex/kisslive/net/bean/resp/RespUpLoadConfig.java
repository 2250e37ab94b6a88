/*
 * Exposes three nullable, read-only values: a WarmUpRoomId list, a WarmUpRoomTypeEntity list and
 * an activity cost. No setters exist. The cost is a boxed Integer, so unboxing it while it is null
 * throws NullPointerException.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespUpLoadConfig {
    @Nullable
    private List<WarmUpRoomId> roomList;
   @Nullable
   public final List<WarmUpRoomId> getRoomList() {
      return this.roomList;
   }
    @Nullable
    private List<WarmUpRoomTypeEntity> activityRoomTypeList;

    @Nullable
    public final List<WarmUpRoomTypeEntity> getActivityRoomTypeList() {
      return this.activityRoomTypeList;
   }

    @Nullable
    private Integer activityCost;

    @Nullable
    public final Integer getActivityCost() {
      return this.activityCost;
   }
}
