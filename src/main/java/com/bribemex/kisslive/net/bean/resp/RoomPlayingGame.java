/*
 * Describes a game table in a room: room and table ids, game and table types, table status, two
 * seat counts, a list of per-seat user details and a RewardGoldEntity. Every field is nullable and
 * has only a getter, with no setters. Types and status are strings, so callers compare text rather
 * than enum values.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.net.bean.entity.RewardGoldEntity;
import com.bribemex.kisslive.net.bean.entity.TableSeatUserDetailEntity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RoomPlayingGame {
    @Nullable
    private String roomId;

    @Nullable
    public final String getRoomId() {
      return this.roomId;
   }

    @Nullable
    private String gameType;

    @Nullable
    public final String getGameType() {
      return this.gameType;
   }

    @Nullable
    private String gameTableType;

    @Nullable
    public final String getGameTableType() {
      return this.gameTableType;
   }

    @Nullable
    private String tableStatus;

    @Nullable
    public final String getTableStatus() {
      return this.tableStatus;
   }

    /**
     * onSeatNum and seatsNum are boxed Integers. Unboxing either, for example in seatsNum -
     * onSeatNum, throws NullPointerException when a value is null. With 8 and 5 it yields 3.
     */
    @Nullable
    private Integer onSeatNum;

    @Nullable
    public final Integer getOnSeatNum() {
      return this.onSeatNum;
   }

    @Nullable
    private Integer seatsNum;

    @Nullable
    public final Integer getSeatsNum() {
      return this.seatsNum;
   }

    @Nullable
    private String tableId;

    @Nullable
    public final String getTableId() {
      return this.tableId;
   }

    /**
     * The getter returns the stored list itself, so changes made through it affect this object.
     */
    @Nullable
    private List<TableSeatUserDetailEntity> tableSeatUserDetailList;

    @Nullable
    public final List<TableSeatUserDetailEntity> getTableSeatUserDetailList() {
      return this.tableSeatUserDetailList;
   }

    @Nullable
    private RewardGoldEntity gameTableConfig;

    @Nullable
    public final RewardGoldEntity getGameTableConfig() {
      return this.gameTableConfig;
   }
}
