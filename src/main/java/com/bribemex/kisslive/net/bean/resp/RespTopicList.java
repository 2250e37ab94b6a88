/*
 * Holds a nullable ArrayList of TopicEntity with a getter and setter. The field has the concrete
 * ArrayList type, so the setter accepts only an ArrayList, and the getter hands back the stored
 * list itself.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.TopicEntity;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class RespTopicList {
    @Nullable
    private ArrayList<TopicEntity> topicList;

    @Nullable
    public final ArrayList<TopicEntity> getTopicList() {
        return this.topicList;
    }

    public final void setTopicList(@Nullable ArrayList<TopicEntity> topicList) {
        this.topicList = topicList;
    }
}
