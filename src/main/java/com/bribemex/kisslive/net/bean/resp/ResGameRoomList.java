/*
 * Holds one page of a game-room listing: a cursor string and a list of room entries, each entry a
 * plain holder of room text fields and one flag. Every field starts out null or false and changes
 * only through its setter, which stores the value as given with no checks or copying. The list
 * passed to setRoomList is therefore the same list that getRoomList hands back.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class ResGameRoomList {
    /**
     * Cursor sent with this page; it stays null until setNextCursor is called, so callers must
     * handle a missing value.
     */
    @Nullable
    private String nextCursor;

    /**
     * Null and an empty list are different states here, since nothing in this class replaces null
     * with an empty list.
     */
    @Nullable
    private ArrayList<GameRoomInfo> roomList;

    @Nullable
    public final String getNextCursor() {
        return this.nextCursor;
    }

    @Nullable
    public final ArrayList<GameRoomInfo> getRoomList() {
        return this.roomList;
    }

    public final void setNextCursor(@Nullable String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public final void setRoomList(@Nullable ArrayList<GameRoomInfo> roomList) {
        this.roomList = roomList;
    }

    /**
     * One room entry; the class is static, so it can be built without an outer ResGameRoomList
     * instance.
     */
    public static final class GameRoomInfo {
        @Nullable
        private String gameImage;

        @Nullable
        private String hometownAbbreviation;

        @Nullable
        private String hometownCircularIcon;
        /**
         * Primitive flag, false unless set. Its accessors are isEmptyType and setEmptyType, so
         * accessor-based tools see the property emptyType while field-based ones see isEmptyType.
         */
        private boolean isEmptyType;

        @Nullable
        private String roomAnnouncement;

        @Nullable
        private String roomCover;

        @Nullable
        private String roomId;

        @Nullable
        private String roomName;

        @Nullable
        public final String getGameImage() {
            return this.gameImage;
        }

        @Nullable
        public final String getHometownAbbreviation() {
            return this.hometownAbbreviation;
        }

        @Nullable
        public final String getHometownCircularIcon() {
            return this.hometownCircularIcon;
        }

        @Nullable
        public final String getRoomAnnouncement() {
            return this.roomAnnouncement;
        }

        @Nullable
        public final String getRoomCover() {
            return this.roomCover;
        }

        @Nullable
        public final String getRoomId() {
            return this.roomId;
        }

        @Nullable
        public final String getRoomName() {
            return this.roomName;
        }

        public final boolean isEmptyType() {
            return this.isEmptyType;
        }

        public final void setEmptyType(boolean isEmptyType) {
            this.isEmptyType = isEmptyType;
        }

        public final void setGameImage(@Nullable String gameImage) {
            this.gameImage = gameImage;
        }

        public final void setHometownAbbreviation(@Nullable String hometownAbbreviation) {
            this.hometownAbbreviation = hometownAbbreviation;
        }

        public final void setHometownCircularIcon(@Nullable String hometownCircularIcon) {
            this.hometownCircularIcon = hometownCircularIcon;
        }

        public final void setRoomAnnouncement(@Nullable String roomAnnouncement) {
            this.roomAnnouncement = roomAnnouncement;
        }

        public final void setRoomCover(@Nullable String roomCover) {
            this.roomCover = roomCover;
        }

        public final void setRoomId(@Nullable String roomId) {
            this.roomId = roomId;
        }

        public final void setRoomName(@Nullable String roomName) {
            this.roomName = roomName;
        }
    }
}
