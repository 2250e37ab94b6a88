/*
 * A topic with an id, a name and a dynamic count, each read and replaced through a getter and
 * setter; the id and name may be null.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public final class TopicEntity implements Serializable {
    /**
     * Starts at 0 until set, and no range is enforced.
     */
    private int dynamicAmount;
    @Nullable
    private String topicId;
    @Nullable
    private String topicName;

    public final int getDynamicAmount() {
        return dynamicAmount;
    }

    public final void setDynamicAmount(int dynamicAmount) {
        this.dynamicAmount = dynamicAmount;
    }

    @Nullable
    public final String getTopicId() {
        return this.topicId;
    }

    public final void setTopicId(@Nullable String topicId) {
        this.topicId = topicId;
    }

    @Nullable
    public final String getTopicName() {
        return this.topicName;
    }

    public final void setTopicName(@Nullable String topicName) {
        this.topicName = topicName;
    }
}
