/*
 * Holds a game category made of a numeric id, a name and a list of GameButtonEntity entries, each
 * with a getter and setter. The class is Serializable, so serializing an instance also requires
 * the list and its GameButtonEntity elements to be serializable.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.GameButtonEntity;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RoomGameClass implements Serializable {
    /**
     * Starts as an empty string rather than null, but setGameCategoryName accepts null, so callers
     * still check for null.
     */
    @Nullable
    private String gameCategoryName = "";

    /**
     * Primitive int, so it reads 0 until set.
     */
    private int gameCategoryId;

    public final int getGameCategoryId() {
      return this.gameCategoryId;
   }

    public final void setGameCategoryId(int gameCategoryId) {
      this.gameCategoryId = gameCategoryId;
   }

    @Nullable
    private List<GameButtonEntity> gameList;

    @Nullable
    public final String getGameCategoryName() {
      return this.gameCategoryName;
   }

    public final void setGameCategoryName(@Nullable String gameCategoryName) {
      this.gameCategoryName = gameCategoryName;
   }

    @Nullable
    public final List<GameButtonEntity> getGameList() {
      return this.gameList;
   }

    public final void setGameList(@Nullable List<GameButtonEntity> gameList) {
      this.gameList = gameList;
   }
}
