/*
 * Response bean grouping banners, game entries, game types and rank link settings. Two static
 * nested beans, GameInfo and GameTypeInfo, describe the list elements. All data moves through
 * getters and setters, with no checks.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 大厅上方信息流游戏入口列表
 */
public final class ResGameInfoList {
    /**
     * Stored with a wildcard type, so setBannerList accepts a list of any BannerEntity subtype.
     */
    @Nullable
    private List<? extends BannerEntity> bannerList;
    @Nullable
    private List<GameInfo> gameList;
    @Nullable
    private List<GameTypeInfo> gameTypeList;
    @Nullable
    private String rankJumpLink;
    @Nullable
    private String rankJumpType;
    /**
     * Boxed Integer that stays null until set.
     */
    @Nullable
    private Integer rankShowStatus;


    /**
     * Casts the stored wildcard list to List<BannerEntity>; the cast returns the same list object,
     * not a copy, and is not checked at run time.
     */
    @Nullable
    public final List<BannerEntity> getBannerList() {
        return (List<BannerEntity>) this.bannerList;
    }

    @Nullable
    public final List<GameInfo> getGameList() {
        return this.gameList;
    }

    @Nullable
    public final List<GameTypeInfo> getGameTypeList() {
        return this.gameTypeList;
    }

    @Nullable
    public final String getRankJumpLink() {
        return this.rankJumpLink;
    }

    @Nullable
    public final String getRankJumpType() {
        return this.rankJumpType;
    }

    @Nullable
    public final Integer getRankShowStatus() {
        return this.rankShowStatus;
    }

    public final void setBannerList(@Nullable List<? extends BannerEntity> bannerList) {
        this.bannerList = bannerList;
    }

    public final void setGameList(@Nullable List<GameInfo> gameList) {
        this.gameList = gameList;
    }

    public final void setGameTypeList(@Nullable List<GameTypeInfo> gameTypeList) {
        this.gameTypeList = gameTypeList;
    }

    public final void setRankJumpLink(@Nullable String rankJumpLink) {
        this.rankJumpLink = rankJumpLink;
    }

    public final void setRankJumpType(@Nullable String rankJumpType) {
        this.rankJumpType = rankJumpType;
    }

    public final void setRankShowStatus(@Nullable Integer rankShowStatus) {
        this.rankShowStatus = rankShowStatus;
    }

    /**
     * Static nested, so instances need no enclosing ResGameInfoList.
     */
    public static final class GameInfo {
        @Nullable
        private String gameId;
        @Nullable
        private String gameImage;
        /**
         * Boxed Boolean with three states: null when unset, or true or false when given.
         */
        @Nullable
        private Boolean isLargeImage;


        @Nullable
        public final String getGameId() {
            return this.gameId;
        }

        @Nullable
        public final String getGameImage() {
            return this.gameImage;
        }

        /**
         * Returns a Boolean, so if (isLargeImage()) throws NullPointerException while the value is
         * null, whereas Boolean.TRUE.equals(isLargeImage()) yields false.
         */
        @Nullable
        public final Boolean isLargeImage() {
            return this.isLargeImage;
        }

        public final void setGameId(@Nullable String gameId) {
            this.gameId = gameId;
        }

        public final void setGameImage(@Nullable String gameImage) {
            this.gameImage = gameImage;
        }

        public final void setLargeImage(@Nullable Boolean isLargeImage) {
            this.isLargeImage = isLargeImage;
        }
    }

    public static final class GameTypeInfo {
        @Nullable
        private String gameIcon;
        @Nullable
        private String gameId;
        @Nullable
        private String gameName;
        /**
         * Primitive boolean, so it starts false and is never null, unlike isLargeImage in
         * GameInfo.
         */
        private boolean isSelected;


        @Nullable
        public final String getGameIcon() {
            return this.gameIcon;
        }

        @Nullable
        public final String getGameId() {
            return this.gameId;
        }

        @Nullable
        public final String getGameName() {
            return this.gameName;
        }

        public final boolean isSelected() {
            return this.isSelected;
        }

        public final void setGameIcon(@Nullable String gameIcon) {
            this.gameIcon = gameIcon;
        }

        public final void setGameId(@Nullable String gameId) {
            this.gameId = gameId;
        }

        public final void setGameName(@Nullable String gameName) {
            this.gameName = gameName;
        }

        /**
         * Sets the flag on this entry only; nothing here clears the flag on other entries, so
         * keeping a single selected item is up to the caller.
         */
        public final void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }
}
