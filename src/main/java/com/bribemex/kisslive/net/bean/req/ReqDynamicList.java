/*
 * Pages through a list filtered by type, topicId or userId, starting from a timestamp. The final
 * options object is reached only through getOptions, and callers fill it through the setters;
 * nullable fields stay null until set, while rowStart and rows default to 0.
 */
package com.bribemex.kisslive.net.bean.req;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReqDynamicList extends BaseReqEntity {
    @NotNull
    private final ReqDynamicList.Option options = new ReqDynamicList.Option();

    @NotNull
    public final ReqDynamicList.Option getOptions() {
        return this.options;
    }

    /**
     * Static, so it can be created without an enclosing request; each getter returns its field
     * exactly as set, with no defaults filled in.
     */
    public static final class Option {
        /**
         * Boxed Long, so an unset timestamp is null rather than 0.
         */
        @Nullable  private Long timestamp;
        @Nullable
        private String type;
        @Nullable
        private String topicId;
        @Nullable
        private String userId;

        /**
         * Offset and page size for paging; both are primitives, so unset means 0.
         */
        private int rowStart;
        private int rows;

        public final int getRowStart() {
            return this.rowStart;
        }

        public final int getRows() {
            return this.rows;
        }

        @Nullable
        public final Long getTimestamp() {
            return this.timestamp;
        }
        @Nullable
        public final String getType() {
            return this.type;
        }

        @Nullable
        public final String getTopicId() {
            return this.topicId;
        }

        @Nullable
        public final String getUserId() {
            return this.userId;
        }

        public final void setRowStart(int rowStart) {
            this.rowStart = rowStart;
        }

        public final void setRows(int rows) {
            this.rows = rows;
        }

        public final void setTimestamp(@Nullable Long timestamp) {
            this.timestamp = timestamp;
        }

        public final void setTopicId(@Nullable String topicId) {
            this.topicId = topicId;
        }
        public final void setType(@Nullable String type) {
            this.type = type;
        }

        public final void setUserId(@Nullable String userId) {
            this.userId = userId;
        }
    }
}
